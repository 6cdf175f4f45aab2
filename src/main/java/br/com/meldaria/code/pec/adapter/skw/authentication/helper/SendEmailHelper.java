package br.com.meldaria.code.pec.adapter.skw.authentication.helper;

import br.com.meldaria.code.pec.helper.EmailHelper;

import java.io.IOException;

/**
 * Reads the e-mail templates kept as text resources for the authentication adapter.
 */
public class SendEmailHelper {

    /**
     * The whole resource, as UTF-8, from the package of baseClass on the classpath.
     */
    public static StringBuffer getStringBufferSQLFromResource(Class<?> baseClass, String fileName) throws IOException {
        // Only delegates to EmailHelper, so the reading, the encoding and any IOException all come
        // from there.
        return EmailHelper.getStringBufferSQLFromResource(baseClass, fileName);
    }
}
