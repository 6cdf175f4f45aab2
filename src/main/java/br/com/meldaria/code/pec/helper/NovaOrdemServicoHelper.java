package br.com.meldaria.code.pec.helper;

import br.com.meldaria.code.pec.enums.TipoSelecaoEnum;
import br.com.meldaria.code.pec.model.CampoAberturaOrdemServico;
import br.com.meldaria.code.pec.model.CamposOrdemServico;
import br.com.meldaria.code.pec.model.ItemOrdemServico;
import br.com.meldaria.code.pec.model.ModeloOrdemServico;
import br.com.meldaria.code.pec.model.NovaOrdemServico;
import br.com.meldaria.jape.EntityFacade;
import br.com.meldaria.jape.PersistenceException;
import br.com.meldaria.jape.bmp.PersistentLocalEntity;
import br.com.meldaria.jape.core.JapeSession;
import br.com.meldaria.jape.dao.JdbcWrapper;
import br.com.meldaria.jape.util.JapeSessionContext;
import br.com.meldaria.jape.vo.DynamicVO;
import br.com.meldaria.jape.vo.EntityVO;
import br.com.meldaria.jape.wrapper.JapeFactory;
import br.com.meldaria.mgeserv.model.sla.SLAHelpper;
import br.com.meldaria.mgeserv.model.sla.SLAUtil;
import br.com.meldaria.modelcore.MGEModelException;
import br.com.meldaria.modelcore.facades.LimpadorArquivosTemporariosJobBean;
import br.com.meldaria.modelcore.facades.MGEFrontFacade;
import br.com.meldaria.modelcore.metadata.DataDictionaryUtils;
import br.com.meldaria.modelcore.metadata.FieldMetadata;
import br.com.meldaria.modelcore.util.EntityFacadeFactory;
import br.com.meldaria.modulemgr.ModuleMgr;

import com.meldaria.model.apps.servico.OrdemServicoSF;
import com.meldaria.model.apps.servico.OrdemServicoSFHome;
import com.meldaria.model.entities.vo.AnexoVO;
import com.meldaria.util.SessionFile;
import com.meldaria.util.StringUtils;
import com.meldaria.util.TimeUtils;

import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.sql.Timestamp;
import java.sql.Types;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;

public class NovaOrdemServicoHelper {
	private static final String ITENS_ORDEM_SERVICO = "TCSITE";
	private static final String ORDEM_SERVICO = "TCSOSE";
	private BigDecimal codConfiguracao;
	private BigDecimal codParceiro;
	private BigDecimal codContato;
	private BigDecimal codUsu;

	/**
	 * Construtor que define os ids de configuracao, parceiro, contato e usuario
	 *
	 * @param codConfiguracao - id de configuracao
	 * @param codParceiro     - id de parceiro
	 * @param codContato      - id de contato
	 * @param codUsu          - id de usuario
	 */
	public NovaOrdemServicoHelper(BigDecimal codConfiguracao, BigDecimal codParceiro, BigDecimal codContato,
			BigDecimal codUsu) {
		this.codConfiguracao = codConfiguracao;
		this.codParceiro = codParceiro;
		this.codContato = codContato;
		this.codUsu = codUsu;
	}

