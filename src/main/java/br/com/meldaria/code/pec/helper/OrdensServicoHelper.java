/*
 * Keeps the work-order configuration chosen by a configuration code, together with the partner,
 * contact and user codes, and reads the matching records from the data layer. The instance methods
 * filter every query by the configuration code, and the contact, user and partner codes fill
 * placeholders in lookup filters. The query methods share one pattern: they open a session and a
 * JDBC session, run the lookups, then close both in a finally block so they are released even when
 * a lookup throws. The static members serve calls that need no configuration context.
 */
package br.com.meldaria.code.pec.helper;

import br.com.meldaria.code.pec.model.CamposOrdemServico;
import br.com.meldaria.code.pec.model.KeyValueObject;
import br.com.meldaria.code.pec.model.ModeloOrdemServico;
import br.com.meldaria.code.pec.utils.BancoUtils;
import br.com.meldaria.jape.EntityFacade;
import br.com.meldaria.jape.core.JapeSession;
import br.com.meldaria.jape.core.JapeSession.SessionHandle;
import br.com.meldaria.jape.dao.JdbcWrapper;
import br.com.meldaria.jape.vo.DynamicVO;
import br.com.meldaria.jape.wrapper.JapeFactory;
import br.com.meldaria.jape.wrapper.JapeWrapper;
import br.com.meldaria.modelcore.metadata.DataDictionaryUtils;
import br.com.meldaria.modelcore.metadata.DataDictionaryUtils.InstanceInformationMetadata;
import br.com.meldaria.modelcore.util.CRUDUtils.Criteria;
import br.com.meldaria.modelcore.util.EntityFacadeFactory;

import com.meldaria.util.StringUtils;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.io.FilenameUtils;

public class OrdensServicoHelper {

	private static final String ITENS_ORDEM_SERVICO = "TCSITE";
	private static final String ORDEM_SERVICO = "TCSOSE";

	private BigDecimal codConfiguracao;
	private BigDecimal codParceiro;
	private BigDecimal codContato;
	private BigDecimal codUsu;

	/**
	 * All four codes are stored as given; the constructor does not check them, and the lookup
	 * methods use them later.
	 */
	public OrdensServicoHelper(BigDecimal codConfiguracao,
			BigDecimal codParceiro,
			BigDecimal codContato,
			BigDecimal codUsu) {
		this.codConfiguracao = codConfiguracao;
		this.codParceiro = codParceiro;
		this.codContato = codContato;
		this.codUsu = codUsu;
	}

