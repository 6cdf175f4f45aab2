/*
 * Builds one delivery-address entry from a JDBC row, together with a contact name and credit-limit
 * values, and precomputes two display strings from them. The ResultSet constructor copies each
 * column through the setters and only then calls buildEnderecoEntrega, which joins the stored
 * fields into descricaoEnderecoEntrega and limiteCreditoPorContato. The derived strings are not
 * rebuilt when a setter later changes a source field.
 */
package br.com.meldaria.code.pec.model;

import com.meldaria.util.StringUtils;

import java.math.BigDecimal;
import java.sql.ResultSet;
import java.sql.SQLException;

public class EnderecosContatosLimiteCredito {
    private BigDecimal codEnderecoEntrega;
    /**
     * Derived text, set by buildEnderecoEntrega from the address parts rather than read from the
     * row.
     */
    private String descricaoEnderecoEntrega;

    private BigDecimal codCidade;
    private String nomeCidade;
    private BigDecimal codBairro;
    private String nomeBairro;
    private BigDecimal codEndereco;
    private String nomeEndereco;
    private String numero;
    private String cep;
    private String complemento;
    private BigDecimal codUf;
    private String uf;

	private BigDecimal limiteCredito;
	/**
	 * Read with getBigDecimal, so it reaches limiteCreditoPorContato as the BigDecimal's toString
	 * text.
	 */
	private BigDecimal dtLimiteCredito;
	private String nomeContato;
	private String limiteCreditoPorContato;

    public EnderecosContatosLimiteCredito() {
    }

    /**
     * Reads the row the cursor is already on, and the CODIGO column becomes the delivery-address
     * code. Every listed label must exist in the query or the driver throws SQLException.
     * buildEnderecoEntrega runs last because it reads the fields set above; called earlier, it
     * would join nulls.
     */
    public EnderecosContatosLimiteCredito(ResultSet rs) throws SQLException {
    	this.setCodEnderecoEntrega(rs.getBigDecimal("CODIGO"));
        this.setCodCidade(rs.getBigDecimal("CODCID"));
        this.setNomeCidade(rs.getString("NOMECID"));
        this.setCodBairro(rs.getBigDecimal("CODBAI"));
        this.setNomeBairro(rs.getString("NOMEBAI"));
        this.setCodEndereco(rs.getBigDecimal("CODEND"));
        this.setNomeEndereco(rs.getString("NOMEEND"));
        this.setNumero(rs.getString("NUMEND"));
        this.setCep(rs.getString("CEP"));
        this.setComplemento(rs.getString("COMPLEMENTO"));
        this.setCodUf(rs.getBigDecimal("CODUF"));
        this.setUf(rs.getString("UF"));

        this.setNomeContato(rs.getString("NOMECONTATO"));
        this.setDtLimiteCredito(rs.getBigDecimal("DTLIMTCREDITO"));
        this.setLimiteCredito(rs.getBigDecimal("LIMITECREDITO"));
        this.buildEnderecoEntrega();

        
    }

    /**
     * Called only from the ResultSet constructor. It derives both display strings from the fields
     * already set and overwrites any earlier values. StringBuilder.append writes a null part as
     * the text null instead of skipping it.
     */
    private void buildEnderecoEntrega() {
        StringBuilder endereco = new StringBuilder();
        // Example with street E, number N, district B, city C, state U and postcode P. With an
        // empty complemento it gives E, N  B C - U P, with two spaces after N: one comes from the
        // separator and one is the single space chosen for the empty complemento. With complemento
        // X it gives E, N X B C - U P.
        endereco.append(this.getNomeEndereco())
                .append(", ")
                .append(this.getNumero())
                .append(" ")
                .append(StringUtils.isEmpty(this.getComplemento()) ? " " : this.getComplemento() + " ")
                .append(this.getNomeBairro())
                .append(" ")
                .append(this.getNomeCidade())
                .append(" - ")
                .append(this.getUf())
                .append(" ")
                .append(this.getCep());
        this.setDescricaoEnderecoEntrega(endereco.toString());
        
        // Each of name, limit and the DTLIMTCREDITO value is followed by a comma and a space, so
        // the text ends with a trailing comma and space. Contact A, limit 500 and value 7 give A,
        // 500, 7, with that trailing separator.
        StringBuilder enderecoLimiteCredito = new StringBuilder();
        enderecoLimiteCredito.append(this.getNomeContato())
        .append(", ")
        .append(this.getLimiteCredito())
        .append(", ")
        .append(this.getDtLimiteCredito())
        .append(", ");
        
        
        this.setLimiteCreditoPorContato(enderecoLimiteCredito.toString());
    }

    public BigDecimal getCodCidade() {
        return codCidade;
    }

    public void setCodCidade(BigDecimal codCidade) {
        this.codCidade = codCidade;
    }

    public String getNomeCidade() {
        return nomeCidade;
    }

    public void setNomeCidade(String nomeCidade) {
        this.nomeCidade = nomeCidade;
    }

    public BigDecimal getCodBairro() {
        return codBairro;
    }

    public void setCodBairro(BigDecimal codBairro) {
        this.codBairro = codBairro;
    }

    public String getNomeBairro() {
        return nomeBairro;
    }

    public void setNomeBairro(String nomeBairro) {
        this.nomeBairro = nomeBairro;
    }

    public BigDecimal getCodEndereco() {
        return codEndereco;
    }

    public void setCodEndereco(BigDecimal codEndereco) {
        this.codEndereco = codEndereco;
    }

    public String getNomeEndereco() {
        return nomeEndereco;
    }

    public void setNomeEndereco(String nomeEndereco) {
        this.nomeEndereco = nomeEndereco;
    }

    public String getNumero() {
        return numero;
    }

    public void setNumero(String numero) {
        this.numero = numero;
    }

    public String getCep() {
        return cep;
    }

    public void setCep(String cep) {
        this.cep = cep;
    }

    public String getComplemento() {
        return complemento;
    }

    public void setComplemento(String complemento) {
        this.complemento = complemento;
    }

    public BigDecimal getCodUf() {
        return codUf;
    }

    public void setCodUf(BigDecimal codUf) {
        this.codUf = codUf;
    }

    public String getUf() {
        return uf;
    }

    public void setUf(String uf) {
        this.uf = uf;
    }

	public String getDescricaoEnderecoEntrega() {
		return descricaoEnderecoEntrega;
	}

	public void setDescricaoEnderecoEntrega(String descricaoEnderecoEntrega) {
		this.descricaoEnderecoEntrega = descricaoEnderecoEntrega;
	}

	public BigDecimal getCodEnderecoEntrega() {
		return codEnderecoEntrega;
	}

	public void setCodEnderecoEntrega(BigDecimal codEnderecoEntrega) {
		this.codEnderecoEntrega = codEnderecoEntrega;
	}

	public BigDecimal getLimiteCredito() {
		return limiteCredito;
	}

	public void setLimiteCredito(BigDecimal limiteCredito) {
		this.limiteCredito = limiteCredito;
	}

	public BigDecimal getDtLimiteCredito() {
		return dtLimiteCredito;
	}

	public void setDtLimiteCredito(BigDecimal dtLimiteCredito) {
		this.dtLimiteCredito = dtLimiteCredito;
	}

	public String getNomeContato() {
		return nomeContato;
	}

	public void setNomeContato(String nomeContato) {
		this.nomeContato = nomeContato;
	}

	public String getLimiteCreditoPorContato() {
		return limiteCreditoPorContato;
	}

	public void setLimiteCreditoPorContato(String limiteCreditoPorContato) {
		this.limiteCreditoPorContato = limiteCreditoPorContato;
	}
	

}