	/**
	 * Metodo que realiza a abertura de OS
	 *
	 * @param sessionId - sessao do usuario logado
	 * @param novaOS - os campos, itens e anexos que serao incluidos nos dados da nova OS
	 * @return o valor do codigo da nova OS criada
	 * @throws Exception caso ocorra erro na abertura da OS
	 */
	public BigDecimal aberturaOS(final String sessionId, NovaOrdemServico novaOS) throws Exception {
		JapeSession.SessionHandle hnd = null;
		JdbcWrapper jdbcWrapper = null;

		try {
			hnd = JapeSession.open();

			EntityFacade dwfFacade = EntityFacadeFactory.getDWFFacade();
			jdbcWrapper = dwfFacade.getJdbcWrapper();
			jdbcWrapper.openSession();

			OrdensServicoHelper ordemServicoHelper = new OrdensServicoHelper(this.codConfiguracao, this.codParceiro,
					this.codContato, this.codUsu);
			ModeloOrdemServico modeloOrdemServico = ordemServicoHelper.getModelo();

			DynamicVO novaOrdemServico = (DynamicVO) dwfFacade.getDefaultValueObjectInstance("OrdemServico");
			novaOrdemServico.setProperty("DHCHAMADA", TimeUtils.getNow());
			novaOrdemServico.setProperty("CODPARC", codParceiro);
			novaOrdemServico.setProperty("CODCONTATO", codContato);
			novaOrdemServico.setProperty("CODUSURESP", modeloOrdemServico.getCodUsuRemetente());
			novaOrdemServico.setProperty("CODUSUSOLICITANTE", modeloOrdemServico.getCodUsuRemetente());
			novaOrdemServico.setProperty("CODUSUALTER", modeloOrdemServico.getCodUsuRemetente());

			ArrayList<CamposOrdemServico> camposAberturaOS = ordemServicoHelper.listarCamposAprensentacao();

			ArrayList<CamposOrdemServico> camposAberturaOSNaoApresentados = this
					.listarCampoNaoApresentadosCabecalhoComValorDefault();

			ArrayList<CamposOrdemServico> configCabecalhoOS = new ArrayList<>();
			ArrayList<CamposOrdemServico> configItensOS = new ArrayList<>();
			ArrayList<String> camposAceitosCabecalhoConfig = new ArrayList<>(Arrays.asList("NUMCONTRATO"));
			ArrayList<String> camposAceitosItensConfig = new ArrayList<>(Arrays.asList("CODPROD"));

			// Separa os campos da configuracao entre cabecalho e itens
			preencherCamposConfiguracao(camposAberturaOS, configCabecalhoOS, configItensOS);

			// Header fields from the configuration join the accepted list only now, after
			// NUMCONTRATO was seeded, so the request may set both the seeded and the configured
			// header fields.
			this.preencheCamposAceitos(configCabecalhoOS, camposAceitosCabecalhoConfig);

			// Preenche campos Cabecalho com valor Padrao
			this.preencheCamposValorPadrao(novaOrdemServico, configCabecalhoOS, "OrdemServico");
			// Defaults for hidden header fields are applied after the shown ones, so a field
			// present in both lists ends up with the hidden-field default.
			this.preencheCamposValorPadrao(novaOrdemServico, camposAberturaOSNaoApresentados, "OrdemServico");

			// Preenche campos de abertura de OS
			this.preencherCamposAberturaOS(novaOS.getCampos(), novaOrdemServico, camposAceitosCabecalhoConfig,
					"OrdemServico");

			// Verifica se todos os campos obrigatorios foram preenchidos
			this.validarCamposObrigatorios(camposAberturaOS, novaOS.getCampos());

			BigDecimal codProdSerie = null;
			String serie = null;
			// Series data is demanded when the model asks for a series or when contract or product
			// selection is by series; any one of the three conditions is enough.
			if (modeloOrdemServico.getInformaSerie() || TipoSelecaoEnum.SERIES.equals(modeloOrdemServico.getSelecaoContrato())
					|| TipoSelecaoEnum.SERIES.equals(modeloOrdemServico.getSelecaoProduto())) {

				Boolean infoSerie = false;
				Boolean infoContrato = false;
				Boolean infoProduto = false;

				// A null or empty series list fails at once, even if the model requires only the
				// contract or only the product.
				if (novaOS.getSeries() == null || novaOS.getSeries().isEmpty()) {
					throw new MGEModelException("Informa\u00c3\u00a7\u00c3\u00b5es de s\u00c3\u00a9rie n\u00c3\u00a3o informadas!");
				} else {
					for (CampoAberturaOrdemServico campoSeries : novaOS.getSeries()) {

						if ("CODBEM".equals(campoSeries.getNomeCampo())) {
							infoSerie = true;
							// The series value is written to both CODBEM and SERIE and kept for
							// the items, which receive the same value in SERIE.
							serie = (String) this.extrairValorCampo(campoSeries.getValor(), campoSeries.getNomeCampo(), "OrdemServico");
							novaOrdemServico.setProperty("CODBEM", serie);
							novaOrdemServico.setProperty("SERIE", serie);
						}

						if ("NUMCONTRATO".equals(campoSeries.getNomeCampo())) {
							infoContrato = true;
							novaOrdemServico.setProperty("NUMCONTRATO",
									this.extrairValorCampo(campoSeries.getValor(), campoSeries.getNomeCampo(), "OrdemServico"));
						}

						// The product from the series is converted with item metadata because it
						// is applied to every item, not to the header.
						if ("CODPROD".equals(campoSeries.getNomeCampo())) {
							infoProduto = true;
							codProdSerie = (BigDecimal) extrairValorCampo(campoSeries.getValor(), campoSeries.getNomeCampo(),
									"ItemOrdemServico");
						}
					}

					// Each flag is checked only for the rule that requires it, so extra series
					// fields are accepted and silently used.
					if(modeloOrdemServico.getInformaSerie() && !infoSerie) {
						throw new MGEModelException("S\u00c3\u00a9rie n\u00c3\u00a3o informada");
					}

					if(TipoSelecaoEnum.SERIES.equals(modeloOrdemServico.getSelecaoContrato()) && !infoContrato) {
						throw new MGEModelException("N\u00c3\u00bam. Contrato n\u00c3\u00a3o informado");
					}

					if(TipoSelecaoEnum.SERIES.equals(modeloOrdemServico.getSelecaoProduto()) && !infoProduto) {
						throw new MGEModelException("Produto n\u00c3\u00a3o informado");
					}
				}
			}

			// realiza a criacao do cabecalho da OS na TCSOSE
			JapeSessionContext.putProperty("subos.aplica.validacoes", Boolean.valueOf(false));
			// NUMOS is read from the created entity, so the header must be persisted before any
			// item, because items are keyed by this number.
			PersistentLocalEntity osPLE = dwfFacade.createEntity("OrdemServico", (EntityVO) novaOrdemServico);
			DynamicVO osVO = (DynamicVO) osPLE.getValueObject();

			// obtem o numero da OS criada
			BigDecimal numOS = osVO.asBigDecimal("NUMOS");

			// Preenche os itens que sao aceitos pela configuracao
			this.preencheCamposAceitos(configItensOS, camposAceitosItensConfig);

			// montagem dos registros dos itens
			salvarItensOrdemServico(novaOS.getItens(), configItensOS, camposAceitosItensConfig, numOS, modeloOrdemServico, codProdSerie, serie);

			// The SLA deadlines are updated only after all items exist, because the per-item SLA
			// rule is combined when each item is inserted.
			if (SLAUtil.ehOsDeSLA(numOS)) {
				SLAHelpper.atualizaDataLimiteTempoSlaOSeItem(numOS);
				SLAHelpper.setDataPrevistaCabOs(numOS);
			}
			JapeSessionContext.putProperty("subos.aplica.validacoes", null);

			// Attachments are linked after the OS is created and the SLA is updated; a failing
			// attachment aborts the method after the header and items were already created in this
			// session.
			for (NovaOrdemServico.Anexo anexo : novaOS.getAnexos()) {
				this.buscaIncluiAnexo(sessionId, numOS, anexo);
			}

			return numOS;

		} catch (Exception e) {
			e.printStackTrace();
			throw new MGEModelException(e.getMessage());

		} finally {
			// The JDBC session is closed before the Jape session, reversing the order in which
			// they were opened.
			JdbcWrapper.closeSession(jdbcWrapper);
			JapeSession.close(hnd);
		}

	}

