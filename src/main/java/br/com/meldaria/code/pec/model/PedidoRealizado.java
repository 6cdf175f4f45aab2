/*
 * Same order summary as Pedido, plus a negotiated quantity. The ResultSet constructor reads
 * QUANTIDADE_NEGOCIADA into qtdNeg and takes the requester name from NOMECONTATO, while Pedido
 * uses NOMEUSU. The DynamicVO constructor fills only note number, date, volume quantity and note
 * value, leaving qtdNeg, the requester name and the approval status null. Product, value, address,
 * contract and delivery fields are filled only through setters.
 */
package br.com.meldaria.code.pec.model;

import br.com.meldaria.code.pec.enums.StatusLiberacaoNotaEnum;
import br.com.meldaria.jape.vo.DynamicVO;

import java.math.BigDecimal;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;

public class PedidoRealizado {

    private BigDecimal nuNota;
    private BigDecimal codProd;
    private Timestamp dtNeg;
    private Integer qtdVol;
    /**
     * Filled only by the ResultSet constructor or setQtdNeg; null after the VO constructor.
     */
    private Integer qtdNeg;
    private BigDecimal vlrUnit;
    private BigDecimal vlrTot;
    private BigDecimal vlrNota;
    private BigDecimal sequencia;
    private String descrProd;
    private String codVol;
    private String observacao;
    private String descrTipTit;
    /**
     * Accessed as the statusPedidos property, through the plural getter and setter names.
     */
    private String statusPedido;
    private String pedidoEntregue;
    private String endereco;
    private BigDecimal numContrato;
    private String nomeSolicitante;
    private StatusLiberacaoNotaEnum statusAprovacaoNota;

    public PedidoRealizado() {
    }

    /**
     * Reads four columns only; qtdNeg, nomeSolicitante and statusAprovacaoNota stay null.
     */
    public PedidoRealizado(DynamicVO pedidoVO) {
        this.setNuNota(pedidoVO.asBigDecimal("NUNOTA"));
        this.setDtNeg(pedidoVO.asTimestamp("DTNEG"));
        this.setQtdVol(pedidoVO.asInt("QTDVOL"));
        this.setVlrNota(pedidoVO.asBigDecimal("VLRNOTA"));
    }

    /**
     * Expects the query to return all seven labels read below; JDBC throws SQLException when one
     * is absent.
     */
    public PedidoRealizado(ResultSet rs) throws SQLException {
        this.setNuNota(rs.getBigDecimal("NUNOTA"));
        this.setDtNeg(rs.getTimestamp("DTNEG"));
        // getInt maps SQL NULL to 0, so both quantities are never null when built here.
        this.setQtdVol(rs.getInt("QTDVOL"));
        // Reads the negotiated quantity under the label QUANTIDADE_NEGOCIADA, which the query must
        // alias exactly.
        this.setQtdNeg(rs.getInt("QUANTIDADE_NEGOCIADA"));
        this.setVlrNota(rs.getBigDecimal("VLRNOTA"));
        // The requester name comes from the contact column NOMECONTATO, not from NOMEUSU as in
        // Pedido.
        this.setNomeSolicitante(rs.getString("NOMECONTATO"));
        // The status code is converted by the enum lookup before it is stored.
        this.setStatusAprovacaoNota(StatusLiberacaoNotaEnum.getStatusBySigla(rs.getString("PECSTATUSLIB")));
    }

    public BigDecimal getNuNota() {
        return nuNota;
    }

    public void setNuNota(BigDecimal nuNota) {
        this.nuNota = nuNota;
    }

    public Timestamp getDtNeg() {
        return dtNeg;
    }

    public void setDtNeg(Timestamp dtNeg) {
        this.dtNeg = dtNeg;
    }

    public Integer getQtdVol() {
        return qtdVol;
    }

    public void setQtdVol(Integer qtdVol) {
        this.qtdVol = qtdVol;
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

    public String getObservacao() {
        return observacao;
    }

    public void setObservacao(String observacao) {
        this.observacao = observacao;
    }

    public String getDescrTipTit() {
        return descrTipTit;
    }

    public void setDescrTipTit(String descrTipTit) {
        this.descrTipTit = descrTipTit;
    }

    /**
     * Plural accessor name over the singular field; frameworks see the property as statusPedidos.
     */
    public String getStatusPedidos() {
        return statusPedido;
    }

    public void setStatusPedidos(String statusPedido) {
        this.statusPedido = statusPedido;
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

    public String getPedidoEntregue() {
        return pedidoEntregue;
    }

    public void setPedidoEntregue(String pedidoEntregue) {
        this.pedidoEntregue = pedidoEntregue;
    }

    public BigDecimal getCodProd() {
        return codProd;
    }

    public void setCodProd(BigDecimal codProd) {
        this.codProd = codProd;
    }

    public String getNomeSolicitante() {
        return nomeSolicitante;
    }

    public void setNomeSolicitante(String nomeSolicitante) {
        this.nomeSolicitante = nomeSolicitante;
    }

    public StatusLiberacaoNotaEnum getStatusAprovacaoNota() {
        return statusAprovacaoNota;
    }

    public void setStatusAprovacaoNota(StatusLiberacaoNotaEnum statusAprovacaoNota) {
        this.statusAprovacaoNota = statusAprovacaoNota;
    }

    /**
     * Null unless set by the ResultSet constructor or by setQtdNeg.
     */
    public Integer getQtdNeg() {
        return qtdNeg;
    }

    public void setQtdNeg(Integer qtdNeg) {
        this.qtdNeg = qtdNeg;
    }
}
