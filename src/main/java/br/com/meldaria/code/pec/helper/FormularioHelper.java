package br.com.meldaria.code.pec.helper;

import br.com.meldaria.code.pec.model.KeyValueObject;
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

public class FormularioHelper {

	/**
	 * Método que executa as regras de negócio para a busca da formulário pela
	 * configuração.
	 *
	 * @param codConfiguracao Instância do {@link BigDecimal}
	 * @param instancia       Instância do {@link String}
	 * @param origem          Instância do {@link String}
	 * @return Instância do {@link Collection} de {@link DynamicVO}
	 */
	public static Collection<DynamicVO> getFormulario (BigDecimal codConfiguracao, String instancia, String origem) {

		JapeSession.SessionHandle hnd = null;
		JdbcWrapper jdbcWrapper = null;

		try {
			hnd = JapeSession.open();
			EntityFacade dwfFacade = EntityFacadeFactory.getDWFFacade();
			jdbcWrapper = dwfFacade.getJdbcWrapper();
			jdbcWrapper.openSession();
			
			// Rows are filtered by configuration code and origin; the entity name in instancia
			// selects which table is read.
			Collection<DynamicVO> camposFormularioVO = JapeFactory.dao(instancia).find("CODCFG = ?  AND ORIGEM = ? ", 
					new Object[] { codConfiguracao, origem });
			// A null result from find is turned into an empty list, so callers never need a null
			// check on the success path.
			camposFormularioVO = camposFormularioVO == null ? new ArrayList<DynamicVO>() : camposFormularioVO;

			return camposFormularioVO;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			JdbcWrapper.closeSession(jdbcWrapper);
			JapeSession.close(hnd);
		}
		// Reached only after an exception was caught and printed; failures look the same to the
		// caller as a configuration with no fields.
		return new ArrayList<DynamicVO>();
	}

	/**
	 * Método que executa as regras de negócio para a busca de todas as opções.
	 *
	 * @param instancia       Instância do {@link String}
	 * @param origem          Instância do {@link String}
	 * @param codConfiguracao Instância do {@link BigDecimal}
	 * @param entidade        Instância do {@link String}
	 * @param campo           Instância do {@link String}
	 * @param codUsuario      Instância do {@link BigDecimal}
	 * @param codParceiro     Instância do {@link BigDecimal}
	 * @param codContato      Instância do {@link BigDecimal}
	 * @return Instância do {@link ArrayList<KeyValueObject>}
	 */
	public static ArrayList<KeyValueObject> getOpcoes (String instancia, String origem, BigDecimal codConfiguracao, String entidade,
			String campo, BigDecimal codUsuario, BigDecimal codParceiro, BigDecimal codContato) {
		JapeSession.SessionHandle hnd = null;
		JdbcWrapper jdbcWrapper = null;
		DynamicVO formularioVO = null;
		String filtro = null;
		ArrayList<KeyValueObject> opcoes = new ArrayList<KeyValueObject>();
		KeyValueObject keyObject;
		DataDictionaryUtils.InstanceInformationMetadata im = null;

		try {
			hnd = JapeSession.open();
			EntityFacade dwfFacade = EntityFacadeFactory.getDWFFacade();
			jdbcWrapper = dwfFacade.getJdbcWrapper();
			jdbcWrapper.openSession();

			formularioVO = JapeFactory.dao(instancia)
					.findOne("CODCFG = ? AND ENTIDADEESTRANG = ? AND NOMECAMPO = ? AND ORIGEM = ?",
							new Object[] { codConfiguracao, entidade, campo, origem });
			// The options come from the foreign entity named on the form field, not from the form
			// instance itself; findOne returning null stops here with an exception that is caught
			// below.
			String entityName = formularioVO.asString("ENTIDADEESTRANG");
			im = DataDictionaryUtils.getInstanceMetadata(entityName, "PT_BR", null,
					BigDecimal.ZERO);
			// Without a stored expression, " 1 = 1 " keeps the criteria valid and returns every
			// row of the entity.
			filtro = formularioVO.asString("EXPRESSAOTABESTRANG") != null
					? formularioVO.asString("EXPRESSAOTABESTRANG")
					: " 1 = 1 ";

			// Both placeholder styles are replaced with the logged-in user, partner and contact
			// codes; intValue drops any fraction, so 12.7 becomes "12". A null code throws and
			// yields an empty list.
			filtro = filtro.replace("${CODUSU}", String.valueOf(codUsuario.intValue()));
			filtro = filtro.replace("${CODPARC}", String.valueOf(codParceiro.intValue()));
			filtro = filtro.replace("${CODCTT}", String.valueOf(codContato.intValue()));

			filtro = filtro.replace("$ctx_pec_usuario_logado", String.valueOf(codUsuario.intValue()));
			filtro = filtro.replace("$ctx_pec_parceiro_logado", String.valueOf(codParceiro.intValue()));
			filtro = filtro.replace("$ctx_pec_contato_logado", String.valueOf(codContato.intValue()));

			CRUDUtils.Criteria finalCriteria = new CRUDUtils.Criteria();
			finalCriteria.appendExpression(filtro);

			Collection<DynamicVO> entityDadosVO = JapeFactory.dao(entityName).find(finalCriteria.getExpression());

			for (DynamicVO entityDadoVO : entityDadosVO) {
				keyObject = new KeyValueObject();
				StringBuilder key = new StringBuilder();

				// Composite keys are joined with "-" in metadata order, e.g. primary key values 3
				// and 15 give "3-15".
				for (String pk : im.pk) {
					if (key.length() > 0) {
						key.append("-");
					}
					key.append(entityDadoVO.getProperty(pk));
				}
				keyObject.setKey(key.toString());
				// When the entity has no presentation field the value is an empty string rather
				// than null.
				keyObject.setValue(StringUtils.getEmptyAsNull(im.presentationField) == null ? ""
						: entityDadoVO.getProperty(im.presentationField));
				opcoes.add(keyObject);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			JdbcWrapper.closeSession(jdbcWrapper);
			JapeSession.close(hnd);
		}
		// May be partial if an exception stopped the loop midway, since options already added are
		// kept.
		return opcoes;
	}

}
