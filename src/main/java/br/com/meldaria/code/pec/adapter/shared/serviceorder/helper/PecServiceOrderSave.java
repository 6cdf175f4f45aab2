/*
 * Builds and persists one service order header and its item from a submitted ServiceOrder. The
 * constructor loads the order's template, checks required form fields and per-step required
 * values, then takes contract, product and serial values out of the submitted values list. A
 * caller then runs initializeHeader and initializeItem, and finally save, which creates the
 * header, then the item linked to the header's NUMOS, then the attachments, then the SLA dates.
 * Each value object is filled in layers: fixed base values, then form values converted by
 * data-dictionary SQL type, then caller parameters, so a later layer overwrites an earlier one.
 */
package br.com.meldaria.code.pec.adapter.shared.serviceorder.helper;

import br.com.meldaria.code.pec.adapter.shared.serviceorder.model.ServiceOrderFullTemplate;
import br.com.meldaria.code.pec.adapter.skw.serviceorder.model.SkwServiceOrderForm;
import br.com.meldaria.code.pec.authentication.PecAuth;
import br.com.meldaria.code.pec.utils.LogUtils;
import br.com.meldaria.jape.EntityFacade;
import br.com.meldaria.jape.bmp.PersistentLocalEntity;
import br.com.meldaria.jape.core.JapeSession;
import br.com.meldaria.jape.util.JapeSessionContext;
import br.com.meldaria.jape.vo.DynamicVO;
import br.com.meldaria.jape.vo.EntityVO;
import br.com.meldaria.mgeserv.model.sla.SLAHelpper;
import br.com.meldaria.mgeserv.model.sla.SLAUtil;
import br.com.meldaria.modelcore.MGEModelException;
import br.com.meldaria.modelcore.facades.LimpadorArquivosTemporariosJobBean;
import br.com.meldaria.modelcore.facades.MGEFrontFacade;
import br.com.meldaria.modelcore.metadata.DataDictionaryUtils;
import br.com.meldaria.modelcore.metadata.FieldMetadata;
import br.com.meldaria.modelcore.util.EntityFacadeFactory;
import br.com.meldaria.modulemgr.ModuleMgr;

import com.meldaria.model.apps.servico.OrdemServicoSF;
import com.meldaria.model.apps.servico.OrdemServicoSFHome;
import com.meldaria.model.entities.vo.AnexoVO;
import com.meldaria.util.SessionFile;
import com.meldaria.util.TimeUtils;

import io.codetec.pec.domain.entity.serviceorder.ServiceOrder;
import io.codetec.pec.domain.entity.serviceorder.ServiceOrderFormValue;
import io.codetec.pec.domain.entity.serviceorder.ServiceOrderTemplateStep;
import io.codetec.pec.domain.entity.serviceorder.enums.ServiceOrderTemplateStepEnum;
import io.codetec.pec.domain.entity.shared.commons.Attachment;
import io.codetec.pec.usecase.commons.exceptions.RequiredParametersException;

import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.sql.Timestamp;
import java.sql.Types;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

public class PecServiceOrderSave {

	private static final Logger LOGGER = new LogUtils(PecServiceOrderSave.class).getLogger();
	
	/**
	 * Shared by initializeItem, persistHeader and persistItem; initializeHeader fetches its own
	 * local facade instead.
	 */
	private EntityFacade dwfFacade = EntityFacadeFactory.getDWFFacade();
	
	private ServiceOrder serviceOrder;
	
	private ServiceOrderFullTemplate fullTemplate;
	
	/**
	 * Null until initializeHeader runs; persistHeader refuses to run while it is still null.
	 */
	private DynamicVO headerVO;
	
	private DynamicVO itemVO;
	
	/**
	 * Set only by extractRequiredValuesByStep; it stays null when no step requires NUMCONTRATO,
	 * and the header then gets a null contract.
	 */
	private BigDecimal idContract;
	
	private BigDecimal idProduct;
	
	private String idSerie;
	
	/**
	 * Applied last in initializeHeader, so entries must be added before that call to take effect.
	 */
	private Map<String, Object> headerParam;
	
	private Map<String, Object> itemParam;
	
