package br.com.meldaria.code.pec.utils;

import java.io.Serializable;

/**
 * Constantes PecEntities
 */
public interface DynamicEntityNamesPec extends Serializable{

	//CAMPOS
	public static final String CAMPOS_DINAMICO = "PecCampos";
	
	//FAVORITOS
	public static final String FAVORITOS = "PecProdutoFavorito";
	
	//STATUS PEDIDO
	public static final String STATUS_PEDIDO = "PecEtapasPedido";
	
	//STATUS FINANCEIRO
	public static final String STATUS_FINANCEIRO = "PecStatusFinanceiro";
	
	//OPCOES DINAMICO
	public static final String OPCOES_CAMPOS = "PecOpcoesCampo";

	//CHAMADOS
	public static final String CHAMADOS = "PecChamados";
	
	//LAYOUT
	public static final String LAYOUT = "PecLayout";
	
	//BANNERS
	public static final String BANNERS = "PecBanner";
	
	//CAMPANHAS
	public static final String CAMPANHAS = "PecCampanhas";
	
	//USUARIOS
	public static final String USUARIO = "PecUsuario";
	
	//FAQ
	public static final String FAQ = "PecFaq";
	
	//Financeiro Config
	public static final String FINANCEIRO_CONFIG = "PecConfiguracaoFinanceiro";
	
	//LOGS
	public static final String LOG_TRANSACAO = "PecLogTransacao";
	/**
	 * Entity names looked up at runtime. Changing a value changes which entity is addressed, while
	 * renaming a constant does not. LOG_LOGIN records use a single key, CODLLG, whereas
	 * LOG_TRANSACAO records are updated with a two-part key.
	 */
	public static final String LOG_LOGIN = "PecLogLogin";
	
	public static final String MODELO_ORDEM_SERVICO = "PecModeloOrdemServico";
	public static final String CABECALHO_ORDEM_SERVICO = "PecCabecalhoOrdemServico";
	public static final String ITENS_ORDEM_SERVICO = "PecItensOrdemServico";
	
	//Pedidos Config
	public static final String PEDIDOS_CONFIG = "PecConfiguracaoPedidos";
	
	//Relatorios
	public static final String RELATORIOS = "PecRelatorios";
	
	/**
	 * CAB_OS and ITEM_OS hold the same names as CABECALHO_ORDEM_SERVICO and ITENS_ORDEM_SERVICO.
	 * Changing one pair without the other makes the two sets of callers address different
	 * entities.
	 */
	public static final String CAB_OS = "PecCabecalhoOrdemServico";
	public static final String ITEM_OS = "PecItensOrdemServico";
	public static final String ORDEM_SERVICO_CONFIG = "PecConfiguracaoOS";
	
	//Campos Lancamento Pedidos
	public static final String CAMPOS_LANC_PED = "PecCamposFormularioPedido";
	
	//FichaTecnica Config
	public static final String FICHA_TECNICA_CONFIG = "PecConfiguracaoFichaTecnica";
	
	//PecPontoEntrega
	public static final String PONTO_ENTREGA = "PecPontoEntrega";
	
	//Relatorios Usuario
	public static final String RELATORIOS_USUARIO = "PecRelatoriosUsuario";
	
	//Contatos
	public static final String CONTATO = "PecContato";
	
	//Status OS
	public static final String STATUS_OS= "PecStatusOrdemServico";
	
	//Config Empresa
	public static final String PEDIDOS_CONFIG_EMPRESA = "PecConfiguracaoEmpresa";
	
	//Config Relatorios
	public static final String CONFIG_RELATORIO = "PecConfiguracaoRelatorio";
	
	//Pec Comprovante
	public static final String COMPROVANTE = "PecComprovante";
	
	//Pec Anexo
	public static final String ANEXO = "PecAnexo";
	
	// Pec Filtros
	public static final String FILTROS = "PecFiltros";
	
	// Pec Opcoes Filtros
	public static final String FILTROS_OPCOES = "PecFiltrosOpcoes";

	public static final String NOVO_PEDIDO_CONFIG = "PecConfiguracaoNovoPedido";
	
	public static final String DASHBOARD = "PecDashboard";
	public static final String GADGET = "PecGadget";
	public static final String DASHBOARD_PARAMETRO = "PecParametroDashboard";
	
}