	/**
	 * Loads the model record whose key is the configuration code. Any failure prints the stack
	 * trace and returns null instead of throwing, so callers must check for null.
	 */
	public ModeloOrdemServico getModelo() {
		try {
			return new ModeloOrdemServico(
					((DynamicVO)(BancoUtils.findEntityVO("PecModeloOrdemServico", codConfiguracao))));
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Only records with ATIVO = 'S' become models, in the order the lookup returns them.
	 */
	public static ArrayList<ModeloOrdemServico> listarModelosOS() throws Exception {
		SessionHandle hnd = null;
		JdbcWrapper jdbcWrapper = null;

		ArrayList<ModeloOrdemServico> modelosOs = new ArrayList<ModeloOrdemServico>();

		try {
			hnd = JapeSession.open();
			EntityFacade dwfFacade = EntityFacadeFactory.getDWFFacade();
			jdbcWrapper = dwfFacade.getJdbcWrapper();
			jdbcWrapper.openSession();

			Collection<DynamicVO> modelosOsVO = JapeFactory.dao("PecModeloOrdemServico").find(
					"this.ATIVO = 'S'");

			for(DynamicVO modeloOsVO : modelosOsVO)
				modelosOs.add(new ModeloOrdemServico(modeloOsVO));

			return modelosOs;

		} finally {
			JdbcWrapper.closeSession(jdbcWrapper);
			JapeSession.close(hnd);
		}
	}

	/**
	 * Collects the fields of this configuration marked for display (APRESLANC = 'S'): header
	 * fields first, then item fields, each wrapped in a CamposOrdemServico.
	 */
	public ArrayList<CamposOrdemServico> listarCamposAprensentacao() throws Exception {
		SessionHandle hnd = null;
		JdbcWrapper jdbcWrapper = null;

		ArrayList<CamposOrdemServico> camposOs = new ArrayList<CamposOrdemServico>();

		try {
			hnd = JapeSession.open();
			EntityFacade dwfFacade = EntityFacadeFactory.getDWFFacade();
			jdbcWrapper = dwfFacade.getJdbcWrapper();
			jdbcWrapper.openSession();

			Collection<DynamicVO> camposCabecalhoOsVO = JapeFactory.dao("PecCabecalhoOrdemServico").find(
					"CODCFG = ? AND APRESLANC = 'S'",
			 		new Object[] {codConfiguracao});
			Collection<DynamicVO> camposItensOsVO = JapeFactory.dao("PecItensOrdemServico").find(
					"CODCFG = ? AND APRESLANC = 'S'",
			 		new Object[] {codConfiguracao});

			// A null lookup result is replaced by an empty list so the merge and loop below run
			// without a null check.
			camposCabecalhoOsVO = (camposCabecalhoOsVO == null)?new ArrayList<DynamicVO>():camposCabecalhoOsVO;
			camposItensOsVO = (camposItensOsVO == null)?new ArrayList<DynamicVO>():camposItensOsVO;

			camposCabecalhoOsVO.addAll(camposItensOsVO);

			for(DynamicVO campoCabecalhoOsVO : camposCabecalhoOsVO)
				camposOs.add(new CamposOrdemServico(campoCabecalhoOsVO));

			return camposOs;

		} finally {
			JdbcWrapper.closeSession(jdbcWrapper);
			JapeSession.close(hnd);
		}
	}

	/**
	 * Builds the selectable options for one foreign-key field. It looks up the field's setup by
	 * configuration, entity and field name, first in the header fields and then in the item
	 * fields. It then loads the rows of the related entity and turns each row into a key/value
	 * pair.
	 */
	@Deprecated
	public ArrayList<KeyValueObject> listaOpcoesCampo(String entidade, String campo) throws Exception {
		SessionHandle hnd = null;
		JdbcWrapper jdbcWrapper = null;

		ArrayList<KeyValueObject> camposOs = new ArrayList<>();

		try {
			hnd = JapeSession.open();
			EntityFacade dwfFacade = EntityFacadeFactory.getDWFFacade();
			jdbcWrapper = dwfFacade.getJdbcWrapper();
			jdbcWrapper.openSession();

			Collection<DynamicVO> listaOpcoesCampoVO = JapeFactory.dao("PecCabecalhoOrdemServico").find(
					"CODCFG = ? AND ENTIDADEESTRANG = ? AND NOMECAMPO = ?",
			 		new Object[]{codConfiguracao, entidade, campo});

			// The item fields are searched only when the header fields have no match.
			if(listaOpcoesCampoVO == null || listaOpcoesCampoVO.isEmpty())
				listaOpcoesCampoVO = JapeFactory.dao("PecItensOrdemServico").find(
					"CODCFG = ? AND ENTIDADEESTRANG = ? AND NOMECAMPO = ?",
							new Object[]{codConfiguracao, entidade, campo});

			if(listaOpcoesCampoVO == null || listaOpcoesCampoVO.isEmpty())
				return camposOs;

			// If several setups match, only the first one is used.
			DynamicVO opcoesCampoVO = listaOpcoesCampoVO.iterator().next();
			String entityName = opcoesCampoVO.asString("ENTIDADEESTRANG");
			InstanceInformationMetadata im = DataDictionaryUtils.getInstanceMetadata(entityName, "PT_BR", null, BigDecimal.ZERO);

			// Without a stored expression, the filter " 1 = 1 " matches every row of the entity.
			String filtro = opcoesCampoVO.asString("EXPRESSAOTABESTRANG") != null ? opcoesCampoVO.asString("EXPRESSAOTABESTRANG") : " 1 = 1 ";
			// Placeholders are replaced by the integer part of each code, so a contact code of
			// 12.7 becomes "12" in the filter.
			filtro = filtro.replace("${CODCTT}", String.valueOf(codContato.intValue()));
			filtro = filtro.replace("${CODUSU}", String.valueOf(codUsu.intValue()));
			filtro = filtro.replace("${CODPARC}", String.valueOf(codParceiro.intValue()));

			Criteria finalCriteria = new Criteria();
			finalCriteria.appendExpression(filtro);

			Collection<DynamicVO> entityDadosVO = JapeFactory.dao(entityName).find(finalCriteria.getExpression());

			for(DynamicVO entityDadoVO : entityDadosVO) {
				KeyValueObject keyObject = new KeyValueObject();
				StringBuilder key = new StringBuilder();

				// The key joins the primary-key values in metadata order with "-". For example,
				// key columns with the values 5 and 2 give "5-2"; a single-column key gives just
				// its value.
				for(String pk : im.pk) {
					if(key.length() > 0)
						key.append("-");

					key.append(entityDadoVO.getProperty(pk));
				}

				keyObject.setKey(key.toString());
				// If the entity defines no presentation field, the value is an empty string.
				keyObject.setValue(StringUtils.getEmptyAsNull(im.presentationField) == null ? "" : entityDadoVO.getProperty(im.presentationField));

				camposOs.add(keyObject);
			}

			return camposOs;

		} finally {
			JdbcWrapper.closeSession(jdbcWrapper);
			JapeSession.close(hnd);
		}
	}

	/**
	 * Strips everything except ASCII letters and digits from the base name, drops any directory
	 * part and keeps the extension. For example, "/tmp/my file!.txt" gives extension "txt" and
	 * base name "my file!", and the result is "myfile.txt".
	 */
	public static String removerCaracteresEspeciais(String nameSpecial) {
		String ext = FilenameUtils.getExtension(nameSpecial);
		String name = FilenameUtils.getName(nameSpecial).replace("." + ext, "");

        Pattern pt = Pattern.compile("[^a-zA-Z0-9]");
        Matcher match= pt.matcher(name);
        // Each matched character is escaped with a backslash and removed everywhere in the name,
        // so repeated characters are already gone when they are matched again.
        while(match.find()){
            String s= match.group();
            name=name.replaceAll("\\"+s, "");
        }

		return name + "." + ext;
	}

	public BigDecimal getCodConfiguracao() {
		return codConfiguracao;
	}

	public static String getItensOrdemServico() {
		return ITENS_ORDEM_SERVICO;
	}

	public static String getOrdemServico() {
		return ORDEM_SERVICO;
	}

	public BigDecimal getCodParceiro() {
		return codParceiro;
	}

	public BigDecimal getCodContato() {
		return codContato;
	}

	public BigDecimal getCodUsu() {
		return codUsu;
	}

	/**
	 * Reads the configuration row with the highest CODCOS and returns its PLACEBUSCA value under
	 * the same key.
	 */
	public static HashMap<String, Object> customConfig() throws Exception{

		HashMap<String, Object> map = new HashMap<>();

		JapeWrapper configOSDAO = JapeFactory.dao("PecConfiguracaoOS");
		DynamicVO configOSVO = configOSDAO.findOne("CODCOS = (SELECT MAX(CODCOS) FROM PECCOS )");

		map.put("PLACEBUSCA", configOSVO.asString("PLACEBUSCA"));

		return map;
	}

}