	public PecServiceOrderSave(ServiceOrder serviceOrder) throws Exception {
		this.serviceOrder = serviceOrder;
		// The template must be loaded first because validation and extraction both read its steps.
		this.fullTemplate = PecServiceOrderTemplate.findTemplateById(serviceOrder.getIdTemplate());
		this.headerParam = new HashMap<>();
		this.itemParam = new HashMap<>();
		// Validation runs before extraction because extraction removes entries from the submitted
		// values list, and the checks need to see them.
		validateValues();
		extractRequiredValuesByStep();
	}
	
	public void initializeHeader() throws Exception {
		EntityFacade dwfFacade = EntityFacadeFactory.getDWFFacade();
		// Starting from the entity's default value object keeps defaults for every column not set
		// in the steps below.
		headerVO = (DynamicVO) dwfFacade.getDefaultValueObjectInstance("OrdemServico");
		initializeBaseValuesHeader();
		fillValuesHeader();
		fillValuesParamHeader();
	}	

	public void initializeItem() throws Exception {
		itemVO = (DynamicVO) dwfFacade.getDefaultValueObjectInstance("ItemOrdemServico");
		initializeBaseValuesItem();
		fillValuesItem();
		fillValuesParamItem();
	}
	public BigDecimal save() throws Exception {
		try {
			// Turns this session property off before the persistence steps; it is set back to null
			// after the SLA step.
			JapeSessionContext.putProperty("subos.aplica.validacoes", false);
			
			// The header must exist first: its generated id links the item, the attachments and
			// the SLA update.
			BigDecimal id = persistHeader();
			
			persistItem(id);
			
			persistAttachment(id);
			
			sla(id);
			
			JapeSessionContext.putProperty("subos.aplica.validacoes", null);
			
			return id;
			
		} catch (Exception e) {
			// Logs the stack trace, then wraps the exception so the caller receives an
			// MGEModelException.
			LogUtils.buildLogError(LOGGER, "Erro ao salvar ordem de serviço", e.getStackTrace(), "save");
			// The original exception is wrapped so its message and cause reach the caller.
			throw new MGEModelException(e);
		}
	}
	
	public void persistAttachment(BigDecimal id) throws Exception {
		// One session id, read from a JapeSession property, is used to reach the front facade for
		// every attachment.
		String session = JapeSession.getPropertyAsString("pec.service.order.save.session");
		// A null attachment list is skipped; an empty list does nothing.
		if (serviceOrder.getAttachments() != null)
			for (Attachment attachment : serviceOrder.getAttachments()) {
				persistAttachment(session, id, attachment);
			}
	}
	
	public void validateValues() throws Exception {
		validateRequiredFormFields();
		validateSteps();
	}
	
	/**
	 * Same key as a form field overwrites the form value, because params are applied after the
	 * form values.
	 */
	public void setHeaderParam(String name, Object value) {
		headerParam.put(name, value);
	}
	
	public void setItemParam(String name, Object value) {
		itemParam.put(name, value);
	}
	
	private BigDecimal persistHeader() throws Exception {
		if (headerVO == null)
			throw new MGEModelException("Por favor inicialize o cabeçalho da OS.");
		// The entity created here carries the generated NUMOS in its value object, which is read
		// back as the new order id.
		PersistentLocalEntity osPLE = dwfFacade.createEntity("OrdemServico", (EntityVO) headerVO);
		DynamicVO osVO = (DynamicVO) osPLE.getValueObject();
		BigDecimal id = osVO.asBigDecimal("NUMOS");
		return id;
	}
	
	private void persistItem(BigDecimal id) throws Exception {
		if (itemVO == null)
			throw new MGEModelException("Por favor inicialize o item da OS.");
		// Links the item to the header created just before.
		this.itemVO.setProperty("NUMOS", id);
		PersistentLocalEntity itemOSPLE = dwfFacade.createEntity("ItemOrdemServico", (EntityVO) itemVO);
		DynamicVO itemOsVO = (DynamicVO) itemOSPLE.getValueObject();
		// Uses the NUMITEM assigned on creation, so it must run after createEntity.
		SLAHelpper.combinaRegraSLA(id, itemOsVO.asBigDecimal("NUMITEM"));
	}
	
