/*
 * Builds a MeusDados view for one user, partner and contact, and saves that person's edits to it.
 * The three codes passed to the constructor are the keys for every read and write that follows.
 * build fills the budget section from system preferences and the partner's margin.
 * atualizarMeusDados writes the contact's email and phone, the user's name and then the budget
 * margin, in that order. alterarSenha checks the current password against the stored BCrypt hash
 * before it stores a new hash.
 */
package br.com.meldaria.code.pec.helper;

import br.com.meldaria.code.pec.lancamentonota.OrcamentoRegras;
import br.com.meldaria.code.pec.model.MeusDados;
import br.com.meldaria.code.pec.telas.NovoPedidoConfiguracao;
import br.com.meldaria.code.pec.utils.BancoUtils;
import br.com.meldaria.code.pec.utils.PortalExceptions;
import br.com.meldaria.jape.core.JapeSession;
import br.com.meldaria.jape.vo.DynamicVO;

import com.meldaria.util.StringUtils;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

import org.mindrot.jbcrypt.BCrypt;

public class MeusDadosHelper 
{
	private BigDecimal codUsuario;
	private BigDecimal codParceiro;
	private BigDecimal codContato;
	private MeusDados meusDados;

	/**
	 * The codes are fixed here. codContato is used only together with codParceiro as the contact's
	 * composite key.
	 */
	public MeusDadosHelper(BigDecimal codUsuario, BigDecimal codParceiro, BigDecimal codContato) 
	{
		this.codUsuario = codUsuario;
		this.codParceiro = codParceiro;
		this.codContato = codContato;
		this.meusDados = new MeusDados();
	}
	
	public MeusDados build()
	{
		buildOrcamento();
		return meusDados;
	}
	
	private void buildOrcamento() 
	{
		MeusDados.Orcamento orcamento = new MeusDados.Orcamento();
		NovoPedidoConfiguracao novoPedidoConfiguracao = new NovoPedidoConfiguracao();
		NovoPedidoConfiguracao.OrcamentoConfiguracao orcamentoConfiguracao = novoPedidoConfiguracao.getOrcamento();
		// The section starts hidden. It is shown only when budgets are enabled in the system
		// preferences and the order configuration has a budget, and only then is the partner's
		// margin loaded.
		orcamento.setExibe(false);
		if(PreferenciasSistemaHelper.utilizaOrcamento() && orcamentoConfiguracao != null && orcamentoConfiguracao.getExisteOrcamento()){
			orcamento.setExibe(true);
			orcamento.setMargemContribuicao(OrcamentoRegras.getMargemContribuicaoParceiro(codParceiro));
		}
		meusDados.setOrcamento(orcamento);
	}

	/**
	 * A null budget writes nothing. Otherwise the margin goes into the partner's PECMARGEMORC
	 * field as given, even when it is null.
	 */
	public void atualizarOrcamento(MeusDados.Orcamento orcamento) throws Exception 
	{
		if(orcamento == null)
			return;

		Map<String, Object> campos = new HashMap<String, Object>();
		campos.put("PECMARGEMORC", orcamento.getMargemContribuicao());
		BancoUtils.atualizar("Parceiro", codParceiro, campos);
	}

	public void atualizarMeusDados(MeusDados meusDados) throws Exception 
	{
		// Both checks run before any write, so a missing user or an empty name leaves the database
		// unchanged.
		if(codUsuario == null) 
			throw new PortalExceptions("Informe um usuário ou contato para ser editado.");
		
		if(StringUtils.isEmpty(meusDados.getNome()))
			throw new PortalExceptions("Informe o nome do usuário!");
		
		// Without contact data, only the user name and the budget margin are written.
		if(meusDados.getContato() != null)
		{
			Map<String, Object> camposContato = new HashMap<String, Object>();
			camposContato.put("EMAIL", meusDados.getContato().getEmail());
			camposContato.put("TELEFONE", meusDados.getContato().getTelefone());
			
			BancoUtils.atualizar("Contato", new Object[]{codParceiro,codContato}, camposContato);
		}

		Map<String, Object> camposUsuario = new HashMap<String, Object>();
		camposUsuario.put("NOME", meusDados.getNome());
		BancoUtils.atualizar("PecUsuario", new Object[]{codUsuario}, camposUsuario);

		atualizarOrcamento(meusDados.getOrcamento());
	}

	public void alterarSenha(MeusDados.AlterarSenha alterarSenha) throws Exception
	{
		if(alterarSenha == null || StringUtils.isEmpty(alterarSenha.getSenha()))
			throw new PortalExceptions("Informe a senha atual!");

		if(alterarSenha == null || StringUtils.isEmpty(alterarSenha.getNova()))
			throw new PortalExceptions("Informe a nova senha!");

		if(StringUtils.isEmpty(alterarSenha.getConfirmacao()))
			throw new PortalExceptions("Informe a confirmação!");

		DynamicVO usuarioVO = (DynamicVO) BancoUtils.findEntityVO("PecUsuario", codUsuario);
		// Both values are trimmed before comparing, so "abc " and "abc" count as equal.
		if(alterarSenha.getNova().trim().compareTo(alterarSenha.getConfirmacao().trim()) != 0)
			throw new PortalExceptions("O confirmar senha dever ser igual a senha!");
		// The trimmed current password is checked against the stored BCrypt hash. The new hash is
		// written only if the check passes.
		if(!BCrypt.checkpw(alterarSenha.getSenha().trim(), usuarioVO.asString("SENHA")))
			throw new PortalExceptions("Senha atual inválida!");

		Map<String, Object> camposUsuario = new HashMap<String, Object>();
		// gensalt makes a new salt on each call, so saving the same password twice stores
		// different hashes.
		camposUsuario.put("SENHA", BCrypt.hashpw(alterarSenha.getNova().trim(), BCrypt.gensalt()));
		// The session property is set before the user update so that it is already in place when
		// the update runs.
		JapeSession.putProperty("TROCASENHASNKW", "N");
		BancoUtils.atualizar("PecUsuario", new Object[]{codUsuario}, camposUsuario);
	}
}
