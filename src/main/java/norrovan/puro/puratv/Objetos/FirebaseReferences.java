/*
 * Holds fixed string keys as public static final fields, so every caller shares one spelling of
 * each key; the class keeps no other state and has no methods.
 */
package norrovan.puro.puratv.Objetos;

/**
 * Only static constants live here, so no instance is ever needed.
 */
public class FirebaseReferences
{
    public static final String CARTOON_REFERENCE="cartoon";
    public static final String DISNEY_REFERENCE="disney";
    public static final String DISNEYXD_REFERENCE="disneyxd";
    public static final String SUB1_REFERENCE="sub1";
    public static final String SUB2_REFERENCE="sub2";
    public static final String REF_REFERENCE="ref";
    public static final String TOKEN_REFERENCE="token";
    /**
     * Field names and values are spelled differently here; code refers to the field, so changing a
     * value leaves callers untouched.
     */
    public static final String JUTIO_REFERENCE="jutyoi";
    public static final String JUTIOSD_REFERENCE="jutyoi2";
    public static final String TOKENTV_REFERENCE="tokentv";
    public static final String TKN_REFERENCE="tkn";
    public static final String FOX1_REFERENCE="fox1";
    /**
     * These three values share a common prefix that their field names omit.
     */
    public static final String JANJUA_REFERENCE="balancerjanjua";
    public static final String ZONY_REFERENCE="balancerzony";
    public static final String VEINTI_REFERENCE="balancer247";
    public static final String VERSION2_REFERENCE="version";
    public static final String KU762ER_REFERENCE="defj23";
}
