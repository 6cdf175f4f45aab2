/*
 * Carries the data for opening a new service order: the template code, the values of its opening
 * fields, the items, the attachments and the series values. With the no-argument constructor all
 * four lists start empty, so the getters return non-null lists unless a setter passes null. The
 * four-argument constructor stores the given lists by reference, and they may be null.
 */
package br.com.meldaria.code.pec.model;

import java.math.BigDecimal;
import java.util.ArrayList;

public class NovaOrdemServico {

    private BigDecimal codCfg;

    private ArrayList<CampoAberturaOrdemServico> campos = new ArrayList<CampoAberturaOrdemServico>();
    private ArrayList<ItemOrdemServico> itens = new ArrayList<ItemOrdemServico>();
    private ArrayList<Anexo> anexos = new ArrayList<Anexo>();
    /**
     * Never set by the four-argument constructor, so it stays an empty list unless setSeries is
     * called.
     */
    private ArrayList<CampoAberturaOrdemServico> series = new ArrayList<CampoAberturaOrdemServico>();

    public NovaOrdemServico() {
    }

    /**
     * Replaces the default empty lists with the caller's references; series keeps its default.
     */
    public NovaOrdemServico(BigDecimal codCfg, ArrayList<CampoAberturaOrdemServico> campos, ArrayList<ItemOrdemServico> itens, ArrayList<Anexo> anexos) {
        this.codCfg = codCfg;
        this.campos = campos;
        this.itens = itens;
        this.anexos = anexos;
    }

    /**
     * Pairs an attachment value with its description; both stay null until set.
     */
    public static class Anexo {
        private String anexo;
        private String descricao;

        public Anexo() {
        }

        public String getAnexo() {
            return anexo;
        }

        public void setAnexo(String anexo) {
            this.anexo = anexo;
        }

        public String getDescricao() {
            return descricao;
        }

        public void setDescricao(String descricao) {
            this.descricao = descricao;
        }
    }

    public BigDecimal getCodCfg() {
        return codCfg;
    }

    public void setCodCfg(BigDecimal codCfg) {
        this.codCfg = codCfg;
    }

    public ArrayList<CampoAberturaOrdemServico> getCampos() {
        return campos;
    }

    public void setCampos(ArrayList<CampoAberturaOrdemServico> campos) {
        this.campos = campos;
    }

    public ArrayList<ItemOrdemServico> getItens() {
        return itens;
    }

    public void setItens(ArrayList<ItemOrdemServico> itens) {
        this.itens = itens;
    }

    public ArrayList<Anexo> getAnexos() {
        return anexos;
    }

    public void setAnexos(ArrayList<Anexo> anexos) {
        this.anexos = anexos;
    }

    public ArrayList<CampoAberturaOrdemServico> getSeries() {
        return series;
    }

    public void setSeries(ArrayList<CampoAberturaOrdemServico> series) {
        this.series = series;
    }
}
