/*
 * Holds a service-order template configuration read from a row and turns it into the domain
 * ServiceOrderTemplate. fromDynamicVO fills the fields. buildSteps then derives the steps from the
 * product and series settings and ServiceOrderParameter.useSeries(). toServiceOrderTemplate passes
 * description, attachment settings and steps on. Calls must follow that order: steps stay null
 * until buildSteps or setSteps runs, and the step choice reads selectTypeProduct and showSeries.
 */
package br.com.meldaria.code.pec.adapter.skw.serviceorder.model;

import br.com.meldaria.code.pec.adapter.skw.commons.entities.PecEntity;
import br.com.meldaria.code.pec.adapter.skw.serviceorder.model.enums.SkwServiceOrderTemplateStepEnum;
import br.com.meldaria.code.pec.adapter.skw.serviceorder.param.ServiceOrderParameter;
import br.com.meldaria.jape.vo.DynamicVO;

import com.meldaria.util.StringUtils;

import io.codetec.pec.domain.entity.serviceorder.ServiceOrderTemplate;
import io.codetec.pec.domain.entity.serviceorder.ServiceOrderTemplateStep;
import io.codetec.pec.domain.entity.serviceorder.enums.ServiceOrderTemplateStepEnum;
import io.codetec.pec.domain.entity.serviceorder.enums.ServiceOrderTemplateTypeSelectEnum;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class SkwServiceOrderTemplate implements PecEntity<SkwServiceOrderTemplate> {

    private BigDecimal id;
    private String description;
    private Boolean enableAttach;
    /**
     * Extensions from TIPOARQUIVO, each starting with a dot or containing one; null when the
     * column is empty.
     */
    private String[] fileTypes;
    private BigDecimal maximumFileSize;
    private List<ServiceOrderTemplateStep> steps;
    private BigDecimal idService;
    private BigDecimal idUserExcecute;
    private BigDecimal idUserSend;
    private Boolean enable;
    /**
     * From INFOSERIE; it shows the series step only when series use is also enabled by
     * ServiceOrderParameter.
     */
    private boolean showSeries;
    private ServiceOrderTemplateTypeSelectEnum selectTypeContract;
    private ServiceOrderTemplateTypeSelectEnum selectTypeProduct;

    /**
     * Always adds SELECT_TEMPLATE then FORM, followed by SELECT_PRODUCT and SELECT_SERIES when
     * their checks pass, so the list holds two to four steps in that order; each call replaces the
     * previous list.
     */
    public void buildSteps() {
        this.steps = new ArrayList<>();
        this.steps.add(buildStep(ServiceOrderTemplateStepEnum.SELECT_TEMPLATE));
        this.steps.add(buildStep(ServiceOrderTemplateStepEnum.FORM));

        if (showProductSelectStep())
            this.steps.add(buildStep(ServiceOrderTemplateStepEnum.SELECT_PRODUCT));

        if (showSerieSelectStep())
            this.steps.add(buildStep(ServiceOrderTemplateStepEnum.SELECT_SERIES));

    }

    private ServiceOrderTemplateStep buildStep(ServiceOrderTemplateStepEnum id) {
        ServiceOrderTemplateStep step = new ServiceOrderTemplateStep();
        // The local enum is looked up by the constant name given by id.toString(); if no constant
        // matches, valueOf throws IllegalArgumentException.
        SkwServiceOrderTemplateStepEnum skwStep = SkwServiceOrderTemplateStepEnum.valueOf(id.toString());

        step.setId(id);
        step.setLabel(skwStep.getLabel());
        // Passes this template to getRequiredFields, so the fields set by fromDynamicVO should be
        // in place before steps are built.
        step.setRequiredFields(skwStep.getRequiredFields(this));
        step.setType(skwStep.getType());
        return step;
    }

    @Override
    public DynamicVO toDynamicVO(DynamicVO vo) throws Exception {
        return null;
    }

    /**
     * Reads one row into this instance and returns it. ServiceOrderTemplateTypeSelectEnum.getType
     * turns SELECCONT and SELECPROD into select types, and TIPOARQUIVO goes through
     * buildFileTypes.
     */
    @Override
    public SkwServiceOrderTemplate fromDynamicVO(DynamicVO vo) throws Exception {
        this.setId(vo.asBigDecimal("CODCFG"));
        this.setDescription(vo.asString("NOME"));
        this.setIdService(vo.asBigDecimal("CODSERVICO"));
        this.setIdUserExcecute(vo.asBigDecimal("CODUSUEXEC"));
        this.setIdUserSend(vo.asBigDecimal("CODUSUREM"));
        this.setEnableAttach(vo.asBoolean("EXBANEXO"));
        this.setFileTypes(buildFileTypes(vo.asString("TIPOARQUIVO")));
        this.setMaximumFileSize(vo.asBigDecimal("TAMANHOARQUIVO"));
        this.setEnable(vo.asBoolean("ATIVO"));
        this.setSelectTypeContract(ServiceOrderTemplateTypeSelectEnum.getType(vo.asString("SELECCONT")));
        this.setSelectTypeProduct(ServiceOrderTemplateTypeSelectEnum.getType(vo.asString("SELECPROD")));
        this.setShowSeries(vo.asBoolean("INFOSERIE"));
        return this;
    }

    /**
     * Shown when products are chosen as a step, or when they are set to come from series but
     * series are disabled; so with SERIES and useSeries() false, the product step replaces the
     * series step.
     */
    public Boolean showProductSelectStep() {
        return ServiceOrderTemplateTypeSelectEnum.STEP.equals(this.selectTypeProduct) || (ServiceOrderTemplateTypeSelectEnum.SERIES.equals(this.selectTypeProduct) && !ServiceOrderParameter.useSeries());
    }

    /**
     * Needs both the template flag and the global parameter; for example, showSeries true with
     * useSeries() false shows no series step.
     */
    public Boolean showSerieSelectStep() {
        return this.showSeries && ServiceOrderParameter.useSeries();
    }

    /**
     * Only id, description, attachment settings and steps go to the domain object; service, users,
     * enable and select types stay on this class.
     */
    public ServiceOrderTemplate toServiceOrderTemplate() {
        ServiceOrderTemplate serviceOrderTemplate = ServiceOrderTemplate.builder(this.id)
                .setDescription(this.description)
                .setEnableAttach(this.enableAttach)
                .setFileTypes(this.fileTypes)
                .setMaximumFileSize(this.maximumFileSize)
                .setSteps(this.steps)
                .build();
        return serviceOrderTemplate;
    }

    /**
     * Trims only the whole string before splitting on commas, so "pdf,.png" becomes [".pdf",
     * ".png"], and an entry with a dot anywhere, such as "tar.gz", is kept as is; an empty input
     * gives null.
     */
    private String[] buildFileTypes(String types) {
        if (StringUtils.isEmpty(types))
            return null;

        String[] listTypes = types.trim().split(",");
        for (int i = 0; i < listTypes.length; i++) {
            // Prefixes a dot to extensions that don't already contain one
            listTypes[i] = listTypes[i].contains(".") ? listTypes[i] : ".".concat(listTypes[i]);
        }
        return listTypes;
    }

    public BigDecimal getId() {
        return id;
    }

    public String getDescription() {
        return description;
    }

    public Boolean getEnableAttach() {
        return enableAttach;
    }

    public String[] getFileTypes() {
        return fileTypes;
    }

    public BigDecimal getMaximumFileSize() {
        return maximumFileSize;
    }

    public List<ServiceOrderTemplateStep> getSteps() {
        return steps;
    }

    public void setId(BigDecimal id) {
        this.id = id;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setEnableAttach(Boolean enableAttach) {
        this.enableAttach = enableAttach;
    }

    public void setFileTypes(String[] fileTypes) {
        this.fileTypes = fileTypes;
    }

    public void setMaximumFileSize(BigDecimal maximumFileSize) {
        this.maximumFileSize = maximumFileSize;
    }

    public void setSteps(List<ServiceOrderTemplateStep> steps) {
        this.steps = steps;
    }

    public BigDecimal getIdService() {
        return idService;
    }

    public BigDecimal getIdUserExcecute() {
        return idUserExcecute;
    }

    public BigDecimal getIdUserSend() {
        return idUserSend;
    }

    public boolean isShowSeries() {
        return showSeries;
    }

    public ServiceOrderTemplateTypeSelectEnum getSelectTypeContract() {
        return selectTypeContract;
    }

    public ServiceOrderTemplateTypeSelectEnum getSelectTypeProduct() {
        return selectTypeProduct;
    }

    public void setIdService(BigDecimal idService) {
        this.idService = idService;
    }

    public void setIdUserExcecute(BigDecimal idUserExcecute) {
        this.idUserExcecute = idUserExcecute;
    }

    public void setIdUserSend(BigDecimal idUserSend) {
        this.idUserSend = idUserSend;
    }

    public void setShowSeries(boolean showSeries) {
        this.showSeries = showSeries;
    }

    public void setSelectTypeContract(ServiceOrderTemplateTypeSelectEnum selectTypeContract) {
        this.selectTypeContract = selectTypeContract;
    }

    public void setSelectTypeProduct(ServiceOrderTemplateTypeSelectEnum selectTypeProduct) {
        this.selectTypeProduct = selectTypeProduct;
    }


    public Boolean getEnable() {
        return enable;
    }

    public void setEnable(Boolean enable) {
        this.enable = enable;
    }
}
