/*
 * Abstract base for a form field definition. It holds the field's id, name, description, position,
 * default value and presentation type, plus the foreign entity and filter condition used to fill
 * option lists. listOptions returns an empty list unless the type is OPTIONS. Otherwise it builds
 * a filter from foreignEntityCoditions, substituting the current user, partner and contact ids. It
 * then loads the matching rows of foreignEntity and turns each row into a KeyValue of its joined
 * primary key and presentation field.
 */
package br.com.meldaria.code.pec.adapter.skw.commons.model;

import br.com.meldaria.code.pec.adapter.skw.commons.entities.PecEntity;
import br.com.meldaria.code.pec.authentication.PecAuth;
import br.com.meldaria.jape.vo.DynamicVO;
import br.com.meldaria.jape.wrapper.JapeFactory;
import br.com.meldaria.modelcore.metadata.DataDictionaryUtils;
import br.com.meldaria.modelcore.util.CRUDUtils;

import com.meldaria.util.StringUtils;

import io.codetec.pec.domain.entity.shared.commons.KeyValue;
import io.codetec.pec.domain.entity.shared.commons.enums.FieldPresentationTypeEnum;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;

public abstract class TemplateForm<T> implements PecEntity<T> {

    protected BigDecimal id;

    protected BigDecimal idField;

    protected String fieldName;

    protected String description;

    protected BigDecimal position;

    protected boolean enable;

    protected Object defaultValue;

    protected String tableName;

    protected String foreignEntity;

    /**
     * Raw filter expression for foreignEntity; it may contain ${CODUSU}, ${CODPARC} and ${CODCTT}
     * placeholders, which buildQuery replaces.
     */
    protected String foreignEntityCoditions;

    /**
     * Only OPTIONS makes listOptions query the foreign entity; any other value, including null,
     * yields an empty list.
     */
    protected FieldPresentationTypeEnum fieldType;

    /**
     * Returns a new list on every call and never returns null, even when the lookup fails.
     */
    public ArrayList<KeyValue> listOptions(){
        if(!this.existOptions()){
            return new ArrayList<>();
        }

        return this.buildOptions();
    }

    private boolean existOptions(){
        return FieldPresentationTypeEnum.OPTIONS.equals(this.fieldType);
    }

    /**
     * Any exception while reading metadata or rows is printed and swallowed, so the caller gets
     * whatever options were collected before the failure, possibly none.
     */
    private ArrayList<KeyValue> buildOptions(){
        ArrayList<KeyValue> options = new ArrayList<>();
        try{
            CRUDUtils.Criteria finalCriteria = new CRUDUtils.Criteria();
            finalCriteria.appendExpression(this.buildQuery());

            // The metadata supplies the foreign entity's primary-key columns and its presentation
            // field, which give each option its key and label.
            DataDictionaryUtils.InstanceInformationMetadata im = DataDictionaryUtils.getInstanceMetadata(this.foreignEntity, "PT_BR", null, BigDecimal.ZERO);
            Collection<DynamicVO> entityDadosVO = JapeFactory.dao(this.foreignEntity).find(finalCriteria.getExpression());

            for(DynamicVO entityDadoVO:entityDadosVO){
                // Composite keys are joined with "-"
                StringBuilder key = new StringBuilder();
                // Example: pk columns CODEMP and NUNOTA with values 1 and 250 give the key 1-250;
                // a single pk gives just its value, and a null property appends the text null.
                for(String pk:im.pk){
                    if(key.length() > 0){
                        key.append("-");
                    }
                    key.append(entityDadoVO.getProperty(pk));
                }

                // The key is passed as the StringBuilder itself; when the entity has no
                // presentation field, the label is an empty string.
                options.add(
                        KeyValue
                                .builder(
                                        key,
                                        StringUtils.getEmptyAsNull(im.presentationField) == null
                                                ? "" : entityDadoVO.getProperty(im.presentationField)
                                )
                                .build()
                );
            }

        }catch(Exception e){
            e.printStackTrace();
        }

        return options;
    }

    /**
     * Without conditions the filter is the always-true 1 = 1, so every row of the foreign entity
     * is returned. Each placeholder becomes the integer part of the current session's id; for
     * example, user id 12 turns CODUSU = ${CODUSU} into CODUSU = 12.
     */
    private String buildQuery(){
        String query = !StringUtils.isEmpty(this.foreignEntityCoditions) ? this.foreignEntityCoditions : " 1 = 1 ";
        query = query.replace("${CODUSU}", String.valueOf(PecAuth.getCurrent().getIdUser().intValue()));
        query = query.replace("${CODPARC}", String.valueOf(PecAuth.getCurrent().getIdPartner().intValue()));
        query = query.replace("${CODCTT}", String.valueOf(PecAuth.getCurrent().getIdContact().intValue()));

        return query;
    }

    public BigDecimal getId() {
        return id;
    }

    public BigDecimal getIdField() {
        return idField;
    }

    public String getFieldName() {
        return fieldName;
    }

    public String getDescription() {
        return description;
    }

    public BigDecimal getPosition() {
        return position;
    }

    public boolean isEnable() {
        return enable;
    }

    public Object getDefaultValue() {
        return defaultValue;
    }

    public String getForeignEntity(){
        return this.foreignEntity;
    }

    public String getForeignEntityCoditions(){
        return this.foreignEntityCoditions;
    }

    public FieldPresentationTypeEnum getFieldType(){
        return this.fieldType;
    }

    public void setId(BigDecimal id) {
        this.id = id;
    }

    public void setIdField(BigDecimal idField) {
        this.idField = idField;
    }

    public void setFieldName(String fieldName) {
        this.fieldName = fieldName;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setPosition(BigDecimal position) {
        this.position = position;
    }

    public void setEnable(boolean enable) {
        this.enable = enable;
    }

    public void setDefaultValue(Object defaultValue) {
        this.defaultValue = defaultValue;
    }

    public void setForeignEntity(String foreignEntity){
        this.foreignEntity = foreignEntity;
    }

    public void setForeignEntityCoditions(String foreignEntityCoditions){
        this.foreignEntityCoditions = foreignEntityCoditions;
    }

    public void setFieldType(FieldPresentationTypeEnum fieldType){
        this.fieldType = fieldType;
    }

    public String getTableName(){
        return this.tableName;
    }
    public void setTableName(String tableName){
        this.tableName = tableName;
    }
}
