/*
 * Shows an about screen with two buttons, each of which opens a fixed web address through an
 * ACTION_VIEW intent, so whichever installed app handles the link shows it; nothing comes back to
 * this activity.
 */
package norrovan.puro.puratv;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import androidx.appcompat.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;

public class Acerca extends AppCompatActivity {

    Button actualizacion;
    Button donacion;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_acerca);
        // Both lookups rely on setContentView having run first; otherwise findViewById returns
        // null and the setOnClickListener calls below throw.
        actualizacion= findViewById(R.id.btnact);
        donacion= findViewById(R.id.btndonacion);
        actualizacion.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                Uri dato = Uri.parse("https://www.sitio.example");
                Intent i = new Intent(Intent.ACTION_VIEW, dato);
                startActivity(i);
            }
        });
        donacion.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                Uri dato = Uri.parse("http://www.flow.cl/btn.php?token=YOUR_FLOW_TOKEN");
                Intent i = new Intent(Intent.ACTION_VIEW, dato);
                startActivity(i);
            }
        });
    }
}
