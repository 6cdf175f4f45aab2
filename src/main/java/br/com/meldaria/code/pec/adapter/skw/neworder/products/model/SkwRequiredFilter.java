/*
 * Adapter-side form model for a required filter field. fromDynamicVO fills the inherited
 * TemplateForm fields from a DynamicVO's configuration columns, and toRequeridFilter copies those
 * fields into the domain RequiredFilter builder.
 */
package br.com.meldaria.code.pec.adapter.skw.neworder.products.model;

import br.com.meldaria.code.pec.adapter.skw.commons.model.TemplateForm;
import br.com.meldaria.jape.vo.DynamicVO;

import io.codetec.pec.domain.entity.neworder.products.RequiredFilter;
import io.codetec.pec.domain.entity.shared.commons.KeyValue;
import io.codetec.pec.domain.entity.shared.commons.enums.FieldPresentationTypeEnum;

import java.math.BigDecimal;
import java.util.List;

public class SkwRequiredFilter extends TemplateForm<SkwRequiredFilter> {

    private List<KeyValue> options;

    @Override
    public DynamicVO toDynamicVO(DynamicVO vo) throws Exception {
        return null;
    }

    /**
     * Maps columns onto setters and returns this for chaining. The field is enabled only when
     * READONLY is false, and TIPOAPRES is resolved through FieldPresentationTypeEnum.getById.
     */
    @Override
    public SkwRequiredFilter fromDynamicVO(DynamicVO vo) throws Exception {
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
        return this;
    }

    /**
     * id, idField and fieldName go to the builder's constructor and the rest through setters.
     * Values come from the same inherited fields that fromDynamicVO set, some read through the
     * overridden getters below.
     */
    public RequiredFilter toRequeridFilter(){
        return RequiredFilter.builder(this.id, this.idField, this.fieldName)
            .setDescription(this.getDescription())
            .setPosition(this.getPosition())
            .setDefaultValue(this.getDefaultValue())
            .setEnable(this.isEnable())
            .setTableName(this.getTableName())
            .setForeignEntity(this.getForeignEntity())
            .setFieldType(this.getFieldType())
            .build();
    }

    /**
     * Each of these overrides returns the inherited field directly.
     */
    @Override
    public BigDecimal getId() {
        return this.id;
    }

    @Override
    public String getDescription() {
        return this.description;
    }

    @Override
    public BigDecimal getPosition() {
        return this.position;
    }

    @Override
    public FieldPresentationTypeEnum getFieldType() {
        return this.fieldType;
    }

    public List<KeyValue> getOptions() {
        return this.options;
    }
}
