// Stand-in for the host ERP's SKError: registers an error under its code and hands it back to be thrown.
package br.com.meldaria.util.troubleshooting;

import org.apache.log4j.Logger;

public class SKError {
    private static final Logger LOGGER = Logger.getLogger(SKError.class);

    public static Throwable registry(TSLevel level, String code, Throwable error) {
        LOGGER.error(code + ": " + error.getMessage());
        return error;
    }
}
