/*
 * Holds one channel entry: a display name, the link to open and a logo address, all set once in
 * the constructor and only read afterwards.
 */
package cl.puro.puratv.Objetos;

public class Canal {
    private String nombre;
    private String link;
    private String logo;

    public Canal(String nombre, String link, String logo) {
        this.nombre = nombre;
        this.link = link;
        this.logo = logo;
    }

    public String getNombre() {
        return nombre;
    }

    public String getLink() {
        return link;
    }

    public String getLogo() {
        return logo;
    }
}
