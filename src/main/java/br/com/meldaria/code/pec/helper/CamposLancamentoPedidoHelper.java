/*
 * Serves the new-order form. It loads the fields configured for origin NOVO_PEDIDO under
 * configuration code 1, reads typed values from the key/value pairs the form submits, and lists
 * the selectable options for a field backed by another entity. Constructing an instance queries
 * the database at once through mapCampos and keeps the result keyed by field name. The partner,
 * contact and user codes given to the constructor are later substituted into option filters by
 * opcoes. listar and listarCampos are static and report errors only by printing them, returning an
 * empty list instead.
 */
package br.com.meldaria.code.pec.helper;

import br.com.meldaria.code.pec.model.CamposLancamentoPedido;
import br.com.meldaria.code.pec.model.KeyValueObject;
import br.com.meldaria.code.pec.utils.BancoUtils;
import br.com.meldaria.jape.EntityFacade;
import br.com.meldaria.jape.core.JapeSession;
import br.com.meldaria.jape.dao.JdbcWrapper;
import br.com.meldaria.jape.vo.DynamicVO;
import br.com.meldaria.jape.wrapper.JapeFactory;
import br.com.meldaria.modelcore.metadata.DataDictionaryUtils;
import br.com.meldaria.modelcore.util.CRUDUtils;
import br.com.meldaria.modelcore.util.EntityFacadeFactory;

import com.meldaria.util.StringUtils;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Classe helper para as consultas do lançamento de pedido
 */
public class CamposLancamentoPedidoHelper {
	
	/**
	 * Código do parceiro
	 */
	private BigDecimal codParceiro;
	
	/**
	 * Código do contato
	 */
	private BigDecimal codContato;
	
	/**
	 * Código do Usuário
	 */
	private BigDecimal codUsu;
	
	/**
	 * Mapas dos campos configurados
	 */
	private Map<String, DynamicVO> mapCamposLancamentoPedido;
	
	/**
	 * Construtor da helper
	 * @param codParceiro
	 * @param codContato
	 * @param codUsu
	 */
	public CamposLancamentoPedidoHelper(BigDecimal codParceiro, BigDecimal codContato, BigDecimal codUsu) {
		// These are stored before mapCampos runs. opcoes later calls intValue on all three, so
		// they must be non-null there, and any fractional part is dropped.
		this.codParceiro = codParceiro;
		this.codContato = codContato;
		this.codUsu = codUsu;
		mapCampos();
	}
	
	/**
	 * @return mapCamposLancamentoPedido
	 */
	public Map<String, DynamicVO> getMapCamposLancamentoPedido() {
		return mapCamposLancamentoPedido;
	}
	
	/**
	 * Busca o valor de um campo
	 * @param nomeCampo
	 * @param listaCampos
	 * @return BigDecimal com o valor do campo correspondente
	 */
	public BigDecimal getValorCampoAsBigDecimal(String nomeCampo, List<KeyValueObject> listaCampos) {		
		// Returns null when nothing can be resolved: no submitted list, no configured fields, or a
		// name that is not configured for the form.
		if(listaCampos == null || mapCamposLancamentoPedido == null || mapCamposLancamentoPedido.isEmpty()) {
			return null;
		}
		
		if(!mapCamposLancamentoPedido.containsKey(nomeCampo)) {
			return null;
		}
		
		// The first submitted pair whose key equals the name and whose value is non-null wins. Its
		// raw value is converted by BancoUtils using TIPCAMPO from the related Campo record, and
		// the cast requires that type to yield a BigDecimal.
		for (KeyValueObject campo : listaCampos) {			
			DynamicVO campoVO = mapCamposLancamentoPedido.get(campo.getKey());				
			if (nomeCampo.equals(campo.getKey()) && campo.getValue() != null && campoVO != null) {
				 DynamicVO campoSkwVO = campoVO.asDymamicVO("Campo");
				 return (BigDecimal) BancoUtils.buildValueByType(campo.getValue(), campoSkwVO.asString("TIPCAMPO"));
			}				
		}	
		return null;
	}
	
