package br.com.meldaria.code.pec.model;

import java.math.BigDecimal;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * The logged user's own data shown on the "meus dados" screen: the user and the contact it is
 * logged in as. The same shape comes back from the client to update it; senha and
 * confirmarSenha are only ever sent by the client and never read from the database.
 */
public class DadosCliente {

    /**
     * Null when built without arguments until the client sends it.
     */
    private Usuario usuario;
    private Contato contato;

    public DadosCliente() {
    }

    /**
     * Reads the current row, so the query must select CODUSU, NOME, EMAIL, CODPARC, CODCONTATO,
     * NOMECONTATO, EMAILCONTATO and TELEFONECONTATO.
     */
    public DadosCliente(ResultSet rs) throws SQLException {
        // Both parts read the same current row; the caller positions the cursor and next is never
        // called here.
        this.usuario = new Usuario(rs);
        this.contato = new Contato(rs);
    }

    public static class Usuario {
        private BigDecimal codUsu;
        private String nome;
        private String email;
        private String senha;
        private String confirmarSenha;

        public Usuario() {
        }

        /**
         * Reads CODUSU, NOME and EMAIL only; senha and confirmarSenha stay null.
         */
        public Usuario(ResultSet rs) throws SQLException {
            this.setCodUsu(rs.getBigDecimal("CODUSU"));
            // NOME and EMAIL are trimmed, unlike the contact's name and e-mail below, which keep
            // any surrounding spaces.
            this.setNome(rs.getString("NOME") != null ? rs.getString("NOME").trim() : null);
            this.setEmail(rs.getString("EMAIL") != null ? rs.getString("EMAIL").trim() : null);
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

        public String getSenha() {
            return senha;
        }

        public void setSenha(String senha) {
            this.senha = senha;
        }

        public String getConfirmarSenha() {
            return confirmarSenha;
        }

        public void setConfirmarSenha(String confirmarSenha) {
            this.confirmarSenha = confirmarSenha;
        }
    }

    public static class Contato {
        private BigDecimal codParceiro;
        private BigDecimal codContato;
        private String nome;
        private String email;
        private String telefone;

        public Contato() {
        }

        /**
         * Reads CODPARC, CODCONTATO, NOMECONTATO and EMAILCONTATO as stored, without trimming.
         */
        public Contato(ResultSet rs) throws SQLException {
            this.setCodParceiro(rs.getBigDecimal("CODPARC"));
            this.setCodContato(rs.getBigDecimal("CODCONTATO"));
            // The aliases NOMECONTATO and EMAILCONTATO keep the contact apart from the user's NOME
            // and EMAIL in the same row.
            this.setNome(rs.getString("NOMECONTATO"));
            this.setEmail(rs.getString("EMAILCONTATO"));
            // Kept as stored, unformatted, because the client sends it back to be saved.
            this.setTelefone(rs.getString("TELEFONECONTATO"));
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

        public String getTelefone() {
            return telefone;
        }

        public void setTelefone(String telefone) {
            this.telefone = telefone;
        }
    }

    public Usuario getUsuario() {
        return usuario;
    }

    public void setUsuario(Usuario usuario) {
        this.usuario = usuario;
    }

    public Contato getContato() {
        return contato;
    }

    public void setContato(Contato contato) {
        this.contato = contato;
    }
}
