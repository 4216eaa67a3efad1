/*
 * Holds an episode's display name and its link, set only through the constructor.
 */
package cl.puro.puratv.Objetos;

public class Capitulos {
    private String nombre;
    private String link;

    public Capitulos(String nombre, String link) {
        this.nombre = nombre;
        this.link = link;
    }

    public String getNombre() {
        return nombre;
    }

    public String getLink() {
        return link;
    }
}
