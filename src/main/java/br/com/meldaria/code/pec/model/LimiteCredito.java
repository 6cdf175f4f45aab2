/*
 * Plain mutable holder for note and product values: a no-argument constructor and getter/setter
 * pairs, with no computation, validation or row mapping. Every field stays null until a caller
 * sets it.
 */
package br.com.meldaria.code.pec.model;

import java.math.BigDecimal;
import java.sql.Timestamp;
import java.util.ArrayList;

public class LimiteCredito {

    private BigDecimal nuNota;
    /**
     * Declared with a wildcard, so a list of any element type can be stored. Code reading through
     * getNuNotas sees the elements only as Object and cannot add anything but null without a cast.
     */
    private ArrayList<?> nuNotas;
    private BigDecimal codProd;
    private Timestamp dtNeg;
    /**
     * Values are kept exactly as given; no scale or rounding is applied to any BigDecimal field
     * here.
     */
    private BigDecimal vlrUnit;
    private BigDecimal vlrTot;
    private BigDecimal vlrNota;
    private BigDecimal sequencia;
    private String descrProd;
    private String codVol;
    private String descrTipTit;
    private String endereco;
    private BigDecimal numContrato;
    private BigDecimal codTipOperFat;
    private BigDecimal somaNuNotaDevolucao;

    /**
     * This is the only constructor, and nothing in this class reads a ResultSet, so all filling
     * happens through the setters.
     */
    public LimiteCredito() {
    }

    public BigDecimal getNuNota() {
        return nuNota;
    }

    public void setNuNota(BigDecimal nuNota) {
        this.nuNota = nuNota;
    }

    public ArrayList<?> getNuNotas() {
        return nuNotas;
    }

    /**
     * Stores the caller's list reference rather than a copy, so later changes made through that
     * list also show here.
     */
    public void setNuNotas(ArrayList<?> nuNotas) {
        this.nuNotas = nuNotas;
    }

    public Timestamp getDtNeg() {
        return dtNeg;
    }

    /**
     * Timestamp is mutable and kept by reference, so changing the passed object after this call
     * also changes dtNeg.
     */
    public void setDtNeg(Timestamp dtNeg) {
        this.dtNeg = dtNeg;
    }

    public BigDecimal getVlrUnit() {
        return vlrUnit;
    }

    public void setVlrUnit(BigDecimal vlrUnit) {
        this.vlrUnit = vlrUnit;
    }

    public BigDecimal getVlrTot() {
        return vlrTot;
    }

    public void setVlrTot(BigDecimal vlrTot) {
        this.vlrTot = vlrTot;
    }

    public BigDecimal getVlrNota() {
        return vlrNota;
    }

    public void setVlrNota(BigDecimal vlrNota) {
        this.vlrNota = vlrNota;
    }

    public BigDecimal getSequencia() {
        return sequencia;
    }

    public void setSequencia(BigDecimal sequencia) {
        this.sequencia = sequencia;
    }

    public String getCodVol() {
        return codVol;
    }

    public void setCodVol(String codVol) {
        this.codVol = codVol;
    }

    public String getDescrProd() {
        return descrProd;
    }

    public void setDescrProd(String descrProd) {
        this.descrProd = descrProd;
    }

    public String getDescrTipTit() {
        return descrTipTit;
    }

    public void setDescrTipTit(String descrTipTit) {
        this.descrTipTit = descrTipTit;
    }

    public String getEndereco() {
        return endereco;
    }

    public void setEndereco(String endereco) {
        this.endereco = endereco;
    }

    public BigDecimal getNumContrato() {
        return numContrato;
    }

    public void setNumContrato(BigDecimal numContrato) {
        this.numContrato = numContrato;
    }

    public BigDecimal getCodProd() {
        return codProd;
    }

    public void setCodProd(BigDecimal codProd) {
        this.codProd = codProd;
    }

    public BigDecimal getCodTipOperFat() {
        return codTipOperFat;
    }

    public void setCodTipOperFat(BigDecimal codTipOperFat) {
        this.codTipOperFat = codTipOperFat;
    }

    public BigDecimal getSomaNuNotaDevolucao() {
        return somaNuNotaDevolucao;
    }

    public void setSomaNuNotaDevolucao(BigDecimal somaNuNotaDevolucao) {
        this.somaNuNotaDevolucao = somaNuNotaDevolucao;
    }
}
