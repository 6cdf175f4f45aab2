// Stand-in for the host ERP's InspetorUtils: the database in use is Oracle (H2 in Oracle mode).
package br.com.meldaria.modelcore.labs.homologacao;

import br.com.meldaria.modelcore.MGEModelException;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

public class InspetorUtils {

    public static boolean isOracleDb() throws MGEModelException {
        return true;
    }

    public static Gson getGson() {
        return new GsonBuilder().create();
    }
}
