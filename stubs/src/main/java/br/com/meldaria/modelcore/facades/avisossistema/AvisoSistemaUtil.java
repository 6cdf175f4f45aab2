// Stand-in for the host ERP's AvisoSistemaUtil: the HTML link of a system notice that opens a host screen
// (by its resource id) on a record (its key fields as URL parameters).
package br.com.meldaria.modelcore.facades.avisossistema;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;

public class AvisoSistemaUtil {

    public static String buildLink(String resourceId, String text, Map<String, String> pk) {
        StringBuilder href = new StringBuilder("/mge/system.jsp#app/").append(URLEncoder.encode(resourceId, StandardCharsets.UTF_8));
        char separator = '?';
        if (pk != null) {
            for (Map.Entry<String, String> e : pk.entrySet()) {
                href.append(separator).append(URLEncoder.encode(e.getKey(), StandardCharsets.UTF_8)).append('=')
                        .append(URLEncoder.encode(String.valueOf(e.getValue()), StandardCharsets.UTF_8));
                separator = '&';
            }
        }
        return "<a href=\"" + href + "\">" + text + "</a>";
    }
}
