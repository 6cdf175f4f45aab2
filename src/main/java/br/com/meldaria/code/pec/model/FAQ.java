/*
 * Represents one FAQ entry read from a row, with its parent code and title and an optional list of
 * child entries. The ResultSet constructor fills the entry's own fields. Children are loaded
 * separately by buildFilhos, and filhos stays null until that method or setFilhos is called.
 */
package br.com.meldaria.code.pec.model;

import br.com.meldaria.code.pec.helper.FaqHelper;

import java.math.BigDecimal;
import java.sql.ResultSet;
import java.util.List;

public class FAQ {

    private BigDecimal codFaq;
    private BigDecimal codFaqPai;
    private Boolean isAnalitico;
    private String titulo;
    private String solucao;
    private String tituloPai;
    private List<FAQ> filhos;

    public FAQ() {
    }

    /**
     * Reads the row the cursor is on. ANALITICO becomes true only for the exact string S, so NULL
     * or any other value gives false. A NULL CODFAQPAI or TITULOPAI is kept as null, and any SQL
     * error propagates as the declared Exception.
     */
    public FAQ(ResultSet faqRs) throws Exception {
        this.setCodFaq(faqRs.getBigDecimal("CODFAQ"));
        this.setCodFaqPai(faqRs.getBigDecimal("CODFAQPAI"));
        this.setIsAnalitico("S".equals(faqRs.getString("ANALITICO")));
        this.setTitulo(faqRs.getString("TITULO"));
        this.setSolucao(faqRs.getString("SOLUCAO"));
        this.setTituloPai(faqRs.getString("TITULOPAI"));
    }

    /**
     * Stores whatever FaqHelper.listarFilhos returns for this codFaq, replacing the previous list.
     * Any exception from it propagates to the caller.
     */
    public void buildFilhos() throws Exception {
        this.setFilhos(FaqHelper.listarFilhos(this.getCodFaq()));
    }

    public BigDecimal getCodFaq() {
        return codFaq;
    }

    public void setCodFaq(BigDecimal codFaq) {
        this.codFaq = codFaq;
    }

    public BigDecimal getCodFaqPai() {
        return codFaqPai;
    }

    public void setCodFaqPai(BigDecimal codFaqPai) {
        this.codFaqPai = codFaqPai;
    }

    public Boolean getIsAnalitico() {
        return isAnalitico;
    }

    public void setIsAnalitico(Boolean isAnalitico) {
        this.isAnalitico = isAnalitico;
    }

    public String getTitulo() {
        return titulo;
    }

    public void setTitulo(String titulo) {
        this.titulo = titulo;
    }

    public String getSolucao() {
        return solucao;
    }

    public void setSolucao(String solucao) {
        this.solucao = solucao;
    }

    public List<FAQ> getFilhos() {
        return filhos;
    }

    public void setFilhos(List<FAQ> filhos) {
        this.filhos = filhos;
    }

    public String getTituloPai() {
        return tituloPai;
    }

    public void setTituloPai(String tituloPai) {
        this.tituloPai = tituloPai;
    }
}