	/**
	 * Metodo para salvar os itens da OS
	 *
	 * @param itensOrdemServico      lista dos itens da OS que estao vindo na request
	 * @param configItensOS          itens da configuracao do servico OS
	 * @param camposAceitosItensConfig lista dos campos aceitos para itens de OS
	 * @param numOS                  numero da OS sendo trabalhada
	 * @param modeloOrdemServico     campos do modelo de OS
	 * @param codProdSerie           produto informado nas series, se houver
	 * @param serie                  serie informada
	 * @throws Exception           se ocorrer erro de criacao de entidades
	 * @throws ParseException      se ocorrer erro de campo invalido
	 * @throws PersistenceException se ocorrer erro de PersistenceException
	 */
	private void salvarItensOrdemServico(ArrayList<ItemOrdemServico> itensOrdemServico, ArrayList<CamposOrdemServico> configItensOS, ArrayList<String> camposAceitosItensConfig, BigDecimal numOS, ModeloOrdemServico modeloOrdemServico, BigDecimal codProdSerie, String serie) throws Exception, ParseException, PersistenceException {
		JapeSession.SessionHandle hnd = null;
		JdbcWrapper jdbcWrapper = null;

		try {
			hnd = JapeSession.open();

			EntityFacade dwfFacade = EntityFacadeFactory.getDWFFacade();
			jdbcWrapper = dwfFacade.getJdbcWrapper();
			jdbcWrapper.openSession();

			ArrayList<CamposOrdemServico> camposAberturaOSNaoApresentados = this.listarCampoNaoApresentadosItensComValorDefault();

			// One item record is created per request item; an empty item list creates a header
			// with no items.
			for (ItemOrdemServico itemOrdemServico : itensOrdemServico) {
				DynamicVO itemOrdemServicoVO = (DynamicVO) dwfFacade.getDefaultValueObjectInstance("ItemOrdemServico");

				//Preenche campos de itens com valor padrao
				preencheCamposValorPadrao(itemOrdemServicoVO, configItensOS, "ItemOrdemServico");

				// Preenche campos de abertura de OS
				preencherCamposAberturaOS(itemOrdemServico.getCampos(), itemOrdemServicoVO, camposAceitosItensConfig, "ItemOrdemServico");

				//CAMPOS DE ITEM TAMBEM NAO APRESENTADOS MAS COM VALOR PADRAO
				this.preencheCamposValorPadrao(itemOrdemServicoVO, camposAberturaOSNaoApresentados, "ItemOrdemServico");

				//----seta atributos provenientes do modelo de OS-----
				itemOrdemServicoVO.setProperty("NUMOS", numOS);
				itemOrdemServicoVO.setProperty("CODSERV", modeloOrdemServico.getCodServico());
				itemOrdemServicoVO.setProperty("CODUSU", modeloOrdemServico.getCodUsuExecutante());
				itemOrdemServicoVO.setProperty("CODUSUREM", modeloOrdemServico.getCodUsuRemetente());
				itemOrdemServicoVO.setProperty("CODUSUALTER", modeloOrdemServico.getCodUsuRemetente());
				// The series product replaces whatever CODPROD the request or defaults set, but
				// only when a series product was given.
				if(codProdSerie != null) {
					itemOrdemServicoVO.setProperty("CODPROD", codProdSerie);
				}

				// ---seta data e hora atuais para alguns campos-------
				itemOrdemServicoVO.setProperty("DHENTRADA", new Timestamp(System.currentTimeMillis()));
				itemOrdemServicoVO.setProperty("DHPREVISTA", new Timestamp(System.currentTimeMillis()));
				itemOrdemServicoVO.setProperty("DTALTER", new Timestamp(System.currentTimeMillis()));
				itemOrdemServicoVO.setProperty("TEMPPREVISTO", new Timestamp(System.currentTimeMillis()));
				itemOrdemServicoVO.setProperty("SERIE", serie);

				// ----realiza a criacao do item da OS na TCSITE-----
				PersistentLocalEntity itemOSPLE = dwfFacade.createEntity("ItemOrdemServico", (EntityVO) itemOrdemServicoVO);
				DynamicVO itemOsVO = (DynamicVO) itemOSPLE.getValueObject();

				// obtem o numero do item criado e combina a regra de SLA
				BigDecimal numItem = itemOsVO.asBigDecimal("NUMITEM");
				// The SLA rule is combined per item as soon as NUMITEM is generated on insert.
				SLAHelpper.combinaRegraSLA(numOS, numItem);
			}
		} finally {
			JdbcWrapper.closeSession(jdbcWrapper);
			JapeSession.close(hnd);
		}
	}

