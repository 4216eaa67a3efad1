package cl.puro.puratv;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Test
    public void abreCadaSeccion() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.btnTv).performClick();
        Intent tv = shadowOf(main).getNextStartedActivity();
        assertEquals(Cine.class.getName(), tv.getComponent().getClassName());
        Robolectric.buildActivity(Cine.class, tv).setup();
    }
}