	private void sla(BigDecimal id) throws Exception {
		// Only orders that SLAUtil reports as SLA orders get their deadline and expected dates
		// updated.
		if (SLAUtil.ehOsDeSLA(id)) {
			SLAHelpper.atualizaDataLimiteTempoSlaOSeItem(id);
			SLAHelpper.setDataPrevistaCabOs(id);
		}
	}
	
	private void initializeBaseValuesHeader() {
		headerVO.setProperty("DHCHAMADA", TimeUtils.getNow());
		// Partner and contact come from the current authenticated user, not from the template.
		headerVO.setProperty("CODPARC", PecAuth.getCurrent().getIdPartner());
		headerVO.setProperty("CODCONTATO", PecAuth.getCurrent().getIdContact());
		// Three user columns all receive the template's sending user.
		headerVO.setProperty("CODUSURESP", fullTemplate.getIdUserSend());
		headerVO.setProperty("CODUSUSOLICITANTE", fullTemplate.getIdUserSend());
		headerVO.setProperty("CODUSUALTER", fullTemplate.getIdUserSend());
		headerVO.setProperty("NUMCONTRATO", idContract);
	}
	
	private void initializeBaseValuesItem() {
		itemVO.setProperty("NUMOS", null);
		itemVO.setProperty("CODSERV", fullTemplate.getIdService());
		itemVO.setProperty("CODUSU", fullTemplate.getIdUserExcecute());
		itemVO.setProperty("CODUSUREM", fullTemplate.getIdUserSend());
		itemVO.setProperty("CODUSUALTER", fullTemplate.getIdUserSend());
		itemVO.setProperty("CODPROD", idProduct);
		// Each timestamp calls currentTimeMillis separately, so the four values can differ by a
		// few milliseconds.
		itemVO.setProperty("DHENTRADA", new Timestamp(System.currentTimeMillis()));
		itemVO.setProperty("DHPREVISTA", new Timestamp(System.currentTimeMillis()));
		itemVO.setProperty("DTALTER", new Timestamp(System.currentTimeMillis()));
		itemVO.setProperty("TEMPPREVISTO", new Timestamp(System.currentTimeMillis()));
		itemVO.setProperty("SERIE", idSerie);
	}
	
	private void extractRequiredValuesByStep() {
		// Steps are visited in template order; if two steps require the same field, the later
		// step's value is the one kept.
		for (ServiceOrderTemplateStep step : fullTemplate.getSteps()) {
			if (step.getRequiredFields().contains("NUMCONTRATO")) {
				Object id = extracValueByList("NUMCONTRATO", step.getId());
				// The value is truncated to a whole number, e.g. "12.7" becomes 12; a missing
				// value leaves id null and toString throws.
				idContract =  BigDecimal.valueOf(new BigDecimal(id.toString()).intValue());
			}
			if (step.getRequiredFields().contains("CODPROD")) {
				// The value must be a Double, e.g. 42.0 becomes 42; any other type throws
				// ClassCastException.
				idProduct =  BigDecimal.valueOf(((Double) extracValueByList("CODPROD", step.getId())).intValue());
			}
			if (step.getRequiredFields().contains("CODBEM")) {
				// The value must be a String or the cast throws.
				idSerie =  (String) extracValueByList("CODBEM", step.getId());
			}
		}
	}
		
	private void fillValuesHeader() throws ParseException, Exception {
		List<SkwServiceOrderForm> fieldsForm = PecServiceOrderTemplate.listAllFormFieldsHead(serviceOrder.getIdTemplate());
		fillValues(headerVO, serviceOrder.getValues(), fieldsForm, "OrdemServico");
	}
	
	private void fillValuesParamHeader() throws ParseException, Exception {
		// Runs after fillValuesHeader, so each entry replaces any form value with the same key.
		for (Map.Entry<String, Object> value : headerParam.entrySet()) {
			headerVO.setProperty(value.getKey(), value.getValue());
		}
	}
	
	private void fillValuesItem() throws ParseException, Exception {
		List<SkwServiceOrderForm> fieldsForm = PecServiceOrderTemplate.listAllFormFieldsItems(serviceOrder.getIdTemplate());
		fillValues(itemVO, serviceOrder.getValues(), fieldsForm, "ItemOrdemServico");
	}
	