	/**
	 * Lista os campos do Cabecalho OS nao apresentados e com valor padrao
	 *
	 * @return lista dos campos do cabecalho nao apresentados e com valor padrao
	 * @throws Exception
	 */
	private ArrayList<CamposOrdemServico> listarCampoNaoApresentadosCabecalhoComValorDefault() throws Exception {
		JapeSession.SessionHandle hnd = null;
		JdbcWrapper jdbcWrapper = null;
		ArrayList<CamposOrdemServico> camposOs = new ArrayList<>();

		try {
			hnd = JapeSession.open();

			EntityFacade dwfFacade = EntityFacadeFactory.getDWFFacade();
			jdbcWrapper = dwfFacade.getJdbcWrapper();
			jdbcWrapper.openSession();

			Collection<DynamicVO> camposCabecalhoOsVO = JapeFactory
					.dao("PecCabecalhoOrdemServico")
					.find("CODCFG = (?) AND nullValue(APRESLANC,'N') = 'N' AND VLRDEFAULT IS NOT NULL", codConfiguracao);
			camposCabecalhoOsVO = (camposCabecalhoOsVO == null) ? new ArrayList<>() : camposCabecalhoOsVO;

			for (DynamicVO campoCabecalhoOsVO : camposCabecalhoOsVO) {
				camposOs.add(new CamposOrdemServico(campoCabecalhoOsVO));
			}

			return camposOs;

		} finally {
			JdbcWrapper.closeSession(jdbcWrapper);
			JapeSession.close(hnd);
		}
	}

