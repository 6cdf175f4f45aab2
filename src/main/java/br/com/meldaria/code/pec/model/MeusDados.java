/*
 * Builds the signed-in user's profile from one joined JDBC row: user fields, a nested Parceiro and
 * Contato, an Orcamento setting and a list of RoleEnum permissions. The row constructor fills the
 * user's own fields first. It then builds Parceiro and Contato from the same ResultSet and hands
 * their codes, with codUsu, to buildRoles, so those objects must exist before the roles are built.
 * Roles come from "S" flag columns plus one PedidoHelper check whose failure is only printed.
 * AlterarSenha is a separate three-string holder with no checks of its own.
 */
package br.com.meldaria.code.pec.model;

import br.com.meldaria.code.pec.enums.RoleEnum;
import br.com.meldaria.code.pec.helper.PedidoHelper;
import br.com.meldaria.code.pec.helper.PreferenciasSistemaHelper;

import com.meldaria.util.StringUtils;
import com.meldaria.util.TimeUtils;

import java.math.BigDecimal;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

public class MeusDados {

    private BigDecimal codUsu;
    private String nome;
    private String email;
    private Integer qntContatos;
    private String ativo;
    private String senha;
    private Boolean senhaExpirou;
    private Parceiro parceiro;
    private Contato contato;
    private Orcamento orcamento;
    private List<RoleEnum> roles;

    public MeusDados() {
    }

    /**
     * Reads only the current row, so the cursor must already sit on a row. The query must also
     * carry the partner, contact, PECMARGEMORC and role flag columns read here and in the calls
     * below.
     */
    public MeusDados(ResultSet rs) throws SQLException {
        this.setCodUsu(rs.getBigDecimal("CODUSU"));
        // NOME, EMAIL and SENHA are trimmed when present, so "abc  " is stored as "abc"; a null
        // column stays null.
        this.setNome(rs.getString("NOME") != null ? rs.getString("NOME").trim() : null);
        this.setEmail(rs.getString("EMAIL") != null ? rs.getString("EMAIL").trim() : null);
        this.setSenha(rs.getString("SENHA") != null ? rs.getString("SENHA").trim() : null);
        // A null ATIVO defaults to "N", so ativo is never null after this constructor.
        this.setAtivo(rs.getString("ATIVO") != null ? rs.getString("ATIVO").trim() : "N");
        // A null QNTCONTATOS becomes 0. Otherwise intValue drops any fraction, so 3.7 becomes 3,
        // and a value beyond the int range keeps only its low 32 bits.
        this.setQntContatos(rs.getBigDecimal("QNTCONTATOS") == null ? 0 : rs.getBigDecimal("QNTCONTATOS").intValue());
        // Starts false, so a null DTEXPSENHA means the password has not expired.
        this.setSenhaExpirou(false);

        Timestamp dataExpiracao = rs.getTimestamp("DTEXPSENHA");
        if (dataExpiracao != null) {
            // The <= 0 test means an equal result from compareOnlyDates also counts as expired,
            // not only an earlier date.
            if (TimeUtils.compareOnlyDates(dataExpiracao, TimeUtils.getNow()) <= 0) {
                this.setSenhaExpirou(true);
            }
        }

        // Both nested objects read the same row. They must be assigned before buildRoles below,
        // which takes their codes.
        this.parceiro = new Parceiro(rs);
        this.contato = new Contato(rs);
        Orcamento orcamento = new Orcamento();
        // exibe is true only when utilizaOrcamento() returns true and ORCAMENTO is "S". The &&
        // short-circuits, so when the preference is false the ORCAMENTO column is never read.
        orcamento.setExibe(PreferenciasSistemaHelper.utilizaOrcamento() && "S".equals(rs.getString("ORCAMENTO")));
        // Stored as read, so it may be null even when exibe is true.
        orcamento.setMargemContribuicao(rs.getBigDecimal("PECMARGEMORC"));
        this.setOrcamento(orcamento);
        // codUsu comes from the field set at the start, so this call must stay after setCodUsu and
        // after parceiro and contato are built.
        this.setRoles(buildRoles(rs, this.contato.getCodContato(), this.codUsu, this.parceiro.getCodParceiro()));
    }

    public static class Parceiro {
        private BigDecimal codParceiro;
        private String nome;
        private String razaoSocial;
        private String cnpj;
        private String email;
        private String telefone;
        private String endereco;

        public Parceiro() {
        }

