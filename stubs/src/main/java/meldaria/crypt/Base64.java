// Stand-in for the host ERP's Base64: plain Base64 encoding and decoding (java.util.Base64 underneath).
package meldaria.crypt;

public class Base64 {

    /** The bytes as standard Base64 text, with padding and no line breaks. */
    public static String encodeBytes(byte[] data) {
        return java.util.Base64.getEncoder().encodeToString(data);
    }

    /** The bytes of standard Base64 text; line breaks in it are ignored. */
    public static byte[] decode(String text) {
        return java.util.Base64.getMimeDecoder().decode(text);
    }
}