	/**
	 * Lista os campos do itens OS nao apresentados e com valor padrao
	 *
	 * @return lista dos campos dos itens nao apresentados e com valor padrao
	 * @throws Exception
	 */
	private ArrayList<CamposOrdemServico> listarCampoNaoApresentadosItensComValorDefault() throws Exception {
		JapeSession.SessionHandle hnd = null;
		JdbcWrapper jdbcWrapper = null;
		ArrayList<CamposOrdemServico> camposOs = new ArrayList<>();

		try {
			hnd = JapeSession.open();

			EntityFacade dwfFacade = EntityFacadeFactory.getDWFFacade();
			jdbcWrapper = dwfFacade.getJdbcWrapper();
			jdbcWrapper.openSession();

			Collection<DynamicVO> camposItensOsVO = JapeFactory
					.dao("PecItensOrdemServico")
					.find("CODCFG = (?) AND nullValue(APRESLANC,'N') = 'N' AND VLRDEFAULT IS NOT NULL", codConfiguracao);
			camposItensOsVO = (camposItensOsVO == null) ? new ArrayList<>() : camposItensOsVO;

			for (DynamicVO camposItenOsVO : camposItensOsVO) {
				camposOs.add(new CamposOrdemServico(camposItenOsVO));
			}

			return camposOs;

		} finally {
			JdbcWrapper.closeSession(jdbcWrapper);
			JapeSession.close(hnd);
		}
	}

	/**
	 * Preenche campos que sao aceitos pela configuracao de abertura do servico da
	 * OS
	 *
	 * @param configCamposOS           lista dos campos da configuracao do servico
	 *                               OS
	 * @param camposAceitosPelaConfig lista de campos aceitos por essa
	 *                               configuracao
	 */
	private void preencheCamposAceitos(ArrayList<CamposOrdemServico> configCamposOS, ArrayList<String> camposAceitosPelaConfig) {
		for (CamposOrdemServico configCampoOS : configCamposOS) {
			// Names are stored upper-cased so the lookup in preencherCamposAberturaOS, which also
			// upper-cases, ignores case.
			camposAceitosPelaConfig.add(configCampoOS.getNomeCampo().toUpperCase());
		}
	}

	/**
	 * Preenche a lista de configuracao com campos do cabecalho da OS e dos
	 * itens da OS
	 *
	 * @param camposAberturaOS lista de campos da configuracao generica da OS
	 * @param configCabecalhoOS   lista de campos do cabecalho
	 * @param configItensOS       lista de campos dos itens
	 */
	private void preencherCamposConfiguracao(ArrayList<CamposOrdemServico> camposAberturaOS, ArrayList<CamposOrdemServico> configCabecalhoOS, ArrayList<CamposOrdemServico> configItensOS) {
		for (CamposOrdemServico campos : camposAberturaOS) {
			// Any field whose table is not TCSOSE, including a null table name, is treated as an
			// item field.
			if (ORDEM_SERVICO.equalsIgnoreCase(campos.getNomeTab())) {
				configCabecalhoOS.add(campos);
			} else {
				configItensOS.add(campos);
			}
		}
	}

