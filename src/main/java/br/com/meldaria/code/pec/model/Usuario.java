/*
 * Builds a portal login user from one ResultSet row. The constructor trims the text columns,
 * defaults ATIVO to N and QNTCONTATOS to 0, and creates the nested Contato for the partner. It
 * then attaches a RoleEnum list built from S flags in the same row. buildRoles also asks
 * PedidoHelper about order release using the contact and user codes, so the contato and codUsu
 * fields must be set before it runs. The expiry flag compares DTEXPSENHA with the current time
 * through TimeUtils. Contato is a plain holder for partner data plus that role list.
 */
package br.com.meldaria.code.pec.model;

import br.com.meldaria.code.pec.enums.RoleEnum;
import br.com.meldaria.code.pec.helper.PedidoHelper;

import com.meldaria.util.StringUtils;
import com.meldaria.util.TimeUtils;

import java.math.BigDecimal;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

public class Usuario {
	
	private BigDecimal codUsu;
	private BigDecimal codEmp;
	
	private String nome;
	private String email;
	private String senha;
	private String ativo;
	private Contato contato; 
	/**
	 * Contact count from QNTCONTATOS; 0 when the column is null.
	 */
	private Integer qntContatos;
	/**
	 * False unless a non-null DTEXPSENHA compares at or before the current time.
	 */
	private Boolean senhaExpirou; 
	
	public Usuario() {
		//Default construtor 
	}

	/**
	 * Reads the current row, so the cursor must already be on it; any missing column raises
	 * SQLException.
	 */
	public Usuario(ResultSet rs) throws SQLException {
		// The column is read twice; a null gives 0, otherwise intValue drops any fraction, so 2.7
		// gives 2.
		this.setQntContatos(rs.getBigDecimal("QNTCONTATOS") == null ? 0 : rs.getBigDecimal("QNTCONTATOS").intValue());
		this.setNome(rs.getString("NOME") != null ? rs.getString("NOME").trim() : null);
		this.setEmail(rs.getString("EMAIL") != null ? rs.getString("EMAIL").trim() : null);
		this.setSenha(rs.getString("SENHA") != null ? rs.getString("SENHA").trim() : null);
		// A null ATIVO becomes N, so ativo is never null after this constructor, while nome, email
		// and senha stay null when their columns are null.
		this.setAtivo(rs.getString("ATIVO") != null ? rs.getString("ATIVO").trim() : "N");
		this.setCodEmp(rs.getBigDecimal("CODEMP"));
		// codUsu is set here, before buildRoles runs, because the release lookup passes it.
		this.setCodUsu(rs.getBigDecimal("CODUSU"));
		Contato contato = new Contato(rs.getBigDecimal("CODPARC"), rs.getBigDecimal("CODCONTATO"),
				rs.getString("RAZAOSOCIAL"), rs.getString("NOMEPARC"), rs.getString("TELEFONE"), rs.getString("CNPJ"),
				rs.getString("EMAILPARC"));
		// The contato field is assigned before buildRoles reads contato.getCodContato and
		// getCodParc. With these lines swapped, the lookup would hit a null contato, and the catch
		// in buildRoles would swallow that error and silently drop the release role.
		this.setContato(contato);
		contato.setRoles(buildRoles(rs));
		this.setSenhaExpirou(false);
		Timestamp dataExpiracao = rs.getTimestamp("DTEXPSENHA");
		
		// A null expiry date leaves the flag false; otherwise a comparison result of 0 or less
		// marks the password expired.
		if(dataExpiracao != null && TimeUtils.compareOnlyDates(dataExpiracao, TimeUtils.getNow()) <= 0) {
			this.setSenhaExpirou(true);
		}
	}

