/*
 * A channel entry that also carries a description text; name, link and logo are kept by Canal.
 */
package cl.puro.puratv.Objetos;

public class Pelicula extends Canal {
    private String descripcion;

    public Pelicula(String nombre, String link, String logo, String descripcion) {
        super(nombre, link, logo);
        this.descripcion = descripcion;
    }

    public String getDescripcion() {
        return descripcion;
    }
}
