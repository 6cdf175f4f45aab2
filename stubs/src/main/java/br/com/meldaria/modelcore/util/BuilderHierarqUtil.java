// Stand-in for the host ERP's BuilderHierarqUtil: reads a hierarchy mask such as "9.99.999" as the digit
// count of each level.
package br.com.meldaria.modelcore.util;

public class BuilderHierarqUtil {

    public static int[] buildMascara(String mask) {
        String[] parts = mask.trim().split("[^0-9A-Za-z#]+");
        int[] levels = new int[parts.length];
        for (int i = 0; i < parts.length; i++) {
            levels[i] = parts[i].length();
        }
        return levels;
    }
}