        public Parceiro(ResultSet rs) throws SQLException {
            this.setCodParceiro(rs.getBigDecimal("CODPARC"));
            this.setNome(rs.getString("NOMEPARC"));
            this.setRazaoSocial(rs.getString("RAZAOSOCIAL"));
            this.setTelefone(rs.getString("TELEFONEPARC"));
            // The check tests the field just set, so a TELEFONEPARC that StringUtils.isEmpty
            // judges empty, or a null one, is kept unformatted.
            if (!StringUtils.isEmpty(telefone)) {
                this.setTelefone(StringUtils.formataTelefone3(telefone));
            }
            this.setCnpj(rs.getString("CNPJ"));
            this.setEmail(rs.getString("EMAILPARC"));
            this.buildEndereco(rs.getString("NOMECID"), rs.getString("NOMEBAI"), rs.getString("NOMEEND"), rs.getString("NUMEND"), rs.getString("CEP"), rs.getString("UF"), rs.getString("COMPLEMENTO"));
        }

        /**
         * Joins the parts in a fixed order: street, number, complement, district, city, UF, CEP.
         * For "Rua A", "10", no complement, "Centro", "Cidade", "SP", "01000-000", the result is
         * "Rua A, 10  Centro Cidade - SP 01000-000". It has two spaces because an empty complement
         * still appends one. A null street, district, city or UF is written as the text "null",
         * since StringBuilder.append does that for null strings.
         */
        private void buildEndereco(String nomeCid, String nomeBairro, String nomeEnd, String numero, String cep, String uf, String complemento) {
            StringBuilder endereco = new StringBuilder();
            endereco.append(nomeEnd).append(", ")
                    .append(StringUtils.isEmpty(numero) ? "" : numero).append(" ")
                    .append(StringUtils.isEmpty(complemento) ? " " : complemento + " ")
                    .append(nomeBairro).append(" ")
                    .append(nomeCid).append(" - ")
                    .append(uf).append(" ")
                    .append(StringUtils.isEmpty(cep) ? "" : cep);
            this.setEndereco(endereco.toString());
        }


        public BigDecimal getCodParceiro() {
            return codParceiro;
        }

        public void setCodParceiro(BigDecimal codParceiro) {
            this.codParceiro = codParceiro;
        }

        public String getNome() {
            return nome;
        }

        public void setNome(String nome) {
            this.nome = nome;
        }

        public String getRazaoSocial() {
            return razaoSocial;
        }

        public void setRazaoSocial(String razaoSocial) {
            this.razaoSocial = razaoSocial;
        }

        public String getCnpj() {
            return cnpj;
        }

        public void setCnpj(String cnpj) {
            this.cnpj = cnpj;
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

        public String getEndereco() {
            return endereco;
        }

        public void setEndereco(String endereco) {
            this.endereco = endereco;
        }
    }

    public static class Contato {
        private BigDecimal codContato;
        private String nome;
        private String email;
        private String telefone;

        public Contato() {
        }