	private void fillValuesParamItem() throws ParseException, Exception {
		for (Map.Entry<String, Object> value : itemParam.entrySet()) {
			itemVO.setProperty(value.getKey(), value.getValue());
		}
	}
	
	private void fillValues(DynamicVO vo, 
						    List<ServiceOrderFormValue> values, 
						    List<SkwServiceOrderForm> fieldsForm, 
						    String entity) throws ParseException, Exception {
		
		// Every form field of the entity is visited; a field whose value is neither a template
		// default nor submitted keeps whatever the object already held.
		for (SkwServiceOrderForm fieldForm : fieldsForm) {
			if (isTemplateValue(fieldForm)) {
				// Read-only or hidden fields with a default take the template default and ignore
				// any submitted value.
				vo.setProperty(fieldForm.getFieldName(), extractValue(fieldForm.getDefaultValue().toString(), fieldForm.getFieldName(), entity));
			} else {
				// Submitted values are matched by field id and name, regardless of step.
				ServiceOrderFormValue fieldValue = findValue(fieldForm.getIdField(), fieldForm.getFieldName(), values);
				if (fieldValue != null) {
					vo.setProperty(fieldForm.getFieldName(), extractValue(fieldValue.getValue().toString(), fieldForm.getFieldName(), entity));
				}
			}
		}
	}
	
	private boolean isTemplateValue(SkwServiceOrderForm fieldForm) {
		// True when the field is disabled or hidden and has a default, e.g. visible but disabled
		// with a default gives true; enabled and visible gives false.
		return (!fieldForm.isEnable() || !fieldForm.isVisible()) && fieldForm.getDefaultValue() != null; 
	}
	
	private void validateRequiredFormFields() {
		List<SkwServiceOrderForm> listRequiredFormFields = PecServiceOrderTemplate.listRequiredFormFields(serviceOrder.getIdTemplate());
		// Stops at the first missing field, using its description in the message.
		for (SkwServiceOrderForm formField : listRequiredFormFields) {
			if (!existValue(formField.getIdField(), formField.getFieldName())) {
				throw new RequiredParametersException(String.format("Campo %s deve ser informado.", formField.getDescription()));
			}
		}
	}
	
	private void validateSteps() {
		PecServiceOrderValidateStep validateStepHelper = new PecServiceOrderValidateStep(fullTemplate);
		// Each step is checked in template order and the first invalid step throws its own
		// message.
		for (ServiceOrderTemplateStep step : fullTemplate.getSteps()) {
			PecServiceOrderValidateStep.ValidField validField = validateStepHelper.existRequiredValues(step.getId(), serviceOrder.getValues());
			if (!validField.isValid())
				throw new RequiredParametersException(validField.getMessage());
		}
	}
	
		private boolean existValue(BigDecimal idField, String nameField) {
			return findValue(idField, nameField, serviceOrder.getValues()) != null;
		}
		
		private ServiceOrderFormValue findValue(BigDecimal idField, String nameField, List<ServiceOrderFormValue> values) {
			return findValue(idField, nameField, values, null);
		}
		
		private ServiceOrderFormValue findValue(BigDecimal idField, 
												String nameField, 
												List<ServiceOrderFormValue> values, 
												ServiceOrderTemplateStepEnum step) {
			for (ServiceOrderFormValue value : values) {
				if (isField(idField, nameField, step, value)){
					return value;
				}
			}
			return null;
		}
		
		private boolean isField(BigDecimal idField, String nameField, ServiceOrderTemplateStepEnum step, ServiceOrderFormValue value) {
			// Ids are compared through intValue, so 5 and 5.0 match; names match ignoring case,
			// and the step is only compared when one is given.
			if (step == null)
				return idField.intValue() == value.getId().intValue() 
					&& nameField.equalsIgnoreCase(value.getName());
			else 
				return idField.intValue() == value.getId().intValue() 
					&& step.equals(value.getStep())
					&& nameField.equalsIgnoreCase(value.getName());
		}
	
