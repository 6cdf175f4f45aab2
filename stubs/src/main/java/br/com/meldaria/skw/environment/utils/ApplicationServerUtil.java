// Stand-in for the host ERP's ApplicationServerUtil: finds the host system's EAR in a deployment folder.
package br.com.meldaria.skw.environment.utils;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.Arrays;

public class ApplicationServerUtil {

    /** The first .ear file (by name) in the folder; none there fails. */
    public static File getSystemEar(File deploymentDir) throws FileNotFoundException {
        File[] ears = deploymentDir == null ? null
                : deploymentDir.listFiles(file -> file.isFile() && file.getName().toLowerCase().endsWith(".ear"));
        if (ears == null || ears.length == 0) {
            throw new FileNotFoundException("Nenhum EAR em " + deploymentDir);
        }
        Arrays.sort(ears);
        return ears[0];
    }
}
