/*
 * Lists the delivery addresses offered to a partner and contact when a new order is placed. A
 * system parameter and a partner flag decide whether contact rows or partner rows are taken, and a
 * pick-up entry may be appended. The identifiers come from the current PecAuth session or from the
 * second constructor. LimiteCreditoHelper reads the public identifiers and calls
 * findContatoEntrega back to price a credit balance for each contact address. listar,
 * incluirRetirarNoLocal and findContatoEntrega each open and close their own JapeSession.
 */
package br.com.meldaria.code.pec.adapter.skw.novopedido.helper;

import br.com.meldaria.code.pec.adapter.skw.novopedido.dto.EnderecoEntregaDTO;
import br.com.meldaria.code.pec.authentication.PecAuth;
import br.com.meldaria.code.pec.utils.BancoUtils;
import br.com.meldaria.jape.EntityFacade;
import br.com.meldaria.jape.core.JapeSession;
import br.com.meldaria.jape.dao.JdbcWrapper;
import br.com.meldaria.jape.sql.NativeSql;
import br.com.meldaria.jape.vo.DynamicVO;
import br.com.meldaria.jape.wrapper.JapeFactory;
import br.com.meldaria.jape.wrapper.JapeWrapper;
import br.com.meldaria.modelcore.util.EntityFacadeFactory;
import br.com.meldaria.modelcore.util.MGECoreParameter;

import com.meldaria.util.JdbcUtils;

import java.math.BigDecimal;
import java.sql.ResultSet;
import java.util.ArrayList;

public class EnderecoEntregaHelper {
	/**
	 * Public so LimiteCreditoHelper can copy these three identifiers, which key its PECENT lookups
	 * as well as the ones here.
	 */
	public BigDecimal codParceiro;
	public BigDecimal codContato;
	public BigDecimal codUsuario;
	DynamicVO parceiroVO;
	
	/**
	 * Takes user, partner and contact from the current PecAuth session. A failure is only printed
	 * and leaves later fields null; a null parceiroVO, for example, makes usaEnderecoContato
	 * answer false.
	 */
	public EnderecoEntregaHelper(){
		try {
			this.codUsuario=PecAuth.getCurrent().getIdUser();
			this.codParceiro=PecAuth.getCurrent().getIdPartner();
			this.codContato=PecAuth.getCurrent().getIdContact();
			this.parceiroVO = (DynamicVO) BancoUtils.findEntityVO("Parceiro", PecAuth.getCurrent().getIdPartner());
		}catch (Exception e){
			e.printStackTrace();
		}
	}
	
	public EnderecoEntregaHelper(DynamicVO parceiroVO, BigDecimal codUsuario, BigDecimal codParceiro, BigDecimal codContato) {
		this.codUsuario=codUsuario;
		this.codParceiro= codParceiro;
		this.codContato= codContato;
		this.parceiroVO = parceiroVO;
	}

