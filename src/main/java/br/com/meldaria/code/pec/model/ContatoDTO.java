/*
 * Holds one contact row read over JDBC: partner and contact codes and names, a user code, and a
 * nested Permissoes object built from the same row. The ResultSet constructor fills the outer
 * fields and then hands the row to Permissoes, which turns each flag column into a Boolean. The
 * no-argument constructors and the setters let callers build or adjust instances without a row,
 * and ativo is set only through its setter.
 */
package br.com.meldaria.code.pec.model;

import java.math.BigDecimal;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Mutable bean with no defaults, so every field is null when an instance comes from the
 * no-argument constructor.
 */
public class ContatoDTO {

    private BigDecimal codParceiro;
    private BigDecimal codContato;
    private BigDecimal codUsu;
    /**
     * Not read by the ResultSet constructor, so it stays null until setAtivo is called.
     */
    private Boolean ativo;

    private String nomeParceiro;
    private String nomeContato;
    /**
     * Built from the same row as the outer fields, so the query feeding the constructor must
     * return both the contact columns and every permission column.
     */
    private Permissoes permissoes;

    public ContatoDTO() {
    }

    /**
     * Reads the row the cursor is already on and never calls next(), so the caller must advance
     * the ResultSet first. Columns are fetched by label, and a label absent from the query makes
     * the driver throw SQLException, which propagates unchanged. A SQL NULL code or name comes
     * back as null.
     */
    public ContatoDTO(ResultSet rs) throws SQLException {
        this.codParceiro = rs.getBigDecimal("CODPARC");
        this.codContato = rs.getBigDecimal("CODCTT");
        this.nomeParceiro = rs.getString("NOMEPARC");
        this.nomeContato = rs.getString("NOMECONTATO");
        this.codUsu = rs.getBigDecimal("CODUSU");
        // Passes the same ResultSet on, so the permission flags come from this row before the
        // constructor returns.
        this.permissoes = new Permissoes(rs);
    }

    /**
     * Set of on/off flags. The ResultSet constructor fills all seventeen, while the no-argument
     * constructor leaves them null until the setters run.
     */
    public static class Permissoes {
        private Boolean admPortal;
        private Boolean financeiro;
        private Boolean boleto;
        private Boolean notaFiscal;
        private Boolean pedidos;
        private Boolean detalhamentoPedido;
        private Boolean novoPedido;
        private Boolean meusDados;
        private Boolean ordemServico;
        private Boolean campanhas;
        private Boolean faq;
        private Boolean fichaTecnica;
        private Boolean liberacaoPedidos;
        private Boolean controleAcesso;
        private Boolean relatorios;
        private Boolean refazerPedidos;
        private Boolean editarPedidos;

        public Permissoes() {
        }

        /**
         * Reads seventeen columns of the current row, and a missing label throws SQLException
         * before the later flags are set.
         */
        public Permissoes(ResultSet rs) throws SQLException {
            // Example: S gives true, while N, lowercase s or a NULL column give false. The
            // literal-first equals is case-sensitive and returns false for null, so no flag is
            // null after this constructor.
            this.admPortal = "S".equals(rs.getString("ADMPORTAL"));
            // Column MOVFIN feeds financeiro, so here the Java name and the column label differ.
            this.financeiro = "S".equals(rs.getString("MOVFIN"));
            this.boleto = "S".equals(rs.getString("BOLETO"));
            this.notaFiscal = "S".equals(rs.getString("NOTAFISCAL"));
            this.pedidos = "S".equals(rs.getString("PEDIDOS"));
            this.detalhamentoPedido = "S".equals(rs.getString("DETALHEPED"));
            this.novoPedido = "S".equals(rs.getString("NOVOPED"));
            // Column CADASTRO feeds meusDados, and renaming either side must keep this pairing.
            this.meusDados = "S".equals(rs.getString("CADASTRO"));
            // The label is spelled ORDERMSERVICO and must match the query column exactly.
            this.ordemServico = "S".equals(rs.getString("ORDERMSERVICO"));
            this.campanhas = "S".equals(rs.getString("CAMPANHA"));
            this.faq = "S".equals(rs.getString("FAQ"));
            this.fichaTecnica = "S".equals(rs.getString("FICHATEC"));
            this.liberacaoPedidos = "S".equals(rs.getString("LIBPED"));
            this.controleAcesso = "S".equals(rs.getString("CTRLACESSO"));
            this.relatorios = "S".equals(rs.getString("RELATORIOS"));
            this.refazerPedidos = "S".equals(rs.getString("REFPED"));
            this.editarPedidos = "S".equals(rs.getString("EDITPED"));
        }

