package cl.puro.puratv;

import static cl.puro.puratv.PeliculasTest.tocar;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubweb.RemoteSites;

@RunWith(RobolectricTestRunner.class)
public class AnimeTest {
    @Before
    public void sitios() {
        RemoteSites.start();
    }

    @Test
    public void deRecientesAlCapitulo() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.btnAnime).performClick();
        Anime1 anime = Robolectric.buildActivity(Anime1.class, shadowOf(main).getNextStartedActivity()).setup().get();
        Anfitrion.pagina(anime.findViewById(R.id.webview));
        Anfitrion.esperar();
        RecyclerView recientes = anime.findViewById(R.id.reciclador);
        assertEquals(4, recientes.getAdapter().getItemCount());

        ((EditText) anime.findViewById(R.id.BuscarSerie)).setText("bruja");
        anime.findViewById(R.id.btnBusqserie).performClick();
        Intent buscar = shadowOf(anime).getNextStartedActivity();
        assertEquals(AnimeBuscador.class.getName(), buscar.getComponent().getClassName());
        AnimeBuscador buscador = Robolectric.buildActivity(AnimeBuscador.class, buscar).setup().get();
        Anfitrion.pagina(buscador.findViewById(R.id.webview));
        Anfitrion.esperar();
        RecyclerView hallados = buscador.findViewById(R.id.reciclador);
        assertEquals(1, hallados.getAdapter().getItemCount());
        tocar(hallados, 0);
        assertEquals("Pequeña Bruja de Sal (OVA)", shadowOf(buscador).getNextStartedActivity().getStringExtra("Nombre"));

        tocar(recientes, 1);
        Intent serie = shadowOf(anime).getNextStartedActivity();
        assertEquals(Anime2.class.getName(), serie.getComponent().getClassName());
        assertEquals("Espadas de Ceniza (Anime)", serie.getStringExtra("Nombre"));
        assertEquals("/anime/espadas-de-ceniza", serie.getStringExtra("Link"));
        Anime2 ficha = Robolectric.buildActivity(Anime2.class, serie).setup().get();
        Anfitrion.pagina(ficha.findViewById(R.id.webview));
        Anfitrion.esperar();
        assertEquals("Un herrero sin fuego forja espadas con la ceniza de un volcán dormido.",
                ((TextView) ficha.findViewById(R.id.txtDescripcionS)).getText().toString());
        RecyclerView capitulos = ficha.findViewById(R.id.reciclador);
        assertEquals(8, capitulos.getAdapter().getItemCount());
        tocar(capitulos, 0);
        Intent episodio = shadowOf(ficha).getNextStartedActivity();
        assertEquals(Navegador8.class.getName(), episodio.getComponent().getClassName());
        assertEquals("https://www3.animeflv.net/ver/espadas-de-ceniza-1", episodio.getStringExtra("URL"));
    }

    @Test
    public void unaPeliculaSeReproduceConUnBoton() throws Exception {
        Intent pelicula = new Intent().putExtra("Nombre", "El Gato Astronauta (Película)").putExtra("Link", "/anime/el-gato-astronauta");
        Anime2 ficha = Robolectric.buildActivity(Anime2.class, pelicula).setup().get();
        Anfitrion.pagina(ficha.findViewById(R.id.webview));
        Anfitrion.esperar();
        assertEquals(View.GONE, ficha.findViewById(R.id.ContCap).getVisibility());
        ficha.findViewById(R.id.btnReproAnim).performClick();
        Intent episodio = shadowOf(ficha).getNextStartedActivity();
        assertEquals(Navegador8.class.getName(), episodio.getComponent().getClassName());
        assertEquals("https://www3.animeflv.net/ver/el-gato-astronauta-1", episodio.getStringExtra("URL"));
    }

    @Test
    public void buscarSinTitulo() throws Exception {
        Anime1 anime = Robolectric.buildActivity(Anime1.class).setup().get();
        ((EditText) anime.findViewById(R.id.BuscarSerie)).setText(" ");
        anime.findViewById(R.id.btnBusqserie).performClick();
        assertEquals("Ingresa el titulo del anime que deseas buscar.", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(anime).getNextStartedActivity());
    }
}
