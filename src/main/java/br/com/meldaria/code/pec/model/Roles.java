/*
 * Holds one String per portal feature, each reached through its own getter and setter pair. There
 * is no constructor logic, validation or derived value, so every field starts null and keeps
 * whatever text a caller sets. The field names keep an underscore after role, and the accessors
 * repeat that spelling, so JavaBeans-style property names come out as role_pedidos and the like
 * rather than camel case. Unlike Usuario.Contato, which keeps a list of RoleEnum values, this
 * class keeps free text per feature.
 */
package br.com.meldaria.code.pec.model;

public class Roles {
	/**
	 * Nothing restricts these values to flags such as S or N, and nothing fills in a default for
	 * them.
	 */
	private String role_pedidos;
	private String role_financeiro;
	private String role_boleto;
	private String role_notaFiscal;
	private String role_detalhamentoPedido;
	private String role_admPortal;
	private String role_ordemServico;
	private String role_liberacaoPedidos;
	private String role_controleAcesso;
	private String role_relatorios;
	private String role_campanhas;
	private String role_faq;
	private String role_meusDados;
	private String role_fichaTecnica;
	private String role_novoPedido;
	private String role_editarPedidos;
	private String role_refazerPedidos;

	/**
	 * Accessors follow the getRole_x and setRole_x pattern with the field name spelled exactly,
	 * which JavaBeans property lookup depends on; renaming one side alone changes the property
	 * name.
	 */
	public String getRole_campanhas() {
		return role_campanhas;
	}

	public void setRole_campanhas(String role_campanhas) {
		this.role_campanhas = role_campanhas;
	}

	public String getRole_faq() {
		return role_faq;
	}

	public void setRole_faq(String role_faq) {
		this.role_faq = role_faq;
	}

	public String getRole_meusDados() {
		return role_meusDados;
	}

	public void setRole_meusDados(String role_meusDados) {
		this.role_meusDados = role_meusDados;
	}

	public String getRole_fichaTecnica() {
		return role_fichaTecnica;
	}

	public void setRole_fichaTecnica(String role_fichaTecnica) {
		this.role_fichaTecnica = role_fichaTecnica;
	}

	public String getRole_novoPedido() {
		return role_novoPedido;
	}

	public void setRole_novoPedido(String role_novoPedido) {
		this.role_novoPedido = role_novoPedido;
	}

	public String getRole_financeiro() {
		return role_financeiro;
	}

	public void setRole_financeiro(String role_financeiro) {
		this.role_financeiro = role_financeiro;
	}


	public String getRole_boleto() {
		return role_boleto;
	}

	public void setRole_boleto(String role_boleto) {
		this.role_boleto = role_boleto;
	}

	public String getRole_notaFiscal() {
		return role_notaFiscal;
	}

	public void setRole_notaFiscal(String role_notaFiscal) {
		this.role_notaFiscal = role_notaFiscal;
	}

	public String getRole_pedidos() {
		return role_pedidos;
	}

	public void setRole_pedidos(String role_pedidos) {
		this.role_pedidos = role_pedidos;
	}

	public String getRole_detalhamentoPedido() {
		return role_detalhamentoPedido;
	}

	public void setRole_detalhamentoPedido(String role_detalhamentoPedido) {
		this.role_detalhamentoPedido = role_detalhamentoPedido;
	}

	public String getRole_admPortal() {
		return role_admPortal;
	}

	public void setRole_admPortal(String role_admPortal) {
		this.role_admPortal = role_admPortal;
	}

	public String getRole_ordemServico() {
		return role_ordemServico;
	}

	public void setRole_ordemServico(String role_ordemServico) {
		this.role_ordemServico = role_ordemServico;
	}

	public String getRole_liberacaoPedidos() {
		return role_liberacaoPedidos;
	}

	/**
	 * The parameter name differs in case from the field, but the assignment still targets
	 * role_liberacaoPedidos.
	 */
	public void setRole_liberacaoPedidos(String role_LiberacaoPedidos) {
		this.role_liberacaoPedidos = role_LiberacaoPedidos;
	}

	public String getRole_controleAcesso() {
		return role_controleAcesso;
	}

	public void setRole_controleAcesso(String role_controleAcesso) {
		this.role_controleAcesso = role_controleAcesso;
	}

	public String getRole_relatorios() {
		return role_relatorios;
	}

	public void setRole_relatorios(String role_relatorios) {
		this.role_relatorios = role_relatorios;
	}

	public String getRole_editarPedidos() {
		return role_editarPedidos;
	}

	public void setRole_editarPedidos(String role_editarPedidos) {
		this.role_editarPedidos = role_editarPedidos;
	}

	public String getRole_refazerPedidos() {
		return role_refazerPedidos;
	}

	public void setRole_refazerPedidos(String role_refazerPedidos) {
		this.role_refazerPedidos = role_refazerPedidos;
	}
}
