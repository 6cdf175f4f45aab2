/*
 * Delivery point with credit-limit data, built from a DynamicVO or from a JDBC ResultSet row. The
 * ResultSet constructor also fills codUsu and codEnt, which the VO constructor leaves null. The
 * two constructors read the usage flag differently, as noted below. nome is never filled by either
 * constructor and is set only through setNome.
 */
package br.com.meldaria.code.pec.model;

import br.com.meldaria.jape.vo.DynamicVO;

import java.math.BigDecimal;
import java.sql.ResultSet;
import java.sql.SQLException;

public class PontoEntrega {

    private BigDecimal codParc;
    private BigDecimal codCtt;
    private BigDecimal codCttEnt;
    private BigDecimal codUsu;
    private BigDecimal codEnt;
    /**
     * Read from the DTLIMTCREDITO column as a number, not as a date.
     */
    private BigDecimal diaLimite;
    private BigDecimal limiteCredito;
    /**
     * May be null after the VO constructor, but never null after the ResultSet constructor.
     */
    private Boolean usaLimite;
    private String nome;

    public PontoEntrega() {
    }

    /**
     * Fills six fields; codUsu, codEnt and nome stay null.
     */
    public PontoEntrega(DynamicVO vo) throws SQLException {
        this.codParc = vo.asBigDecimal("CODPARC");
        this.codCtt = vo.asBigDecimal("CODCTT");
        this.codCttEnt = vo.asBigDecimal("CODCTTENT");
        this.diaLimite = vo.asBigDecimal("DTLIMTCREDITO");
        this.limiteCredito = vo.asBigDecimal("LIMITECREDITO");
        // Takes the flag from the VO's own boolean conversion, so its null handling follows
        // asBoolean.
        this.usaLimite = vo.asBoolean("USALIMTPONENT");
    }

    /**
     * The query must expose all eight column labels read here.
     */
    public PontoEntrega(ResultSet rs) throws Exception {
        this.codParc = rs.getBigDecimal("CODPARC");
        this.codCtt = rs.getBigDecimal("CODCTT");
        this.codCttEnt = rs.getBigDecimal("CODCTTENT");
        this.codUsu = rs.getBigDecimal("CODUSU");
        this.codEnt = rs.getBigDecimal("CODENT");
        this.diaLimite = rs.getBigDecimal("DTLIMTCREDITO");
        this.limiteCredito = rs.getBigDecimal("LIMITECREDITO");
        // True only for the exact text "S"; null, lowercase or any other value gives false.
        this.usaLimite = "S".equals(rs.getString("USALIMTPONENT"));
    }

    public BigDecimal getCodParc() {
        return codParc;
    }

    public void setCodParc(BigDecimal codParc) {
        this.codParc = codParc;
    }

    public BigDecimal getCodCtt() {
        return codCtt;
    }

    public void setCodCtt(BigDecimal codCtt) {
        this.codCtt = codCtt;
    }

    public BigDecimal getCodCttEnt() {
        return codCttEnt;
    }

    public void setCodCttEnt(BigDecimal codCttEnt) {
        this.codCttEnt = codCttEnt;
    }

    public BigDecimal getDiaLimite() {
        return diaLimite;
    }

    public void setDiaLimite(BigDecimal diaLimite) {
        this.diaLimite = diaLimite;
    }

    public BigDecimal getLimiteCredito() {
        return limiteCredito;
    }

    public void setLimiteCredito(BigDecimal limiteCredito) {
        this.limiteCredito = limiteCredito;
    }

    public Boolean getUsaLimite() {
        return usaLimite;
    }

    public void setUsaLimite(Boolean usaLimite) {
        this.usaLimite = usaLimite;
    }

    public BigDecimal getCodUsu() {
        return codUsu;
    }

    public void setCodUsu(BigDecimal codUsu) {
        this.codUsu = codUsu;
    }

    public BigDecimal getCodEnt() {
        return codEnt;
    }

    public void setCodEnt(BigDecimal codEnt) {
        this.codEnt = codEnt;
    }

    public String getNome() {
        return nome;
    }

    public void setNome(String nome) {
        this.nome = nome;
    }
}
