// Stand-in for the host ERP's Report: a report of the report entity (Relatorio: NURFE, DESCRICAO and the
// JasperReports layout, a .jrxml, in ARQUIVO); with virtualization on, its rendered file is kept in its
// virtual data under the view name.
package br.com.meldaria.modelcore.util;

import com.meldaria.util.SessionFile;

import java.math.BigDecimal;

public class Report {
    private final String layout;
    private final VirtualData virtualData = new VirtualData();
    private boolean useVirtualization;

    Report(BigDecimal nuRfe, String descricao, String layout) {
        this.layout = layout;
        this.virtualData.nomeVisualizacao = descricao;
    }

    public void setUseVirtualization(boolean useVirtualization) {
        this.useVirtualization = useVirtualization;
    }

    public VirtualData getVirtualData() {
        return virtualData;
    }

    String getLayout() {
        return layout;
    }

    boolean isUseVirtualization() {
        return useVirtualization;
    }

    /** The rendered output of the report and the name it is shown under. */
    public static class VirtualData {
        private String nomeVisualizacao;
        private SessionFile fileReport;

        public void setNomeVisualizacao(String nomeVisualizacao) {
            this.nomeVisualizacao = nomeVisualizacao;
        }

        /** The last rendered file (a PDF), or null before any rendering. */
        public SessionFile getFileReport() {
            return fileReport;
        }

        String getNomeVisualizacao() {
            return nomeVisualizacao;
        }

        void setFileReport(SessionFile fileReport) {
            this.fileReport = fileReport;
        }
    }
}
