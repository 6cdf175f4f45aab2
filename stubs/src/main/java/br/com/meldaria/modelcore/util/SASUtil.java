// Stand-in for the host ERP's SASUtil: asks the licence server for an optional product; it always refuses.
package br.com.meldaria.modelcore.util;

public class SASUtil {

    public static boolean temOpcional(String produto) {
        return false;
    }
}
