/*
 * About screen with two buttons. Each button passes a fixed web address to whichever app handles
 * ACTION_VIEW, so the page opens outside this app.
 */
package cl.puro.puratv;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;

public class Acerca extends AppCompatActivity {

    /**
     * Both buttons are looked up in onCreate after setContentView. The ids must exist in
     * activity_acerca, or findViewById returns null and setOnClickListener fails.
     */
    Button actualizacion, donacion;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_acerca);

        actualizacion = findViewById(R.id.btnact);

        donacion = findViewById(R.id.btndonacion);



        actualizacion.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Uri http = Uri.parse("https://www.tvapp.example");
                Intent i  = new Intent(Intent.ACTION_VIEW, http);
                startActivity(i);
            }
        });


        donacion.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Uri http = Uri.parse("http://www.flow.cl/btn.php?token=YOUR_FLOW_TOKEN");
                Intent i  = new Intent(Intent.ACTION_VIEW, http);
                startActivity(i);
            }
        });
    }
}
