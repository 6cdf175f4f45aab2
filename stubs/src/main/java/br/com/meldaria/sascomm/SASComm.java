// Stand-in for the host ERP's SASComm: the licence server's client; it always refuses, so no id is granted.
package br.com.meldaria.sascomm;

public class SASComm {

    public static String getId() {
        return null;
    }
}