        public Contato(ResultSet rs) throws SQLException {
            this.setCodContato(rs.getBigDecimal("CODCONTATO"));
            this.setNome(rs.getString("NOMECONTATO"));
            this.setEmail(rs.getString("EMAILCONTATO"));
            this.setTelefone(rs.getString("TELEFONECONTATO"));
            // Same rule as Parceiro: only a non-empty TELEFONECONTATO goes through
            // formataTelefone3.
            if (!StringUtils.isEmpty(telefone)) {
                this.setTelefone(StringUtils.formataTelefone3(telefone));
            }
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

    /**
     * No constructor is declared, so both fields start null; in this class only the MeusDados row
     * constructor fills them.
     */
    public static class Orcamento {
        private Boolean exibe;
        private BigDecimal margemContribuicao;

        public BigDecimal getMargemContribuicao() {
            return margemContribuicao;
        }

        public void setMargemContribuicao(BigDecimal margemContribuicao) {
            this.margemContribuicao = margemContribuicao;
        }

        public Boolean getExibe() {
            return exibe;
        }

        public void setExibe(Boolean exibe) {
            this.exibe = exibe;
        }
    }

    public Orcamento getOrcamento() {
        return orcamento;
    }

    public void setOrcamento(Orcamento orcamento) {
        this.orcamento = orcamento;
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

    public Integer getQntContatos() {
        return qntContatos;
    }

    public void setQntContatos(Integer qntContatos) {
        this.qntContatos = qntContatos;
    }

    public String getAtivo() {
        return ativo;
    }

    public void setAtivo(String ativo) {
        this.ativo = ativo;
    }

    public Parceiro getParceiro() {
        return parceiro;
    }

    public void setParceiro(Parceiro parceiro) {
        this.parceiro = parceiro;
    }

    public Contato getContato() {
        return contato;
    }

    public void setContato(Contato contato) {
        this.contato = contato;
    }

    public List<RoleEnum> getRoles() {
        return roles;
    }

    public void setRoles(List<RoleEnum> roles) {
        this.roles = roles;
    }

    public Boolean getSenhaExpirou() {
        return senhaExpirou;
    }

    public void setSenhaExpirou(Boolean senhaExpirou) {
        this.senhaExpirou = senhaExpirou;
    }

    public String getSenha() {
        return senha;
    }

    public void setSenha(String senha) {
        this.senha = senha;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    /**
     * Each of the 17 flag columns adds its role only when it equals exactly "S"; null, lowercase
     * "s" or any other value adds nothing. The list is new on every call and follows the order of
     * these checks, with ROLE_LIBERACAO_PEDIDOS last when granted. An SQLException from reading a
     * flag propagates to the caller.
     */
    public static List<RoleEnum> buildRoles(ResultSet rs, BigDecimal codContato, BigDecimal codUsu, BigDecimal codParceiro) throws SQLException {
        List<RoleEnum> roleEnums = new ArrayList<>();
        if ("S".equals(rs.getString("MOVFIN"))) roleEnums.add(RoleEnum.ROLE_MOVIMENTACAO_FINANCEIRA);
        if ("S".equals(rs.getString("PEDIDOS"))) roleEnums.add(RoleEnum.ROLE_PEDIDOS);
        if ("S".equals(rs.getString("NOTAFISCAL"))) roleEnums.add(RoleEnum.ROLE_DOWNLOAD_NOTA);
        if ("S".equals(rs.getString("DETALHEPED"))) roleEnums.add(RoleEnum.ROLE_DETALHEMENTO_PEDIDOS);
        if ("S".equals(rs.getString("BOLETO"))) roleEnums.add(RoleEnum.ROLE_DOWNLOAD_BOLETO);
        if ("S".equals(rs.getString("ADMPORTAL"))) roleEnums.add(RoleEnum.ROLE_ADMINISTRADOR_PORTAL);
        if ("S".equals(rs.getString("ACESSAROS"))) roleEnums.add(RoleEnum.ROLE_OS);
        if ("S".equals(rs.getString("CAMPANHA"))) roleEnums.add(RoleEnum.ROLE_CAMPANHAS);
        if ("S".equals(rs.getString("FAQ"))) roleEnums.add(RoleEnum.ROLE_FAQ);
        if ("S".equals(rs.getString("CADASTRO"))) roleEnums.add(RoleEnum.ROLE_MEUS_DADOS);
        if ("S".equals(rs.getString("FICHATEC"))) roleEnums.add(RoleEnum.ROLE_FICHA_TECNICA);
        if ("S".equals(rs.getString("NOVOPED"))) roleEnums.add(RoleEnum.ROLE_NOVO_PEDIDO);
        if ("S".equals(rs.getString("ORDERMSERVICO"))) roleEnums.add(RoleEnum.ROLE_ORDEM_SERVICO);
        if ("S".equals(rs.getString("CTRLACESSO"))) roleEnums.add(RoleEnum.ROLE_CONTROLE_ACESSO);
        if ("S".equals(rs.getString("RELATORIOS"))) roleEnums.add(RoleEnum.ROLE_RELATORIOS);
        if ("S".equals(rs.getString("EDITPED"))) roleEnums.add(RoleEnum.ROLE_EDITAR_PEDIDOS);
        if ("S".equals(rs.getString("REFPED"))) roleEnums.add(RoleEnum.ROLE_REFAZER_PEDIDOS);

        // Any exception from PedidoHelper is printed and swallowed, so a failing check only leaves
        // out ROLE_LIBERACAO_PEDIDOS and the flag roles are still returned.
        try {
            // BigDecimal.ONE goes first, then the three codes as given; each code is null if its
            // column was null.
            if (PedidoHelper.usaLiberacaoPedidosConfigAndParceiro(BigDecimal.ONE, codContato, codUsu, codParceiro)) {
                roleEnums.add(RoleEnum.ROLE_LIBERACAO_PEDIDOS);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return roleEnums;
    }

    /**
     * Three independent strings; nothing here checks that nova matches confirmacao or differs from
     * senha.
     */
    public static class AlterarSenha {
        private String senha, nova, confirmacao;

        public String getConfirmacao() {
            return confirmacao;
        }

        public void setConfirmacao(String confirmacao) {
            this.confirmacao = confirmacao;
        }

        public String getNova() {
            return nova;
        }

        public void setNova(String nova) {
            this.nova = nova;
        }

        public String getSenha() {
            return senha;
        }

        public void setSenha(String senha) {
            this.senha = senha;
        }
    }
}