	/**
	 * Realiza a leitura dos valores informados, compara com os campos aceitos pela
	 * configuracao e atribui os valores ainda nao preenchidos dentro da DynamicVO
	 * que sera persistida
	 *
	 * @param campos              lista de campos informados
	 * @param camposVO               campos que serao persistidos
	 * @param camposAceitosPelaConfig lista de campos aceitos na configuracao
	 * @param entidade               entidade que deve ser lida: OrdemServico ou
	 *                               ItemOrdemServico
	 * @throws Exception
	 */
	private void preencherCamposAberturaOS(ArrayList<CampoAberturaOrdemServico> campos, DynamicVO camposVO, ArrayList<String> camposAceitosPelaConfig, String entidade) throws Exception {
		for (CampoAberturaOrdemServico campoOS : campos) {
			// A null field name is turned into an empty string for the lookup, so it never matches
			// and never reaches getProperty.
			if (camposAceitosPelaConfig.contains(StringUtils.getNullAsEmpty(campoOS.getNomeCampo()).toUpperCase()) && (camposVO.getProperty(campoOS.getNomeCampo()) == null)) {
				camposVO.setProperty(campoOS.getNomeCampo(), this.extrairValorCampo(campoOS.getValor(), campoOS.getNomeCampo(), entidade));
			}
		}
	}

	/**
	 * Preenche os campos que possuem valor padrao configurado
	 *
	 * @param origemVO           Campos que serao persistidos
	 * @param camposPadraoOS   campos com seus valores padroes
	 * @param entidade           entidade que deve ser lida: OrdemServico ou
	 *                           ItemOrdemServico
	 * @throws ParseException
	 * @throws Exception
	 */
	private void preencheCamposValorPadrao(DynamicVO origemVO, ArrayList<CamposOrdemServico> camposPadraoOS, String entidade) throws ParseException, Exception {
		for (CamposOrdemServico campoPadraoOS : camposPadraoOS) {
			// Empty or null defaults are skipped rather than written, so they never clear a
			// property.
			if (StringUtils.getEmptyAsNull(campoPadraoOS.getVlrDefault()) == null) {
				continue;
			}

			origemVO.setProperty(campoPadraoOS.getNomeCampo(), this.extrairValorCampo(campoPadraoOS.getVlrDefault(), campoPadraoOS.getNomeCampo(), entidade));
		}
	}

	/**
	 * Responsavel por encontrar o anexo com base no Id passado e incluir o mesmo na
	 * OS criada;
	 *
	 * @param sessionId Session ID do usuario logado
	 * @param numOS     Id da Ordem de serviço
	 * @param anexo     anexo a ser incluido
	 * @throws Exception
	 */
	private void buscaIncluiAnexo(final String sessionId, BigDecimal numOS, NovaOrdemServico.Anexo anexo) throws Exception {
		MGEFrontFacade frontFacade = ModuleMgr.getSingleton().getMgeSession(sessionId).getMgeFrontFacade();
		OrdemServicoSF osFacade = (OrdemServicoSF) frontFacade.getModuleFacade(OrdemServicoSFHome.class);

		AnexoVO anexoVO = new AnexoVO();
		anexoVO.arquivo.setData(anexo.getAnexo());
		anexoVO.descricao.setData(anexo.getDescricao());
		anexoVO.tipoConteudo.setData("O");
		anexoVO.tipo.setData("W");
		anexoVO.edita.setData("S");

		// The attachment id names a temporary session file; it is read and then deleted before
		// inclusion, so a failure in incluirAnexo loses the file and a second call with the same
		// id fails here.
		SessionFile sessionFile = LimpadorArquivosTemporariosJobBean.TempFileUtil.getFile(anexo.getAnexo());

		if (sessionFile == null) {
			throw new MGEModelException("Erro ao vincular anexo");
		}

		byte[] conteudo = sessionFile.get();
		LimpadorArquivosTemporariosJobBean.TempFileUtil.deleteFile(anexo.getAnexo());
		osFacade.incluirAnexo(anexoVO, conteudo, "P", numOS);
	}

