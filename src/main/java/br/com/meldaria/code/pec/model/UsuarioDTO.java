package br.com.meldaria.code.pec.model;

import java.math.BigDecimal;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Portal user row for the access-control screens, filled either by setters or straight from a
 * query row whose column names it fixes. Unlike Usuario it never carries the password hash.
 */
public class UsuarioDTO {

    private BigDecimal codUsu;
    private String nome;
    private String email;
    /**
     * Never null when read from a row; set through the setter it may be.
     */
    private Boolean ativo;

    /**
     * Used for bodies sent by the client; ativo may then be null.
     */
    public UsuarioDTO() {
    }

    /**
     * The row must carry CODUSU, NOME, EMAIL and ATIVO. ATIVO is true only when it is exactly "S".
     */
    public UsuarioDTO(ResultSet rs) throws SQLException {
        this.codUsu = rs.getBigDecimal("CODUSU");
        // Surrounding spaces are trimmed, and a null column stays null instead of becoming empty.
        this.nome = rs.getString("NOME") != null ? rs.getString("NOME").trim() : null;
        this.email = rs.getString("EMAIL") != null ? rs.getString("EMAIL").trim() : null;
        this.ativo = "S".equals(rs.getString("ATIVO"));
    }

    public BigDecimal getCodUsu() {
        return codUsu;
    }

    public void setCodUsu(BigDecimal codUsu) {
        this.codUsu = codUsu;
    }

    public String getNome() {
        return nome;
    }

    public void setNome(String nome) {
        this.nome = nome;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public Boolean getAtivo() {
        return ativo;
    }

    public void setAtivo(Boolean ativo) {
        this.ativo = ativo;
    }
}