	/**
	 * Busca o valor de um campo
	 * @param nomeCampo
	 * @param listaCampos
	 * @return String com o valor do campo correspondente
	 */
	public String getValorCampoAsString(String nomeCampo, List<KeyValueObject> listaCampos) {			
		// Unlike the numeric variant, this returns an empty string for a missing list, for no
		// configured fields or for no matching pair, but null when the name is not a configured
		// field.
		if(listaCampos == null || mapCamposLancamentoPedido == null || mapCamposLancamentoPedido.isEmpty()) {
			return "";
		}
		
		if(!mapCamposLancamentoPedido.containsKey(nomeCampo)) {
			return null;
		}
		
		for (KeyValueObject campo : listaCampos) {			
			DynamicVO campoVO = mapCamposLancamentoPedido.get(campo.getKey());				
			if (nomeCampo.equals(campo.getKey()) && campo.getValue() != null && campoVO != null) {
				 DynamicVO campoSkwVO = campoVO.asDymamicVO("Campo");
				 return (String) BancoUtils.buildValueByType(campo.getValue(), campoSkwVO.asString("TIPCAMPO"));
			}				
		}	
		
		return "";
	}

	/**
	 * Lista todos os campos configurados do lançamento do pedido
	 * @return lista de campos
	 */
	public static ArrayList<CamposLancamentoPedido> listar() {
		ArrayList<CamposLancamentoPedido> camposLancamentoPedido = new ArrayList<CamposLancamentoPedido>();
		try {			
			// listarCampos already catches its own errors, so this catch only sees failures while
			// wrapping each record in CamposLancamentoPedido. Whatever was added before such a
			// failure is still returned.
			Collection<DynamicVO> camposLancamentoPedidoVO = listarCampos();
				for (DynamicVO campoCabecalhoOsVO : camposLancamentoPedidoVO) {
					camposLancamentoPedido.add(new CamposLancamentoPedido(campoCabecalhoOsVO));
				}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return camposLancamentoPedido;
	}
		
	/**
	 * Lista as opções de um campo dinamicamente
	 * @param entidade
	 * @param campo
	 * @return
	 * @throws Exception
	 */
	public ArrayList<KeyValueObject> opcoes(String entidade, String campo) throws Exception {
		JapeSession.SessionHandle hnd = null;
		JdbcWrapper jdbcWrapper = null;
		ArrayList<KeyValueObject> camposOs = new ArrayList<KeyValueObject>();

		try {
			hnd = JapeSession.open();
			EntityFacade dwfFacade = EntityFacadeFactory.getDWFFacade();
			jdbcWrapper = dwfFacade.getJdbcWrapper();
			jdbcWrapper.openSession();
			// The option definition is looked up under configuration code 1 by both the foreign
			// entity name and the field name. Its ENTIDADEESTRANG then names the entity whose rows
			// become the options.
			DynamicVO opcoesCampoVO = (DynamicVO) JapeFactory.dao("PecCamposFormularioPedido")
					.findOne("CODCFG = ? AND ENTIDADEESTRANG = ? AND NOMECAMPO = ?", 
							new Object[] {BigDecimal.ONE, entidade, campo});
			String entityName = opcoesCampoVO.asString("ENTIDADEESTRANG");		
			DataDictionaryUtils.InstanceInformationMetadata im = DataDictionaryUtils.getInstanceMetadata(entityName, "PT_BR", null, BigDecimal.ZERO);	
			// Without a stored expression the filter matches all rows. The placeholders ${CODCTT},
			// ${CODUSU} and ${CODPARC} are replaced as plain text, so a stored filter CODPARC =
			// ${CODPARC} with partner 15 becomes CODPARC = 15.
			String filtro = opcoesCampoVO.asString("EXPRESSAOTABESTRANG") != null ? opcoesCampoVO.asString("EXPRESSAOTABESTRANG") : " 1 = 1 ";
			filtro = filtro.replace("${CODCTT}", String.valueOf(codContato.intValue()));
			filtro = filtro.replace("${CODUSU}", String.valueOf(codUsu.intValue()));
			filtro = filtro.replace("${CODPARC}", String.valueOf(codParceiro.intValue()));
			
			CRUDUtils.Criteria finalCriteria = new CRUDUtils.Criteria();
			finalCriteria.appendExpression(filtro);
			
			
			Collection<DynamicVO> entityDadosVO = JapeFactory.dao(entityName).find(finalCriteria.getExpression());
			
			for (DynamicVO entityDadoVO : entityDadosVO) {
				KeyValueObject keyObject = new KeyValueObject();
				StringBuilder key = new StringBuilder();	
				// The option key joins the entity's primary key values with a hyphen in metadata
				// order, so values 1 and 50 give 1-50. A single-column key yields just its value.
				for(String pk : im.pk) {
					if(key.length() > 0) {
						key.append("-");
					}
					key.append(entityDadoVO.getProperty(pk));
				}
				keyObject.setKey(key.toString());									
				// The label is the value of the entity's presentation field, or an empty string
				// when the metadata defines none.
				keyObject.setValue(StringUtils.getEmptyAsNull(im.presentationField) == null ? "" 
						: entityDadoVO.getProperty(im.presentationField));
				camposOs.add(keyObject);
				
			}

		} finally {
			JdbcWrapper.closeSession(jdbcWrapper);
			JapeSession.close(hnd);
		}
		return camposOs;
	}
	
	/**
	 * Busca a lista de campos configurados para o novo pedido
	 * @return camposLancamentoPedidoVO
	 */
	public static Collection<DynamicVO> listarCampos() {
		JapeSession.SessionHandle hnd = null;
		Collection<DynamicVO> camposLancamentoPedidoVO;
		JdbcWrapper jdbcWrapper = null;
		try {
			hnd = JapeSession.open();
			EntityFacade dwfFacade = EntityFacadeFactory.getDWFFacade();
			jdbcWrapper = dwfFacade.getJdbcWrapper();
			jdbcWrapper.openSession();
			camposLancamentoPedidoVO = (Collection<DynamicVO>) JapeFactory.dao("PecCamposFormularioPedido").
					find("CODCFG = ? AND ORIGEM = 'NOVO_PEDIDO' ", new Object [] {BigDecimal.ONE});
			camposLancamentoPedidoVO = camposLancamentoPedidoVO == null ? new ArrayList<DynamicVO>() : camposLancamentoPedidoVO;
			return camposLancamentoPedidoVO;
		} catch (Exception e) {
			// On failure the stack trace is printed and the empty list after finally is returned,
			// so callers never get null.
			e.printStackTrace();
		} finally {
			JdbcWrapper.closeSession(jdbcWrapper);
			JapeSession.close(hnd);
		}
		return new ArrayList<DynamicVO>();
	}
	
	
	/**
	 * Transforma em mapa os campos configurados do lançamento do pedido
	 * @return mapCamposLancamentoPedido
	 */
	private Map<String, DynamicVO> mapCampos () {
		// Instanciando o map
		mapCamposLancamentoPedido = new HashMap<String, DynamicVO>();

		// Buscando os campos configurados do lançamento do pedido
		Collection<DynamicVO> camposLancamentoPedidoVO = listarCampos();
		
		for (DynamicVO campoCabecalhoOsVO : camposLancamentoPedidoVO) {
			// Keyed by NOMECAMPO. If two records share a name, the later one in the query result
			// replaces the earlier one.
			mapCamposLancamentoPedido.put(campoCabecalhoOsVO.asString("NOMECAMPO"), campoCabecalhoOsVO);
		}
		
		return mapCamposLancamentoPedido;
	}
}
