// Stand-in for the host ERP's SWRepositoryUtils: a path of the host's file repository as a file under the
// repository folder (system property host.repositorio, default <tmp>/pec-repositorio).
package br.com.meldaria.modelcore.util;

import java.io.File;

public class SWRepositoryUtils {

    public static File getFile(String path) {
        String base = SystemProperties.asString("repositorio");
        if (base == null || base.isBlank()) {
            base = new File(System.getProperty("java.io.tmpdir"), "pec-repositorio").getPath();
        }
        return new File(base, path);
    }
}
