// Stand-in for the host ERP's LimpadorArquivosTemporariosJobBean: holds TempFileUtil, the host's
// temporary-file area where uploads wait under a key: the files of the folder named by the setting
// host.temp.dir (default <tmp>/pec-temp), a key being a file name in it.
package br.com.meldaria.modelcore.facades;

import br.com.meldaria.modelcore.util.SystemProperties;

import com.meldaria.util.SessionFile;

import java.io.File;
import java.io.IOException;
import java.net.URLConnection;
import java.nio.file.Files;

public class LimpadorArquivosTemporariosJobBean {

    public static class TempFileUtil {

        /** The file under the key, or null when there is none. */
        public static SessionFile getFile(String key) {
            File file = file(key);
            if (file == null || !file.isFile()) {
                return null;
            }
            try {
                String type = URLConnection.guessContentTypeFromName(file.getName());
                return new SessionFile(file.getName(), type == null ? "application/octet-stream" : type, Files.readAllBytes(file.toPath()));
            } catch (IOException e) {
                return null;
            }
        }

        public static void deleteFile(String key) {
            File file = file(key);
            if (file != null && file.isFile()) {
                file.delete();
            }
        }

        /** The key's file inside the folder; null for a key that leaves it. */
        private static File file(String key) {
            if (key == null || key.isBlank()) {
                return null;
            }
            String dir = SystemProperties.asString("temp.dir");
            File base = new File(dir == null || dir.isBlank() ? new File(System.getProperty("java.io.tmpdir"), "pec-temp").getPath() : dir);
            try {
                File file = new File(base, key).getCanonicalFile();
                return file.toPath().startsWith(base.getCanonicalFile().toPath()) ? file : null;
            } catch (IOException e) {
                return null;
            }
        }
    }
}
