/*
 * Holds a service-order template configuration, read from a database row by fromDynamicVO or
 * assembled through Builder, and turns it into the wizard steps a user goes through. buildSteps
 * always adds the template-selection and form steps. It then adds product and series selection
 * steps according to the product select type, the series flag and the global
 * ServiceOrderParameter.useSeries setting. Each step's label, type and required fields come from
 * PecServiceOrderTemplateStepEnum, which reads this object's select types back, so those must be
 * set before buildSteps runs. toServiceOrderTemplate then copies the display fields and the built
 * steps into the domain ServiceOrderTemplate.
 */
package br.com.meldaria.code.pec.adapter.shared.serviceorder.model;

import br.com.meldaria.code.pec.adapter.shared.serviceorder.model.enums.PecServiceOrderTemplateStepEnum;
import br.com.meldaria.code.pec.adapter.skw.commons.entities.PecEntity;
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

public class ServiceOrderFullTemplate implements PecEntity<ServiceOrderFullTemplate> {

	protected BigDecimal id;
	protected String description;
	protected Boolean enableAttach;
	protected String[] fileTypes;
	protected BigDecimal maximumFileSize;
	protected List<ServiceOrderTemplateStep> steps;

	/**
	 * This and the fields below stay on the adapter side; toServiceOrderTemplate does not copy
	 * them into the domain template.
	 */
	private BigDecimal idService;

	private BigDecimal idUserExcecute;

	private BigDecimal idUserSend;

	private Boolean enable;

	/**
	 * Template-level switch for the series step, which takes effect only when
	 * ServiceOrderParameter.useSeries() is also true (see showSerieSelectStep).
	 */
	private boolean showSeries;

	private ServiceOrderTemplateTypeSelectEnum selectTypeContract;

	private ServiceOrderTemplateTypeSelectEnum selectTypeProduct;

	/**
	 * Leaves every field at its default so fromDynamicVO can fill the instance in place; steps
	 * stays null until buildSteps runs.
	 */
	public ServiceOrderFullTemplate() {

	}

	/**
	 * The id is the only value fixed at creation; every other field stays null or false unless its
	 * setter is called.
	 */
	public static ServiceOrderFullTemplate.Builder builder(BigDecimal id) {
		return new ServiceOrderFullTemplate.Builder(id);
	}

	/**
	 * Copies references as they are, so the fileTypes array and steps list are shared with the
	 * builder.
	 */
	private ServiceOrderFullTemplate(Builder builder) {
		this.id = builder.id;
		this.description = builder.description;
		this.enableAttach = builder.enableAttach;
		this.fileTypes = builder.fileTypes;
		this.maximumFileSize = builder.maximumFileSize;
		this.steps = builder.steps;
		this.idService = builder.idService;
		this.idUserExcecute = builder.idUserExcecute;
		this.idUserSend = builder.idUserSend;
		this.enable = builder.enable;
		this.showSeries = builder.showSeries;
		this.selectTypeContract = builder.selectTypeContract;
		this.selectTypeProduct = builder.selectTypeProduct;
	}

	/**
	 * The product step shows when products are picked in their own step, or when they were meant
	 * to come from a series but series use is off globally, so product picking falls back to its
	 * own step. Example: SERIES with useSeries() false gives true, SERIES with useSeries() true
	 * gives false, and a null select type gives false.
	 */
	public Boolean showProductSelectStep() {
		return ServiceOrderTemplateTypeSelectEnum.STEP.equals(selectTypeProduct)
				|| (ServiceOrderTemplateTypeSelectEnum.SERIES.equals(selectTypeProduct)
						&& !ServiceOrderParameter.useSeries());
	}

	/**
	 * Both the template flag and the global parameter must be true; either one false hides the
	 * series step.
	 */
	public Boolean showSerieSelectStep() {
		return showSeries && ServiceOrderParameter.useSeries();
	}

	/**
	 * Only id, description, attachment settings, file types and steps reach the domain object, so
	 * call buildSteps first or steps holds whatever the builder set, possibly null.
	 */
	public ServiceOrderTemplate toServiceOrderTemplate() {
		return ServiceOrderTemplate.builder(this.id).setDescription(this.description).setEnableAttach(this.enableAttach)
				.setFileTypes(this.fileTypes).setMaximumFileSize(this.maximumFileSize).setSteps(this.steps).build();
	}

	/**
	 * Replaces any previous list, so repeated calls never duplicate steps; order is fixed as
	 * template, form, product, series. Example: product type SERIES, showSeries true and
	 * useSeries() true give SELECT_TEMPLATE, FORM, SELECT_SERIES, and the series step then also
	 * requires CODPROD.
	 */
	public void buildSteps() {
		this.steps = new ArrayList<ServiceOrderTemplateStep>();
		this.steps.add(buildStep(ServiceOrderTemplateStepEnum.SELECT_TEMPLATE));
		this.steps.add(buildStep(ServiceOrderTemplateStepEnum.FORM));
		if (showProductSelectStep()) {
			this.steps.add(buildStep(ServiceOrderTemplateStepEnum.SELECT_PRODUCT));
		}
		if (showSerieSelectStep()) {
			this.steps.add(buildStep(ServiceOrderTemplateStepEnum.SELECT_SERIES));
		}
	}