	/**
	 * An exception anywhere is printed, and the addresses gathered so far are returned. The
	 * finally block still closes the JDBC session and then the JapeSession.
	 */
	public ArrayList<EnderecoEntregaDTO> listar(){
		JapeSession.SessionHandle hnd = null;
		NativeSql listaEnderecosSql =null;
		ResultSet listaEnderecosRs = null;
		JdbcWrapper jdbc = null;
		ArrayList<EnderecoEntregaDTO> enderecos = new ArrayList<EnderecoEntregaDTO>();

		try{
			hnd = JapeSession.open();
			EntityFacade dwfFacade = EntityFacadeFactory.getDWFFacade();
			jdbc = dwfFacade.getJdbcWrapper();
			jdbc.openSession();

			listaEnderecosSql = new NativeSql(jdbc, EnderecoEntregaHelper.class, "EnderecoEntregaHelper_queListar.sql");

			listaEnderecosSql.setNamedParameter("CODPARC", codParceiro);
			listaEnderecosSql.setNamedParameter("CODCTT", codContato);
			listaEnderecosRs = listaEnderecosSql.executeQuery();
			while (listaEnderecosRs.next()) {
				// Evaluated on every row. When true, only TIPO "C" rows are kept and each gets a
				// credit limit; otherwise only TIPO "P" rows are kept, with no limit set.
				if( usaEnderecoContato() ) {
					if( "C".equals(listaEnderecosRs.getString( "TIPO" ))) {
						EnderecoEntregaDTO endereco = new EnderecoEntregaDTO(listaEnderecosRs);
						endereco.setNomeContato(listaEnderecosRs.getString( "NOMECONTATO"));
						
						// A failed credit calculation is printed, and the address is still listed
						// with its limit unset. The calculation uses this helper's identifiers
						// plus the row's CODENT.
						try {
							LimiteCreditoHelper limiteDeCreditoHelper = new LimiteCreditoHelper(this, listaEnderecosRs.getBigDecimal("CODENT"));
							endereco.setLimiteCredito(limiteDeCreditoHelper.calcula());
						}catch (Exception e){
							e.printStackTrace();
						}
						enderecos.add(endereco);
					}
				}else {
					if( "P".equals(listaEnderecosRs.getString( "TIPO" ))) {
						EnderecoEntregaDTO endereco = new EnderecoEntregaDTO(listaEnderecosRs);
						endereco.setNomeContato(listaEnderecosRs.getString( "NOMECONTATO"));
						enderecos.add(endereco);

					}
				}
			}

			// Appended after all rows, so the pick-up entry is last. If building it throws, the
			// catch returns the list without it.
			if( this.incluirRetirarNoLocal() ) {
				enderecos.add(this.getEnderecoRetirarLocal());
			}
			
			JdbcUtils.closeResultSet(listaEnderecosRs);
		} catch (Exception e){
			e.printStackTrace();
			new ArrayList<EnderecoEntregaDTO>();
			return enderecos;
		}finally {
			JdbcWrapper.closeSession(jdbc);
			JapeSession.close(hnd);
		}
		return enderecos;
	}

	/**
	 * Método que verifica no parâmetro do sistema e no parceiro se os endereços de entrega serão levados do parceiro ou do contato
	 * @return true se for usar o endereço do contato
	 */
	public Boolean usaEnderecoContato() {
		try {
			
			// Both the system parameter and the partner's PECEND flag must be true. A null from
			// either fails on unboxing, and that or any other exception gives false.
			Boolean paramEnderecoEntregaContato = MGECoreParameter.getParameterAsBoolean("mge.com.usa.endereco.entrega.contato");			
			Boolean configEntregaContato = this.parceiroVO.asBoolean("PECEND");
			
			return paramEnderecoEntregaContato && configEntregaContato;
		} catch (Exception e) {
			return false;
		}

	}
	/**
	 * Reads RETIRARLOCAL from the PecConfiguracaoNovoPedido record with the highest CODNPD; any
	 * error is printed and gives false.
	 */
	public Boolean incluirRetirarNoLocal() throws Exception {
		JapeSession.SessionHandle hnd = null;

		try{
			hnd = JapeSession.open();

			JapeWrapper configNovoPedidoDAO = JapeFactory.dao("PecConfiguracaoNovoPedido");
			DynamicVO configNovoPedidoVO = configNovoPedidoDAO.findOne("CODNPD = (SELECT MAX(CODNPD) FROM PECNPD )");
			return configNovoPedidoVO.asBoolean("RETIRARLOCAL");

		} catch (Exception e){
			e.printStackTrace();
		}finally {
			JapeSession.close(hnd);
		}

		return false;
	}