		private Object extracValueByList(String name, ServiceOrderTemplateStepEnum step) {
			for (ServiceOrderFormValue value : serviceOrder.getValues()) {
				// Unlike isField, the name match here is case-sensitive and the step must match.
				if (name.equals(value.getName()) && step.equals(value.getStep())) {
					// Removing the entry and returning at once leaves the submitted list without
					// it, so later form filling no longer sees that value.
					serviceOrder.getValues().remove(value);
					return value.getValue();
				}
			}
			// Null when no entry has this name in this step.
			return null;
		}

		// Converte o valor textual conforme o tipo SQL do campo no dicionário de dados
		private Object extractValue(String value, String name, String entity) throws MGEModelException {
			try {
				FieldMetadata fieldMetadata = DataDictionaryUtils.getFieldMetadata(entity, name);
				int type = fieldMetadata.getSqlType();
				Object fieldValue;
				if (Types.INTEGER == type) {
					// Integer columns drop the fraction, e.g. "7.9" becomes 7.
					fieldValue = BigDecimal.valueOf(new BigDecimal(value).intValue());
				} else if (Types.FLOAT == type
						|| Types.DECIMAL == type
						|| Types.DOUBLE == type
						|| Types.BIGINT == type
						|| Types.NUMERIC == type
						|| Types.TINYINT == type
						|| Types.SMALLINT == type) {
					// Other numeric types keep the exact decimal text, e.g. "7.9" stays 7.9.
					fieldValue = new BigDecimal(value);
				} else if (Types.CHAR == type
						|| Types.VARCHAR == type
						|| Types.NVARCHAR == type) {
					fieldValue = value;
				} else if (Types.CLOB == type
						|| Types.NCLOB == type){
					// Character large objects are passed as a char array.
					fieldValue = value.toCharArray();
				} else if (Types.DATE == type
						||Types.TIMESTAMP == type) {
					// Date text must follow this pattern; any other form throws ParseException,
					// which is caught below.
					SimpleDateFormat formatoData = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
					Calendar c = Calendar.getInstance();
					c.setTime(formatoData.parse(value));
					fieldValue = new Timestamp(c.getTimeInMillis());
				} else if (Types.BLOB == type){
					fieldValue = value.getBytes(StandardCharsets.UTF_8);
				} else {
					// Any other SQL type gets the text unchanged.
					fieldValue = value;
				}
				return fieldValue;
			} catch (Exception e) {
				LogUtils.buildLogError(LOGGER, "Erro ao extrair valor do campo no lançamento da ordem de serviço", e.getStackTrace(), "extractValue");
				// Only the message is carried into the rethrown exception.
				throw new MGEModelException(e.getMessage());
			}
		}
	
	private void persistAttachment(String sessionId, BigDecimal id, Attachment attachment) throws MGEModelException {
		try {
			MGEFrontFacade frontFacade = ModuleMgr.getSingleton().getMgeSession(sessionId).getMgeFrontFacade();        
			OrdemServicoSF osFacade = (OrdemServicoSF) frontFacade.getModuleFacade(OrdemServicoSFHome.class);
			AnexoVO anexoVO = new AnexoVO();
			anexoVO.arquivo.setData(attachment.getAttachment());
			anexoVO.descricao.setData(attachment.getDescription());
			anexoVO.tipoConteudo.setData("O");
			anexoVO.tipo.setData("W");
			anexoVO.edita.setData("S");
			// The attachment value is used as the key of a temporary session file; without that
			// file the attachment cannot be linked.
			SessionFile sessionFile = LimpadorArquivosTemporariosJobBean.TempFileUtil.getFile(attachment.getAttachment());
			if (sessionFile == null)
				throw new MGEModelException("Erro ao vincular anexo");
			// The bytes are read before the temporary file is deleted, then attached to the order
			// with the given id.
			byte[] conteudo = sessionFile.get();
			LimpadorArquivosTemporariosJobBean.TempFileUtil.deleteFile(attachment.getAttachment());
			osFacade.incluirAnexo(anexoVO, conteudo, "P", id);
		} catch (Exception e) {
			e.printStackTrace();
			// Every failure, including a missing temporary file, ends as the same generic message
			// after the stack trace is printed.
			throw new MGEModelException("Erro ao vincular anexo");
		}
	}
	
}
