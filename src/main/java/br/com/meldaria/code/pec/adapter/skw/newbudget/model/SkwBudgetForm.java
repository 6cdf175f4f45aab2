/*
 * Reads one budget field-configuration row into a form object and turns that form into a domain
 * BudgetForm. fromDynamicVO fills the fields inherited from TemplateForm from the row's columns,
 * plus a sum flag. toBudgetForm then copies those values into a BudgetForm through its builder.
 * The row mapping never sets the option list, so callers who need options must call setOptions
 * before toBudgetForm.
 */
package br.com.meldaria.code.pec.adapter.skw.newbudget.model;

import br.com.meldaria.code.pec.adapter.skw.commons.model.TemplateForm;
import br.com.meldaria.jape.vo.DynamicVO;

import io.codetec.pec.domain.entity.newbudget.BudgetForm;
import io.codetec.pec.domain.entity.shared.commons.KeyValue;
import io.codetec.pec.domain.entity.shared.commons.enums.FieldPresentationTypeEnum;

import java.math.BigDecimal;
import java.util.List;

public class SkwBudgetForm extends TemplateForm<SkwBudgetForm> {

    private List<KeyValue> options;
    private Boolean        sumValue;

    @Override
    public DynamicVO toDynamicVO(DynamicVO vo) throws Exception {
        return null;
    }

    @Override
    public SkwBudgetForm fromDynamicVO(DynamicVO vo) throws Exception {
        this.setId(vo.asBigDecimal("CODCFG"));
        this.setIdField(vo.asBigDecimal("NUCAMPO"));
        this.setFieldName(vo.asString("NOMECAMPO"));
        this.setDescription(vo.asString("DESCRICAO"));
        this.setPosition(vo.asBigDecimal("ORDEM"));
        this.setDefaultValue(vo.asString("VLRDEFAULT"));
        // The flag is inverted: a row with READONLY true gives a form with enable false, and the
        // reverse.
        this.setEnable(!vo.asBoolean("READONLY"));
        this.setTableName(vo.asString("NOMETAB"));
        this.setForeignEntity(vo.asString("ENTIDADEESTRANG"));
        // The foreign-entity conditions are stored on the form only; toBudgetForm does not pass
        // them to the builder, so they are visible only through this object.
        this.setForeignEntityCoditions(vo.asString("EXPRESSAOTABESTRANG"));
        // The presentation-type code in TIPOAPRES is resolved to its enum constant here, so
        // toBudgetForm receives a typed value rather than the raw code.
        this.setFieldType(FieldPresentationTypeEnum.getById(vo.asString("TIPOAPRES")));
        this.setSumValue(vo.asBoolean("SOMAVALOR"));

        return this;
    }

    /**
     * id, idField and fieldName go into the builder's factory method, while the rest are set one
     * by one; options come from whatever setOptions stored last and stay null if it was never
     * called.
     */
    public BudgetForm toBudgetForm() {
        return BudgetForm.builder(this.id, this.idField, this.fieldName)
                .setDescription(this.getDescription())
                .setPosition(this.getPosition())
                .setDefaultValue(this.getDefaultValue())
                .setEnable(this.isEnable())
                .setTableName(this.getTableName())
                .setForeignEntity(this.getForeignEntity())
                .setFieldType(this.getFieldType())
                .setSumValue(this.getSumValue())
                .setOptions(this.getOptions())
                .build();
    }

    @Override
    public BigDecimal getId() {
        return id;
    }

    @Override
    public String getDescription() {
        return description;
    }

    @Override
    public BigDecimal getPosition() {
        return position;
    }

    @Override
    public FieldPresentationTypeEnum getFieldType() {
        return this.fieldType;
    }

    public List<KeyValue> getOptions() {
        return options;
    }

    public Boolean getSumValue() {
        return sumValue;
    }

    public void setSumValue(Boolean sumValue) {
        this.sumValue = sumValue;
    }

    public void setOptions(List<KeyValue> options) {
        this.options = options;
    }

}
