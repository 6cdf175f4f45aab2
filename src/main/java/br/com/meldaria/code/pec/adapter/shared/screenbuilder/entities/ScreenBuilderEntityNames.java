/*
 * Constant names for the screen-builder configuration: the entity instance for a screen, the
 * instance for its form fields, and the column names read on each of them. PecScreenBuilder builds
 * its form-field where-clauses from these constants, joining each condition with AND.
 */
package br.com.meldaria.code.pec.adapter.shared.screenbuilder.entities;

public interface ScreenBuilderEntityNames {
    /**
     * Screen configuration instance. PecScreenBuilderSave.findEntity looks up this same name as a
     * literal string.
     */
    public static final String INST_SCREEN_BUILDER = "PecConstrutorTela";
    public static final String COL_SCREEN_BUILDER_ID_MODULE = "CODMODULO";
    public static final String COL_SCREEN_BUILDER_CLASSNAME = "CLASSNAME";

    /**
     * Form-field rows belong to one screen through CODCFG and are told apart by NUCAMPO.
     * findFormField needs both to select a single row.
     */
    public static final String INST_FORM_SCREEN_BUILDER = "PecConstrutorTelaFormCampos";
    public static final String COL_FORM_SCREEN_BUILDER_ID = "CODCFG";
    public static final String COL_FORM_SCREEN_BUILDER_ID_FIELD = "NUCAMPO";
    public static final String COL_FORM_SCREEN_BUILDER_FIELD_NAME = "NOMECAMPO";
    public static final String COL_FORM_SCREEN_BUILDER_DESCRIPTION = "DESCRICAO";
    public static final String COL_FORM_SCREEN_BUILDER_POSITION = "ORDEM";
    public static final String COL_TEMPLATE_SCREEN_BUILDER_DEFAULT_VALUE = "VLRDEFAULT";
    public static final String COL_FORM_SCREEN_BUILDER_ID_ENABLE = "READONLY";
    public static final String COL_FORM_SCREEN_BUILDER_TABLE_NAME = "NOMETAB";
    public static final String COL_FORM_SCREEN_BUILDER_FOREIGN_ENTITY = "ENTIDADEESTRANG";
    public static final String COL_FORM_SCREEN_BUILDER_FOREIGN_ENTITY_COD = "EXPRESSAOTABESTRANG";
    public static final String COL_FORM_SCREEN_BUILDER_FIELD_TYPE = "TIPOAPRES";
    /**
     * Filtering on this column with 'S' is how PecScreenBuilder keeps only the shown fields.
     */
    public static final String COL_FORM_SCREEN_BUILDER_VISIBLE = "APRESLANC";
    /**
     * Combined with the visibility filter, 'S' here selects the fields listRequiredFormFields
     * returns.
     */
    public static final String COL_FORM_SCREEN_BUILDER_REQUIRED = "REQUIRED";
    public static final String COL_FORM_SCREEN_BUILDER_MASK = "MASCARA";
    public static final String COL_FORM_SCREEN_BUILDER_COLUMN = "COLUNA";
    public static final String COL_FORM_SCREEN_BUILDER_GROUPING = "AGRUPAMENTO";
}
