// Stand-in for the host ERP's EnvironmentUtil: closes a stream or file quietly.
package br.com.meldaria.skw.environment.utils;

import java.io.Closeable;
import java.io.IOException;

public class EnvironmentUtil {

    /** Closes the resource; null is ignored and a failure to close is swallowed. */
    public static void close(Closeable resource) {
        if (resource == null) {
            return;
        }
        try {
            resource.close();
        } catch (IOException e) {
            // Nothing to do: the resource is being discarded.
        }
    }
}
