// Stand-in for the host ERP's AvisoSistemaHelper: holds AvisoSistema, a system notice's importance, title,
// description and solution.
package br.com.meldaria.modelcore.facades.avisossistema;

public class AvisoSistemaHelper {

    public static class AvisoSistema {
        private int importancia;
        private String titulo;
        private String descricao;
        private String solucao;

        public int getImportancia() {
            return importancia;
        }

        public String getTitulo() {
            return titulo;
        }

        public String getDescricao() {
            return descricao;
        }

        public String getSolucao() {
            return solucao;
        }
    }
}
