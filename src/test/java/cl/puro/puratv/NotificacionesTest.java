/*
 * Builds FCM message Bundles by hand and passes them straight to
 * FirebaseNotificaciones.onMessageReceived. It then compares the log lines Robolectric's ShadowLog
 * captured under the service's TAG against an expected list. A message that carries a notification
 * should log its sender and its body, and a data-only message only its sender.
 */
package cl.puro.puratv;

import static org.junit.Assert.assertEquals;

import android.os.Bundle;

import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NotificacionesTest {
    @Test
    public void registraElAviso() {
        Bundle aviso = new Bundle();
        aviso.putString("from", "/topics/canales");
        // This flag makes RemoteMessage report a notification whose body comes from gcm.n.body;
        // without it only the sender line is logged, as in mensajeSinAviso.
        aviso.putString("gcm.n.e", "1");
        aviso.putString("gcm.n.body", "Nuevo canal disponible");
        FirebaseNotificaciones servicio = Robolectric.setupService(FirebaseNotificaciones.class);
        servicio.onMessageReceived(new RemoteMessage(aviso));
        // List equality checks both order and count, so an extra line logged under the tag fails
        // the test.
        assertEquals(List.of("Mensaje Recibido de: /topics/canales", "Notificacion: Nuevo canal disponible"), registro());
    }

    @Test
    public void mensajeSinAviso() {
        // A data-only message has no notification: only its sender is logged.
        Bundle datos = new Bundle();
        datos.putString("from", "/topics/canales");
        datos.putString("canal", "uno");
        FirebaseNotificaciones servicio = Robolectric.setupService(FirebaseNotificaciones.class);
        servicio.onMessageReceived(new RemoteMessage(datos));
        assertEquals(List.of("Mensaje Recibido de: /topics/canales"), registro());
    }

    /**
     * Returns the message text of each entry logged under the service's tag, in the order it was
     * logged.
     */
    private static List<String> registro() {
        List<String> mensajes = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(FirebaseNotificaciones.TAG)) {
            mensajes.add(item.msg);
        }
        return mensajes;
    }
}
