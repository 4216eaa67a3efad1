/*
 * Application subclass that starts the Facebook SDK when the process starts. It also keeps a few
 * mutable values shared through the application object: a progress flag, a port number and a
 * series id.
 */
package cl.puro.puratv.Objetos;

import android.app.Application;

import com.facebook.FacebookSdk;

public class GlobalVar extends Application {
    public boolean BanProgress = false;
    public int PuertoEnUso = 8079;
    public String IdSerie;

    @Override
    public void onCreate() {
        super.onCreate();
        FacebookSdk.sdkInitialize(getApplicationContext());
    }

    /**
     * Stores the value as given, null included, and getSerieActiva returns it unchanged.
     */
    public void setSerieActiva(String serie1){
        IdSerie = serie1;
    }

    public String getSerieActiva(){
        return IdSerie;
    }

    public void setOffprogress(boolean onoff){
        BanProgress = onoff;
    }

    public boolean getOffprogress(){
        return BanProgress;
    }
}