	/**
	 * Método que retorna o contato de entrega
	 *
	 * @return código do contato de entrega, ou null se não encontrado
	 */
	public BigDecimal findContatoEntrega(BigDecimal codEntrega) {

		JapeSession.SessionHandle hnd = null;

		NativeSql enderecoSql = null;
		ResultSet enderecoRs = null;
		JdbcWrapper jdbc = null;

		try {
			hnd = JapeSession.open();

			EntityFacade dwfFacade = EntityFacadeFactory.getDWFFacade();
			jdbc = dwfFacade.getJdbcWrapper();
			jdbc.openSession();

			// All four keys must match, and only the first row's CODCTTENT is read.
			// LimiteCreditoHelper binds this value as CODCONTATO in its total queries.
			enderecoSql = new NativeSql(jdbc);
			enderecoSql.appendSql("SELECT CODCTTENT FROM PECENT WHERE " +
					"CODENT = :CODENT AND " +
					"CODPARC = :CODPARC AND " +
					"CODUSU = :CODUSU AND " +
					"CODCTT = :CODCTT");

			enderecoSql.setNamedParameter("CODUSU", codUsuario);
			enderecoSql.setNamedParameter("CODPARC", codParceiro);
			enderecoSql.setNamedParameter("CODCTT", codContato);
			enderecoSql.setNamedParameter("CODENT", codEntrega);

			enderecoRs = enderecoSql.executeQuery();
			if (enderecoRs.next()) {
				return enderecoRs.getBigDecimal("CODCTTENT");
			}

			JdbcUtils.closeResultSet(enderecoRs);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			JdbcWrapper.closeSession(jdbc);
			JapeSession.close(hnd);
		}

		return null;
	}
	
	/**
	 * Builds an entry whose code and CODENT are both -1 from the partner's own address fields,
	 * resolving street, city, district and region names by primary key. buildEnderecoEntrega is
	 * not run, so the description keeps the fixed text. The region's NOMEREG fills the UF name,
	 * and NOMEPARC fills the contact name. A failed lookup throws back to listar.
	 */
	private EnderecoEntregaDTO getEnderecoRetirarLocal() throws Exception{
		
		EnderecoEntregaDTO enderecoParceiro = new EnderecoEntregaDTO();
		enderecoParceiro.setCodEnderecoEntrega(BigDecimal.valueOf(-1));
		enderecoParceiro.setDescricaoEnderecoEntrega("RETIRAR NO LOCAL");
		enderecoParceiro.setCodEndereco(this.parceiroVO.asBigDecimal("CODEND"));
		enderecoParceiro.setNomeEndereco(JapeFactory.dao("Endereco").findByPK(new Object[]{enderecoParceiro.getCodEndereco()}).asString("NOMEEND"));
		enderecoParceiro.setCodCidade(this.parceiroVO.asBigDecimal("CODCID"));
		enderecoParceiro.setNomeCidade(JapeFactory.dao("Cidade").findByPK(new Object[]{enderecoParceiro.getCodCidade()}).asString("NOMECID"));
		enderecoParceiro.setCodBairro(this.parceiroVO.asBigDecimal("CODBAI"));
		enderecoParceiro.setNomeBairro(JapeFactory.dao("Bairro").findByPK(new Object[]{enderecoParceiro.getCodBairro()}).asString("NOMEBAI"));
		enderecoParceiro.setNumero(this.parceiroVO.asString("NUMEND"));
		enderecoParceiro.setCep(this.parceiroVO.asString("CEP"));
		enderecoParceiro.setComplemento(this.parceiroVO.asString("COMPLEMENTO"));
		enderecoParceiro.setCodUf(this.parceiroVO.asBigDecimal("CODREG"));
		enderecoParceiro.setUf(JapeFactory.dao("Regiao").findByPK(new Object[]{enderecoParceiro.getCodUf()}).asString("NOMEREG"));
		enderecoParceiro.setNomeContato(this.parceiroVO.asString("NOMEPARC"));
		enderecoParceiro.setLimiteCredito(null);
		enderecoParceiro.setCodEnt(BigDecimal.valueOf(-1));

		
		return enderecoParceiro;
	}
	
}