        /**
         * The getters return boxed Booleans. Unboxing a value from a default-constructed
         * Permissoes throws NullPointerException.
         */
        public Boolean getFinanceiro() {
            return financeiro;
        }

        public void setFinanceiro(Boolean financeiro) {
            this.financeiro = financeiro;
        }

        public Boolean getBoleto() {
            return boleto;
        }

        public void setBoleto(Boolean boleto) {
            this.boleto = boleto;
        }

        public Boolean getPedidos() {
            return pedidos;
        }

        public void setPedidos(Boolean pedidos) {
            this.pedidos = pedidos;
        }

        public Boolean getNotaFiscal() {
            return notaFiscal;
        }

        public void setNotaFiscal(Boolean notaFiscal) {
            this.notaFiscal = notaFiscal;
        }

        public Boolean getDetalhamentoPedido() {
            return detalhamentoPedido;
        }

        public void setDetalhamentoPedido(Boolean detalhamentoPedido) {
            this.detalhamentoPedido = detalhamentoPedido;
        }

        public Boolean getAdmPortal() {
            return admPortal;
        }

        public void setAdmPortal(Boolean admPortal) {
            this.admPortal = admPortal;
        }

        public Boolean getOrdemServico() {
            return ordemServico;
        }

        public void setOrdemServico(Boolean ordemServico) {
            this.ordemServico = ordemServico;
        }

        public Boolean getCampanhas() {
            return campanhas;
        }

        public void setCampanhas(Boolean campanhas) {
            this.campanhas = campanhas;
        }

        public Boolean getFaq() {
            return faq;
        }

        public void setFaq(Boolean faq) {
            this.faq = faq;
        }

        public Boolean getMeusDados() {
            return meusDados;
        }

        public void setMeusDados(Boolean meusDados) {
            this.meusDados = meusDados;
        }

        public Boolean getFichaTecnica() {
            return fichaTecnica;
        }

        public void setFichaTecnica(Boolean fichaTecnica) {
            this.fichaTecnica = fichaTecnica;
        }

        public Boolean getNovoPedido() {
            return novoPedido;
        }

        public void setNovoPedido(Boolean novoPedido) {
            this.novoPedido = novoPedido;
        }

        public Boolean getLiberacaoPedidos() {
            return liberacaoPedidos;
        }

        public void setLiberacaoPedidos(Boolean liberacaoPedidos) {
            this.liberacaoPedidos = liberacaoPedidos;
        }

        public Boolean getControleAcesso() {
            return controleAcesso;
        }

        public void setControleAcesso(Boolean controleAcesso) {
            this.controleAcesso = controleAcesso;
        }

        public Boolean getRelatorios() {
            return relatorios;
        }

        public void setRelatorios(Boolean relatorios) {
            this.relatorios = relatorios;
        }

        public Boolean getRefazerPedidos() {
            return refazerPedidos;
        }

        public void setRefazerPedidos(Boolean refazerPedidos) {
            this.refazerPedidos = refazerPedidos;
        }

        public Boolean getEditarPedidos() {
            return editarPedidos;
        }

        public void setEditarPedidos(Boolean editarPedidos) {
            this.editarPedidos = editarPedidos;
        }
    }

    public BigDecimal getCodParceiro() {
        return codParceiro;
    }

    public void setCodParceiro(BigDecimal codParceiro) {
        this.codParceiro = codParceiro;
    }

    public BigDecimal getCodContato() {
        return codContato;
    }

    public void setCodContato(BigDecimal codContato) {
        this.codContato = codContato;
    }

    public String getNomeParceiro() {
        return nomeParceiro;
    }

    public void setNomeParceiro(String nomeParceiro) {
        this.nomeParceiro = nomeParceiro;
    }

    public String getNomeContato() {
        return nomeContato;
    }

    public void setNomeContato(String nomeContato) {
        this.nomeContato = nomeContato;
    }

    public Permissoes getPermissoes() {
        return permissoes;
    }

    public void setPermissoes(Permissoes permissoes) {
        this.permissoes = permissoes;
    }

    public Boolean getAtivo() {
        return ativo;
    }

    public void setAtivo(Boolean ativo) {
        this.ativo = ativo;
    }

	public BigDecimal getCodUsu() {
		return codUsu;
	}

	public void setCodUsu(BigDecimal codUsu) {
		this.codUsu = codUsu;
	}
}
