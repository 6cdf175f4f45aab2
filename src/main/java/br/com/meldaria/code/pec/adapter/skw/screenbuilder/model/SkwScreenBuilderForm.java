/*
 * Holds one screen-builder field configuration read from a DynamicVO and converts it into the
 * domain ScreenBuilderFormField. fromDynamicVO fills both the inherited TemplateForm properties
 * and this class's visibility, required flag, mask, column size and grouping.
 * toScreenBuilderFormField then normalises these values: it parses the column size text into a
 * number, maps the mask letter to a MaskType, and replaces a null grouping with an empty string.
 */
package br.com.meldaria.code.pec.adapter.skw.screenbuilder.model;

import br.com.meldaria.code.pec.adapter.skw.commons.model.TemplateForm;
import br.com.meldaria.jape.vo.DynamicVO;

import com.meldaria.util.StringUtils;

import io.codetec.pec.domain.entity.builderscreen.ScreenBuilderFormField;
import io.codetec.pec.domain.entity.shared.commons.enums.FieldPresentationTypeEnum;
import io.codetec.pec.domain.entity.shared.commons.enums.MaskType;

import java.math.BigDecimal;

public class SkwScreenBuilderForm extends TemplateForm<SkwScreenBuilderForm> {

    private boolean visible;
    private boolean required;
    /**
     * A single-letter code that getMaskType turns into a MaskType.
     */
    private String mask;
    /**
     * Kept as text and parsed into a BigDecimal only when the field is converted.
     */
    private String columnSize;
    /**
     * The key that the screen builder repository uses to put fields into the same form.
     */
    private String grouping;

    public String getMask() {
        return this.mask;
    }

    public String getColumnSize() {
        return this.columnSize;
    }

    public String getGrouping() {
        return this.grouping;
    }

    public void setMask(String mask) {
        this.mask = mask;
    }

    public void setColumnSize(String columnSize) {
        this.columnSize = columnSize;
    }

    public void setGrouping(String grouping) {
        this.grouping = grouping;
    }

    public boolean isVisible() {
        return this.visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public boolean isRequired() {
        return this.required;
    }

    public void setRequired(boolean required) {
        this.required = required;
    }

    @Override
    public DynamicVO toDynamicVO(DynamicVO toDynamicVO) throws Exception {
        return null;
    }

    @Override
    public SkwScreenBuilderForm fromDynamicVO(DynamicVO fromDynamicVO) throws Exception {

        setId(fromDynamicVO.asBigDecimal("CODCFG"));
        setIdField(fromDynamicVO.asBigDecimal("NUCAMPO"));
        setFieldName(fromDynamicVO.asString("NOMECAMPO"));
        setDescription(fromDynamicVO.asString("DESCRICAO"));
        setPosition(fromDynamicVO.asBigDecimal("ORDEM"));
        setDefaultValue(fromDynamicVO.asString("VLRDEFAULT"));
        // Enable is the inverse of READONLY, so a read-only column gives a disabled field.
        setEnable(!fromDynamicVO.asBoolean("READONLY"));
        setTableName(fromDynamicVO.asString("NOMETAB"));
        setForeignEntity(fromDynamicVO.asString("ENTIDADEESTRANG"));
        setForeignEntityCoditions(fromDynamicVO.asString("EXPRESSAOTABESTRANG"));
        // The presentation type is looked up from the TIPOAPRES code through
        // FieldPresentationTypeEnum.getById.
        setFieldType(FieldPresentationTypeEnum.getById(fromDynamicVO.asString("TIPOAPRES")));
        setVisible(fromDynamicVO.asBoolean("APRESLANC"));
        setRequired(fromDynamicVO.asBoolean("REQUIRED"));
        setMask(fromDynamicVO.asString("MASCARA"));
        setColumnSize(fromDynamicVO.asString("COLUNA"));
        setGrouping(fromDynamicVO.asString("AGRUPAMENTO"));

        return this;
    }

    public ScreenBuilderFormField toScreenBuilderFormField() {
        // An empty column size becomes null, and any other value is parsed, so "6" becomes 6. Text
        // that is not numeric makes new BigDecimal throw NumberFormatException. The id, idField
        // and fieldName are read directly from the inherited fields.
        return ScreenBuilderFormField.builder(this.id, this.idField, this.fieldName)
            .setDescription(getDescription()).setPosition(getPosition()).setDefaultValue(getDefaultValue())
            .setEnable(isEnable()).setTableName(getTableName()).setForeignEntity(getForeignEntity())
            .setFieldType(getFieldType()).setVisible(isVisible()).setRequired(isRequired())
            .setColumnSize(StringUtils.isEmpty(getColumnSize()) ? null : new BigDecimal(getColumnSize()))
            .setGrouping(getGrouping() == null ? "" : getGrouping())
            .setMask(getMaskType()).build();
    }

    /**
     * The mask letters are case-sensitive, so "c" yields null while "C" yields currency. An empty
     * mask, or any letter other than the seven listed, gives no mask type.
     */
    private MaskType getMaskType() {

        if (StringUtils.isEmpty(getMask()))
            return null;

        switch (getMask()) {
        case "C":
            return MaskType.currency;
        case "F":
            return MaskType.cpfCnpj;
        case "P":
            return MaskType.phone;
        case "D":
            return MaskType.date;
        case "H":
            return MaskType.dateTime;
        case "E":
            return MaskType.email;
        case "A":
            return MaskType.cep;
        default:
            return null;
        }
    }
}