	/**
	 * Maps each column holding exactly S to one RoleEnum, in the order of the checks below. Null
	 * or any other value grants nothing, so the list may be empty but is never null. Duplicates
	 * cannot arise, since each role is added by only one check.
	 */
	private List<RoleEnum> buildRoles(ResultSet rs) throws SQLException {
		List<RoleEnum> roleEnums = new ArrayList<RoleEnum>();
		if("S".equals(rs.getString("MOVFIN"))) {
			roleEnums.add(RoleEnum.ROLE_MOVIMENTACAO_FINANCEIRA);
		}
		if("S".equals(rs.getString("PEDIDOS"))) {
			roleEnums.add(RoleEnum.ROLE_PEDIDOS);
		}
		if("S".equals(rs.getString("NOTAFISCAL"))) {
			roleEnums.add(RoleEnum.ROLE_DOWNLOAD_NOTA);
		}
		if("S".equals(rs.getString("DETALHEPED"))) {
			roleEnums.add(RoleEnum.ROLE_DETALHEMENTO_PEDIDOS);
		}
		if("S".equals(rs.getString("BOLETO"))) {
			roleEnums.add(RoleEnum.ROLE_DOWNLOAD_BOLETO);
		}
		if("S".equals(rs.getString("ADMPORTAL"))) {
			roleEnums.add(RoleEnum.ROLE_ADMINISTRADOR_PORTAL);
		}
		if("S".equals(rs.getString("ACESSAROS"))) {
			roleEnums.add(RoleEnum.ROLE_OS);
		}
		if("S".equals(rs.getString("CAMPANHA"))) {
			roleEnums.add(RoleEnum.ROLE_CAMPANHAS);
		}
		if("S".equals(rs.getString("FAQ"))) {
			roleEnums.add(RoleEnum.ROLE_FAQ);
		}
		if("S".equals(rs.getString("CADASTRO"))) {
			roleEnums.add(RoleEnum.ROLE_MEUS_DADOS);
		}
		if("S".equals(rs.getString("FICHATEC"))) {
			roleEnums.add(RoleEnum.ROLE_FICHA_TECNICA);
		}
		if("S".equals(rs.getString("NOVOPED"))) {
			roleEnums.add(RoleEnum.ROLE_NOVO_PEDIDO);
		}
		if("S".equals(rs.getString("ORDERMSERVICO"))) {
			roleEnums.add(RoleEnum.ROLE_ORDEM_SERVICO);
		}
		if ("S".equals(rs.getString("CTRLACESSO"))) {
			roleEnums.add(RoleEnum.ROLE_CONTROLE_ACESSO);
		}
		if("S".equals(rs.getString("RELATORIOS"))) {
			roleEnums.add(RoleEnum.ROLE_RELATORIOS);
		}
		if("S".equals(rs.getString("EDITPED"))) {
			roleEnums.add(RoleEnum.ROLE_EDITAR_PEDIDOS);
		}
		if("S".equals(rs.getString("REFPED"))) {
			roleEnums.add(RoleEnum.ROLE_REFAZER_PEDIDOS);
		}
		// The release role comes from PedidoHelper rather than a column, with BigDecimal.ONE as
		// its first argument. Any exception there is printed and swallowed, so a failed lookup
		// only leaves out ROLE_LIBERACAO_PEDIDOS instead of aborting the user load.
		try {
		    if (PedidoHelper.usaLiberacaoPedidosConfigAndParceiro(BigDecimal.ONE, contato.getCodContato(), codUsu, contato.getCodParc()))
                roleEnums.add(RoleEnum.ROLE_LIBERACAO_PEDIDOS);
        } catch (Exception e) {
            e.printStackTrace();
        }

		return roleEnums;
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

	public String getAtivo() {
		return ativo;
	}

	public void setAtivo(String ativo) {
		this.ativo = ativo;
	}

	public BigDecimal getCodUsu() {
		return codUsu;
	}

	public void setCodUsu(BigDecimal codUsu) {
		this.codUsu = codUsu;
	}

	public BigDecimal getCodEmp() {
		return codEmp;
	}

	public void setCodEmp(BigDecimal codEmp) {
		this.codEmp = codEmp;
	}

	public Contato getContato() {
		return contato;
	}

	public void setContato(Contato contato) {
		this.contato = contato;
	}

	public Integer getQntContatos() {
		return qntContatos;
	}

	public void setQntContatos(Integer qntContatos) {
		this.qntContatos = qntContatos;
	}

	public Boolean getSenhaExpirou() {
		return senhaExpirou;
	}

	public void setSenhaExpirou(Boolean senhaExpirou) {
		this.senhaExpirou = senhaExpirou;
	}

	/**
	 * Partner contact data for the user, plus the RoleEnum list that Usuario attaches after
	 * construction; the full constructor leaves roles and nomeContato null.
	 */
	public static class Contato {
		private BigDecimal codParc;
		private String nomeParc;
		private String cnpj;
		private BigDecimal codContato;
		private String nomeContato;
		private String telefone;
		private String razaoSocial;
		private String email;
		private List<RoleEnum> roles;

		public Contato(BigDecimal codParc, BigDecimal codContato, String razaoSocial, String nomeParc, String telefone,
				String cnpj, String emailParc) {
			this.setCodParc(codParc);
			this.setCodContato(codContato);
			this.setRazaoSocial(razaoSocial);
			this.setNomeParc(nomeParc);
			// Only a non-empty telephone is passed to formataTelefone3 and stored; otherwise
			// telefone stays null.
			if(!StringUtils.isEmpty(telefone))
				this.setTelefone(StringUtils.formataTelefone3(telefone));
			this.setCnpj(cnpj);
			this.setEmailParc(emailParc);
		}

		public Contato() {
			//Default construtor
		}

		public BigDecimal getCodParc() {
			return codParc;
		}

		public void setCodParc(BigDecimal codParc) {
			this.codParc = codParc;
		}

		public String getNomeParc() {
			return nomeParc;
		}

		public void setNomeParc(String nomeParc) {
			this.nomeParc = nomeParc;
		}

		public String getCnpj() {
			return cnpj;
		}

		public void setCnpj(String cnpj) {
			this.cnpj = cnpj;
		}

		public List<RoleEnum> getRoles() {
			return roles;
		}

		public void setRoles(List<RoleEnum> roles) {
			this.roles = roles;
		}

		public BigDecimal getCodContato() {
			return codContato;
		}

		public void setCodContato(BigDecimal codContato) {
			this.codContato = codContato;
		}

		public String getTelefone() {
			return telefone;
		}

		public void setTelefone(String telefone) {
			this.telefone = telefone;
		}

		public String getRazaoSocial() {
			return razaoSocial;
		}

		public void setRazaoSocial(String razaoSocial) {
			this.razaoSocial = razaoSocial;
		}

		public String getEmail() {
			return email;
		}

		/**
		 * The setter is named setEmailParc while the getter is getEmail; both work on the same
		 * email field, which the Usuario constructor fills from EMAILPARC.
		 */
		public void setEmailParc(String email) {
			this.email = email;
		}

		public String getNomeContato() {
			return nomeContato;
		}

		public void setNomeContato(String nomeContato) {
			this.nomeContato = nomeContato;
		}

	}

}
