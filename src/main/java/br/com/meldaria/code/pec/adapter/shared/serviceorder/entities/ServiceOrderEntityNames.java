/*
 * Groups string constants for entity instance names and their column names under comments: one
 * template instance with its columns, three form instances sharing one set of form-field columns,
 * and one configuration instance. Code that reads templates and form fields can refer to these
 * names instead of repeating the literals.
 */
package br.com.meldaria.code.pec.adapter.shared.serviceorder.entities;

/**
 * Fields declared in an interface are implicitly public static final, so each constant is a
 * compile-time constant that can be read as ServiceOrderEntityNames.X or inherited by implementing
 * it.
 */
public interface ServiceOrderEntityNames {

	// Instance
	String INST_TEMPLATE_SERVICE_ORDER = "PecModeloOrdemServico";
	// Colunas do modelo
	String COL_TEMPLATE_SERVICE_ORDER_ID = "CODCFG";
	String COL_TEMPLATE_SERVICE_ORDER_DESCRIPTION = "NOME";
	String COL_TEMPLATE_SERVICE_ORDER_ID_SERVICE = "CODSERVICO";
	String COL_TEMPLATE_SERVICE_ORDER_ID_USEREXEC = "CODUSUEXEC";
	String COL_TEMPLATE_SERVICE_ORDER_ID_USERSEND = "CODUSUREM";
	String COL_TEMPLATE_SERVICE_ORDER_ENABLE_ATTACH = "EXBANEXO";
	String COL_TEMPLATE_SERVICE_ORDER_FILE_TYPES = "TIPOARQUIVO";
	String COL_TEMPLATE_SERVICE_ORDER_MAX_FILE_SIZE = "TAMANHOARQUIVO";
	String COL_TEMPLATE_SERVICE_ORDER_ENABLE = "ATIVO";
	String COL_TEMPLATE_SERVICE_ORDER_SHOW_SERIES = "INFOSERIE";
	String COL_TEMPLATE_SERVICE_ORDER_SELECT_TYPE_CONTRACT = "SELECCONT";
	String COL_TEMPLATE_SERVICE_ORDER_SELECT_TYPE_PRODUCT = "SELECPROD";
	String COL_TEMPLATE_SERVICE_ORDER_ID_MODULE = "CODMODULOLANC";
	String COL_TEMPLATE_SERVICE_ORDER_CLASSNAME = "CLASSNAMELANC";
	
	//Instancias de formulário
	String INST_FORM_SERVICE_ORDER = "PecOrdemServicoFormulario";
	String INST_HEAD_FORM_SERVICE_ORDER = "PecCabecalhoOrdemServico";
	String INST_ITEM_FORM_SERVICE_ORDER = "PecItensOrdemServico";
	
	//Colunas do formulário
	String COL_FORM_SERVICE_ORDER_ID = "CODCFG";
	String COL_FORM_SERVICE_ORDER_ID_FIELD = "NUCAMPO";
	String COL_FORM_SERVICE_ORDER_FIELD_NAME = "NOMECAMPO";
	String COL_FORM_SERVICE_ORDER_DESCRIPTION = "DESCRICAO";
	String COL_FORM_SERVICE_ORDER_POSITION = "ORDEM";
	String COL_TEMPLATE_SERVICE_ORDER_DEFAULT_VALUE = "VLRDEFAULT";
	String COL_FORM_SERVICE_ORDER_ID_ENABLE = "READONLY";
	String COL_FORM_SERVICE_ORDER_TABLE_NAME = "NOMETAB";
	String COL_FORM_SERVICE_ORDER_FOREIGN_ENTITY = "ENTIDADEESTRANG";
	String COL_FORM_SERVICE_ORDER_FOREIGN_ENTITY_COD = "EXPRESSAOTABESTRANG";
	String COL_FORM_SERVICE_ORDER_FIELD_TYPE = "TIPOAPRES";
	String COL_FORM_SERVICE_ORDER_VISIBLE = "APRESLANC";
	String COL_FORM_SERVICE_ORDER_REQUIRED = "REQUIRED";
	String COL_FORM_SERVICE_ORDER_PLACEHOLDER = "PLACEHOLDER";
	
	//Instancia de configuração da OS
	String INST_SERVICE_ORDER_CONFIG = "PecConfiguracaoOS";
}
