package br.com.meldaria.code.pec.adapter.skw.authentication.helper;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/**
 * Reads the e-mail templates kept as text resources for the authentication adapter.
 */
public class SendEmailHelper {

    /**
     * Reads the whole resource, as UTF-8, from the package of baseClass on the classpath.
     *
     * @param baseClass class whose package holds the file.
     * @param fileName name of the file in that package.
     * @return the text of the file.
     * @throws IOException when the file is missing or cannot be read.
     */
    public static StringBuffer getStringBufferSQLFromResource(Class<?> baseClass, String fileName) throws IOException {
        try (InputStream in = baseClass.getResourceAsStream(fileName)) {
            if (in == null) {
                throw new IOException("Arquivo não encontrado: " + fileName);
            }
            return new StringBuffer(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }
}
