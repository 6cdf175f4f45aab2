/*
 * Carries one financial title's data as a plain bean, with getters and setters for each field. A
 * method fills the subset needed for payment slip setup from one JDBC ResultSet row.
 * buildInfoConfigBoleto sets eight fields, and the others stay null until set directly. toString
 * gives a one-line label with the title number, due date and nature description.
 */
package br.com.meldaria.code.pec.model;

import java.math.BigDecimal;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;

public class Financeiro {

    /**
     * Numeric codes use wrapper types, so an unset field is null. Rows loaded by
     * buildInfoConfigBoleto get 0 instead of null for the columns read through getInt.
     */
    private Integer nuFin;
    private Integer codEmp;
    private Integer codBco;
    private Integer codCtaBcoInt;
    private Integer codParc;
    private Integer modBoleta;
    private Integer nuNota;
    private Double vlrDesdob;
    private Double vlrJuro;
    private Double vlrMulta;
    private String historico;
    private Timestamp dtVenc;
    private Timestamp dtVencAnt;
    private Integer codTipTit;
    private String nossoNum;
    private Integer codNatPai;
    private String descrNat;
    private Integer nuRfe;
    private Double vlrTotal;
    private BigDecimal nuContrato;
    private String status;
    private Timestamp dtNeg;
    private Double vlrNota;

    /**
     * Set only through their setters; buildInfoConfigBoleto leaves both null.
     */
    private String relatorio;
    private String xmlNota;
    /**
     * Reads the current row of the ResultSet, so the caller must already have moved the cursor
     * onto a row; this method neither advances nor closes it. Each of the eight column labels must
     * be present in the query, or JDBC throws a SQLException. Because getInt and getDouble return
     * 0 for SQL NULL, NUFIN, NURFE, CODCTABCOINT and CODTIPTIT become 0 and VLRDESDOB becomes 0.0.
     * DTVENC, DESCRNAT and NOSSONUM become null when the column is NULL.
     */
    public void buildInfoConfigBoleto(ResultSet resultSet) throws SQLException {
        setNuFin(resultSet.getInt("NUFIN"));
        setDtVenc(resultSet.getTimestamp("DTVENC"));
        setVlrDesdob(resultSet.getDouble("VLRDESDOB"));
        setDescrNat(resultSet.getString("DESCRNAT"));
        setNuRfe(resultSet.getInt("NURFE"));
        setCodCtaBcoInt(resultSet.getInt("CODCTABCOINT"));
        setCodTipTit(resultSet.getInt("CODTIPTIT"));
        setNossoNum(resultSet.getString("NOSSONUM"));
    }
    

    public Integer getNuFin() {
        return nuFin;
    }

    public void setNuFin(Integer nuFin) {
        this.nuFin = nuFin;
    }

    public Integer getCodEmp() {
        return codEmp;
    }

    public void setCodEmp(Integer codEmp) {
        this.codEmp = codEmp;
    }

    public Integer getCodBco() {
        return codBco;
    }

    public void setCodBco(Integer codBco) {
        this.codBco = codBco;
    }

    public Integer getCodCtaBcoInt() {
        return codCtaBcoInt;
    }

    public void setCodCtaBcoInt(Integer codCtaBcoInt) {
        this.codCtaBcoInt = codCtaBcoInt;
    }

    public Integer getCodParc() {
        return codParc;
    }

    public void setCodParc(Integer codParc) {
        this.codParc = codParc;
    }

    public Integer getModBoleta() {
        return modBoleta;
    }

    public void setModBoleta(Integer modBoleta) {
        this.modBoleta = modBoleta;
    }

    public Integer getNuNota() {
        return nuNota;
    }

    public void setNuNota(Integer nuNota) {
        this.nuNota = nuNota;
    }

    public Double getVlrDesdob() {
        return vlrDesdob;
    }

    public void setVlrDesdob(Double vlrDesdob) {
        this.vlrDesdob = vlrDesdob;
    }

    public Double getVlrJuro() {
        return vlrJuro;
    }

    public void setVlrJuro(Double vlrJuro) {
        this.vlrJuro = vlrJuro;
    }

    public Double getVlrMulta() {
        return vlrMulta;
    }

    public void setVlrMulta(Double vlrMulta) {
        this.vlrMulta = vlrMulta;
    }

    public String getHistorico() {
        return historico;
    }

    public void setHistorico(String historico) {
        this.historico = historico;
    }

    public Timestamp getDtVenc() {
        return dtVenc;
    }

    public void setDtVenc(Timestamp dtVenc) {
        this.dtVenc = dtVenc;
    }

    public Timestamp getDtVencAnt() {
        return dtVencAnt;
    }

    public void setDtVencAnt(Timestamp dtVencAnt) {
        this.dtVencAnt = dtVencAnt;
    }

    public Integer getCodTipTit() {
        return codTipTit;
    }

    public void setCodTipTit(Integer codTipTit) {
        this.codTipTit = codTipTit;
    }

    public String getNossoNum() {
        return nossoNum;
    }

    public void setNossoNum(String nossoNum) {
        this.nossoNum = nossoNum;
    }

    public Integer getCodNatPai() {
        return codNatPai;
    }

    public void setCodNatPai(Integer codNatPai) {
        this.codNatPai = codNatPai;
    }

    public String getDescrNat() {
        return descrNat;
    }

    public void setDescrNat(String descrNat) {
        this.descrNat = descrNat;
    }

    public Integer getNuRfe() {
        return nuRfe;
    }

    public void setNuRfe(Integer nuRfe) {
        this.nuRfe = nuRfe;
    }

    public Double getVlrTotal() {
        return vlrTotal;
    }

    public void setVlrTotal(Double vlrTotal) {
        this.vlrTotal = vlrTotal;
    }

    public BigDecimal getNuContrato() {
        return nuContrato;
    }

    public void setNuContrato(BigDecimal nuContrato) {
        this.nuContrato = nuContrato;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public Timestamp getDtNeg() {
        return dtNeg;
    }

    public void setDtNeg(Timestamp dtNeg) {
        this.dtNeg = dtNeg;
    }

    public Double getVlrNota() {
        return vlrNota;
    }

    public void setVlrNota(Double vlrNota) {
        this.vlrNota = vlrNota;
    }

    public String getRelatorio() {
        return relatorio;
    }

    public void setRelatorio(String relatorio) {
        this.relatorio = relatorio;
    }

    public String getXmlNota() {
        return xmlNota;
    }

    public void setXmlNota(String xmlNota) {
        this.xmlNota = xmlNota;
    }
    
    
    /**
     * Builds the label by string concatenation, so unset fields print as the word null. For
     * example, nuFin 123 with no due date or nature gives Fatura: 123, Dt de Vencimento: null,
     * Natureza: null. The date part uses Timestamp.toString, in the yyyy-mm-dd hh:mm:ss.fffffffff
     * form.
     */
    @Override
    public String toString() {
        return "Fatura: " + this.nuFin + ", Dt de Vencimento: " + this.dtVenc + ", Natureza: " + this.descrNat;
    }
    
}