	/**
	 * Este metodo faz a leitura do tipo SQL do campo e converte o valor String
	 * para o tipo correspondente (BigDecimal, String, char[], Timestamp ou byte[])
	 *
	 * @param valor     valor String a ser convertido
	 * @param nomeCampo nome do campo
	 * @param entity    nome da entidade
	 * @return um objeto do tipo referente ao campo
	 * @throws Exception
	 * @throws ParseException
	 */
	private Object extrairValorCampo(String valor, String nomeCampo, String entity) throws Exception, ParseException {
		Object valorCampo;
		// The conversion follows the SQL type in the data dictionary; a null value throws for
		// numbers, CLOB, dates and BLOB, but passes through as null for text and unknown types.
		FieldMetadata fieldMetadata = DataDictionaryUtils.getFieldMetadata(entity, nomeCampo);
		int tipo = fieldMetadata.getSqlType();

		// Every numeric type, including integer ones, becomes BigDecimal; for example "10.5" gives
		// 10.5 and a non-numeric string throws NumberFormatException.
		if (Types.FLOAT == tipo || Types.DECIMAL == tipo || Types.DOUBLE == tipo || Types.INTEGER == tipo
				|| Types.BIGINT == tipo || Types.NUMERIC == tipo || Types.TINYINT == tipo || Types.SMALLINT == tipo) {
			valorCampo = new BigDecimal(valor);
		} else if (Types.CHAR == tipo || Types.VARCHAR == tipo || Types.NVARCHAR == tipo) {
			valorCampo = valor;
		} else if (Types.CLOB == tipo || Types.NCLOB == tipo) {
			valorCampo = valor.toCharArray();
		} else if (Types.DATE == tipo || Types.TIMESTAMP == tipo) {
			// Dates must be in the form "2024-01-31 14:30:00" and are parsed in the default time
			// zone; a date alone without a time throws ParseException.
			SimpleDateFormat formatoData = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			Calendar c = Calendar.getInstance();
			c.setTime(formatoData.parse(valor));
			valorCampo = new Timestamp(c.getTimeInMillis());
		} else if (Types.BLOB == tipo) {
			valorCampo = valor.getBytes(StandardCharsets.UTF_8);
		} else {
			valorCampo = valor;
		}

		return valorCampo;
	}

	/**
	 * Metodo para validacao dos campos obrigatorios
	 *
	 * @param camposAberturaOS Lista de campos configurados
	 * @param campos           campos informados
	 * @throws MGEModelException Caso um campo obrigatorio nao tenha sido informado
	 */
	private void validarCamposObrigatorios(ArrayList<CamposOrdemServico> camposAberturaOS, ArrayList<CampoAberturaOrdemServico> campos) throws MGEModelException {
		for (CamposOrdemServico campo : camposAberturaOS) {
			CampoAberturaOrdemServico campoOS = findCampoCampoAberturaOrdemServicoByName(campo.getNomeCampo(), campos);

			// A required field counts as given when it is present with a non-null value; an empty
			// string passes, and matching of names ignores case.
			if ("S".equalsIgnoreCase(campo.getRequired()) && (campoOS == null || campoOS.getValor() == null)) {
				throw new MGEModelException("Campo " + campo.getDescricao() + " deve ser informado.");
			}
		}
	}

	/**
	 * Metodo para encontrar campo por nome
	 *
	 * @param nomeCampo O nome do campo
	 * @param campos    Lista de campos disponiveis
	 * @return Campo encontrado ou um NULL
	 */
	private CampoAberturaOrdemServico findCampoCampoAberturaOrdemServicoByName(String nomeCampo, ArrayList<CampoAberturaOrdemServico> campos) {
		// The first field with a matching name wins, so duplicate names in the request are ignored
		// after the first.
		for (CampoAberturaOrdemServico campo : campos) {
			if (nomeCampo.equalsIgnoreCase(campo.getNomeCampo())) {
				return campo;
			}
		}

		return null;
	}

}