	private ServiceOrderTemplateStep buildStep(ServiceOrderTemplateStepEnum id) {
		ServiceOrderTemplateStep step = new ServiceOrderTemplateStep();
		// Looks up the adapter constant by the domain constant's string form, so both enums must
		// share constant names; valueOf throws IllegalArgumentException when no name matches.
		PecServiceOrderTemplateStepEnum pecStep = PecServiceOrderTemplateStepEnum.valueOf(id.toString());
		step.setId(id);
		step.setLabel(pecStep.getLabel());
		step.setRequiredFields(pecStep.getRequiredFields(this));
		step.setType(pecStep.getType());
		return step;
	}

	public static class Builder {
		private BigDecimal id;
		private String description;
		private Boolean enableAttach;
		private String[] fileTypes;
		private BigDecimal maximumFileSize;
		private List<ServiceOrderTemplateStep> steps;
		private BigDecimal idService;
		private BigDecimal idUserExcecute;
		private BigDecimal idUserSend;
		private Boolean enable;
		private boolean showSeries;
		private ServiceOrderTemplateTypeSelectEnum selectTypeContract;
		private ServiceOrderTemplateTypeSelectEnum selectTypeProduct;

		private Builder(BigDecimal id) {
			this.id = id;
		}

		public ServiceOrderFullTemplate build() {
			return new ServiceOrderFullTemplate(this);
		}

		public Builder setDescription(String description) {
			this.description = description;
			return this;
		}

		public Builder setEnableAttach(Boolean enableAttach) {
			this.enableAttach = enableAttach;
			return this;
		}

		public Builder setFileTypes(String[] fileTypes) {
			this.fileTypes = fileTypes;
			return this;
		}

		public Builder setMaximumFileSize(BigDecimal maximumFileSize) {
			this.maximumFileSize = maximumFileSize;
			return this;
		}

		public Builder setSteps(List<ServiceOrderTemplateStep> steps) {
			this.steps = steps;
			return this;
		}

		public Builder setIdService(BigDecimal idService) {
			this.idService = idService;
			return this;
		}

		public Builder setIdUserExcecute(BigDecimal idUserExcecute) {
			this.idUserExcecute = idUserExcecute;
			return this;
		}

		public Builder setIdUserSend(BigDecimal idUserSend) {
			this.idUserSend = idUserSend;
			return this;
		}

		public Builder setEnable(Boolean enable) {
			this.enable = enable;
			return this;
		}

		public Builder setShowSeries(boolean showSeries) {
			this.showSeries = showSeries;
			return this;
		}

		public Builder setSelectTypeContract(ServiceOrderTemplateTypeSelectEnum selectTypeContract) {
			this.selectTypeContract = selectTypeContract;
			return this;
		}

		public Builder setSelectTypeProduct(ServiceOrderTemplateTypeSelectEnum selectTypeProduct) {
			this.selectTypeProduct = selectTypeProduct;
			return this;
		}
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

	public BigDecimal getIdService() {
		return idService;
	}

	public BigDecimal getIdUserExcecute() {
		return idUserExcecute;
	}

	public BigDecimal getIdUserSend() {
		return idUserSend;
	}

	public Boolean getEnable() {
		return enable;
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

	@Override
	public DynamicVO toDynamicVO(DynamicVO vo) throws Exception {
		return null;
	}

	@Override
	public ServiceOrderFullTemplate fromDynamicVO(DynamicVO vo) throws Exception {
		this.id = vo.asBigDecimal("CODCFG");
		this.description = vo.asString("NOME");
		this.idService = vo.asBigDecimal("CODSERVICO");
		this.idUserExcecute = vo.asBigDecimal("CODUSUEXEC");
		this.idUserSend = vo.asBigDecimal("CODUSUREM");
		this.enableAttach = vo.asBoolean("EXBANEXO");
		// A stored value such as " pdf,png " becomes {"pdf", "png"}; only the outer whitespace is
		// trimmed, so "pdf, png" keeps a leading space on " png". When StringUtils.isEmpty reports
		// the value empty, fileTypes is null.
		this.fileTypes = StringUtils.isEmpty(vo.asString("TIPOARQUIVO")) ? null
				: vo.asString("TIPOARQUIVO").trim().split(",");
		this.maximumFileSize = vo.asBigDecimal("TAMANHOARQUIVO");
		this.enable = vo.asBoolean("ATIVO");
		this.selectTypeContract = ServiceOrderTemplateTypeSelectEnum.getType(vo.asString("SELECCONT"));
		this.selectTypeProduct = ServiceOrderTemplateTypeSelectEnum.getType(vo.asString("SELECPROD"));
		this.showSeries = vo.asBoolean("INFOSERIE");
		return this;
	}
}
