/*
 * Receives Firebase Cloud Messaging messages while the service is running, and only logs the
 * sender and, when one is present, the notification body.
 */
package cl.puro.puratv;

import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

public class FirebaseNotificaciones extends FirebaseMessagingService {
    public static final String TAG = "NOTICIAS";
    public FirebaseNotificaciones() {}
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);
        String from = remoteMessage.getFrom();
        Log.d(TAG, "Mensaje Recibido de: " + from);
        // Data-only messages carry no notification part, so for them only the sender is logged.
        if (remoteMessage.getNotification() != null) {
            Log.d(TAG, "Notificacion: " + remoteMessage.getNotification().getBody());
        }
    }
}
