/*
 * Turns the current row of a delivery-address query into an EnderecoEntrega and then builds a
 * one-line description from the fields it just filled; the empty constructor leaves every field
 * unset so callers can fill it by hand.
 */
package br.com.meldaria.code.pec.adapter.skw.novopedido.dto;

import br.com.meldaria.code.pec.application.novopedido.model.EnderecoEntrega;

import com.meldaria.util.StringUtils;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Classe que reflete um endereço de entrega na forma de um DTO.
 *
 */
public class EnderecoEntregaDTO extends EnderecoEntrega {
	
	public EnderecoEntregaDTO() {}

	/**
	 * Reads the row the cursor already points at and never advances it, so the caller drives
	 * next(). Every listed column must exist in the query or JDBC throws SQLException. The
	 * description is built last because it reads the fields set above.
	 */
	public EnderecoEntregaDTO(ResultSet rs) throws SQLException {
		this.setCodEnderecoEntrega(rs.getBigDecimal("CODIGO"));
		this.setCodCidade(rs.getBigDecimal("CODCID"));
		this.setNomeCidade(rs.getString( "NOMECID"));
		this.setCodBairro(rs.getBigDecimal("CODBAI"));
		this.setNomeBairro(rs.getString( "NOMEBAI"));
		this.setCodEndereco(rs.getBigDecimal("CODEND"));
		this.setNomeEndereco(rs.getString( "NOMEEND"));
		this.setNumero(rs.getString( "NUMEND"));
		this.setCep(rs.getString( "CEP"));
		this.setComplemento(rs.getString( "COMPLEMENTO"));
		this.setCodUf(rs.getBigDecimal("CODUF"));
		this.setUf(rs.getString( "UF"));
		this.setCodEnt(rs.getBigDecimal("CODENT"));
		this.buildEnderecoEntrega();
	}
	
	/**
	 * Example: street Rua A, number 10, no complement, district Centro, city Cidade, UF SP and CEP
	 * 12345 give "Rua A, 10  Centro Cidade - SP 12345". The empty complement adds one space, so
	 * two spaces come before the district.
	 */
	private void buildEnderecoEntrega() {
        StringBuilder endereco = new StringBuilder();
        endereco.append(this.getNomeEndereco())
                    .append(", ")
                    .append(StringUtils.isEmpty(this.getNumero()) ? "" : this.getNumero())
                    .append(" ")
                    .append(StringUtils.isEmpty(this.getComplemento()) ? " " :  this.getComplemento() + " ")
                    .append(this.getNomeBairro())
                    .append(" ")
                    .append(this.getNomeCidade())
                    .append(" - ")
                    .append(this.getUf())
                    .append(" ")
                    .append(StringUtils.isEmpty(this.getCep()) ? "" : this.getCep());
        
        this.setDescricaoEnderecoEntrega( endereco.toString() );
	}
}
