// Stand-in for the host ERP's SystemProperties: the host's settings, read from the system properties
// prefixed with "host." (e.g. -Dhost.versao=4.0).
package br.com.meldaria.modelcore.util;

public class SystemProperties {

    public static String asString(String name) {
        return System.getProperty("host." + name);
    }
}
