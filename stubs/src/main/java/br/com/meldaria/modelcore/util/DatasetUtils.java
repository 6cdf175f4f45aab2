// Stand-in for the host ERP's DatasetUtils: holds InformacoesAnexo, the file information (name, size,
// type, date) written as JSON in front of an attachment's bytes.
package br.com.meldaria.modelcore.util;

import java.util.Date;

public class DatasetUtils {

    public static class InformacoesAnexo {
        public String name;
        public int size;
        public String type;
        public Date lastModifiedDate;
    }
}
