/*
 * Maps a form-field configuration row to SkwServiceOrderForm and from there to the domain
 * ServiceOrderForm; fromDynamicVO must run first, since toServiceOrderTemplate only copies the
 * fields it filled.
 */
package br.com.meldaria.code.pec.adapter.skw.serviceorder.model;

import br.com.meldaria.code.pec.adapter.skw.commons.model.TemplateForm;
import br.com.meldaria.jape.vo.DynamicVO;

import io.codetec.pec.domain.entity.serviceorder.ServiceOrderForm;
import io.codetec.pec.domain.entity.shared.commons.enums.FieldPresentationTypeEnum;

public class SkwServiceOrderForm extends TemplateForm<SkwServiceOrderForm> {

    /**
     * In fromDynamicVO, visible comes from APRESLANC, required from REQUIRED and placeholder from
     * PLACEHOLDER.
     */
    private boolean visible;
    private boolean required;
    private String placeholder;

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public boolean isRequired() {
        return required;
    }

    public void setRequired(boolean required) {
        this.required = required;
    }

    public String getPlaceholder() {
        return placeholder;
    }

    public void setPlaceholder(String placeholder) {
        this.placeholder = placeholder;
    }

    @Override
    public DynamicVO toDynamicVO(DynamicVO vo) throws Exception {
        return null;
    }

    /**
     * Reads one row into this instance and returns it, so calls can chain; the field is enabled
     * only when READONLY is false, and TIPOAPRES is mapped through
     * FieldPresentationTypeEnum.getById.
     */
    @Override
    public SkwServiceOrderForm fromDynamicVO(DynamicVO vo) throws Exception {
        this.setId(vo.asBigDecimal("CODCFG"));
        this.setIdField(vo.asBigDecimal("NUCAMPO"));
        this.setFieldName(vo.asString("NOMECAMPO"));
        this.setDescription(vo.asString("DESCRICAO"));
        this.setPosition(vo.asBigDecimal("ORDEM"));
        this.setDefaultValue(vo.asString("VLRDEFAULT"));
        this.setEnable(!vo.asBoolean("READONLY"));
        this.setTableName(vo.asString("NOMETAB"));
        this.setForeignEntity(vo.asString("ENTIDADEESTRANG"));
        this.setForeignEntityCoditions(vo.asString("EXPRESSAOTABESTRANG"));
        this.setFieldType(FieldPresentationTypeEnum.getById(vo.asString("TIPOAPRES")));
        this.setVisible(vo.asBoolean("APRESLANC"));
        this.setRequired(vo.asBoolean("REQUIRED"));
        this.setPlaceholder(vo.asString("PLACEHOLDER"));
        return this;
    }

    /**
     * Builds the domain form with id, idField and fieldName as builder arguments and the remaining
     * settings, including visible, required and placeholder, set one by one.
     */
    public ServiceOrderForm toServiceOrderTemplate() {
       ServiceOrderForm serviceOrderForm = ServiceOrderForm.builder(this.id,this.idField,this.fieldName)
               .setDescription(this.getDescription())
               .setPosition(this.getPosition())
               .setDefaultValue(this.getDefaultValue())
               .setEnable(this.isEnable())
               .setTableName(this.getTableName())
               .setForeignEntity(this.getForeignEntity())
               .setFieldType(this.getFieldType())
               .setVisible(this.isVisible())
               .setRequired(this.isRequired())
               .setPlaceholder(this.getPlaceholder())
               .build();
        return serviceOrderForm;
    }
}
