/*
 * Implements the service-order repository by handing each call to a custom Java module chosen at
 * run time. Template-scoped calls (listOptions, listSeries, listProducts, save) find the module
 * from a template id through CustomHelper using the PecModeloOrdemServico fields. The listing and
 * detail calls use the PecConfiguracaoOS configuration instead. Each delegating method resolves
 * the ModuloJava, throws CustomDefaultResponseException if none is found and builds a
 * PecCustomContext with the request and the current PecAuth user, partner and contact. It then
 * creates a PecCustomNewServiceOrderAction for the module, calls the matching method and converts
 * its result. listTemplates, listFormFields and findTemplateById only throw
 * CustomDefaultResponseException.
 */
package br.com.meldaria.code.pec.adapter.custom.serviceorder;

import br.com.meldaria.code.pec.adapter.custom.commons.model.PecCustomFieldOption;
import br.com.meldaria.code.pec.adapter.custom.exceptions.CustomDefaultResponseException;
import br.com.meldaria.code.pec.adapter.custom.helper.CustomHelper;
import br.com.meldaria.code.pec.adapter.custom.infrastructure.PecCustomContext;
import br.com.meldaria.code.pec.adapter.custom.infrastructure.PecCustomListResponse;
import br.com.meldaria.code.pec.adapter.custom.infrastructure.PecCustomPageRequest;
import br.com.meldaria.code.pec.adapter.custom.infrastructure.PecCustomPageResponse;
import br.com.meldaria.code.pec.adapter.custom.infrastructure.PecCustomRequest;
import br.com.meldaria.code.pec.adapter.custom.infrastructure.PecCustomResponse;
import br.com.meldaria.code.pec.adapter.custom.serviceorder.facades.PecCustomNewServiceOrderAction;
import br.com.meldaria.code.pec.adapter.custom.serviceorder.model.PecCustomListServiceOrder;
import br.com.meldaria.code.pec.adapter.custom.serviceorder.model.PecCustomProduct;
import br.com.meldaria.code.pec.adapter.custom.serviceorder.model.PecCustomSerie;
import br.com.meldaria.code.pec.adapter.custom.serviceorder.model.PecCustomServiceOrder;
import br.com.meldaria.code.pec.adapter.custom.serviceorder.model.PecCustomServiceOrderDetails;
import br.com.meldaria.code.pec.adapter.custom.serviceorder.model.PecCustomServiceOrderItem;
import br.com.meldaria.code.pec.adapter.custom.serviceorder.model.PecCustomServiceOrderResponse;
import br.com.meldaria.code.pec.application.serviceorder.inject.ServiceOrderFieldsInjector;
import br.com.meldaria.code.pec.application.serviceorder.inject.ServiceOrderProductInjector;
import br.com.meldaria.code.pec.authentication.PecAuth;
import br.com.meldaria.code.pec.model.ModuloJava;
import br.com.meldaria.code.pec.utils.LogUtils;
import br.com.meldaria.jape.core.JapeSession;
import br.com.meldaria.modelcore.MGEModelException;
import br.com.meldaria.modelcore.util.EntityFacadeFactory;

import io.codetec.pec.domain.entity.search.DynamicResponse;
import io.codetec.pec.domain.entity.search.SearchRequest;
import io.codetec.pec.domain.entity.serviceorder.ServiceOrder;
import io.codetec.pec.domain.entity.serviceorder.ServiceOrderForm;
import io.codetec.pec.domain.entity.serviceorder.ServiceOrderResponse;
import io.codetec.pec.domain.entity.serviceorder.ServiceOrderTemplate;
import io.codetec.pec.domain.entity.shared.commons.KeyValue;
import io.codetec.pec.domain.entity.shared.commons.PageResponse;
import io.codetec.pec.domain.entity.shared.commons.enums.OriginEnum;
import io.codetec.pec.usecase.serviceorder.port.ServiceOrderRepository;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

public class CustomServiceOrderTemplateRepositoryImpl extends ServiceOrderRepository {
  private static final Logger LOGGER = new LogUtils(CustomServiceOrderTemplateRepositoryImpl.class).getLogger();
  /**
   * Entity name plus the module-code and class-name fields that CustomHelper is given, together
   * with a template id, to resolve the module for template-scoped calls.
   */
  private static final String INSTANCIA = "PecModeloOrdemServico";
  private static final String CAMPO_MODULO = "CODMODULOLANC";
  private static final String CAMPO_CLASS = "CLASSNAMELANC";
  
  @Override
  public ArrayList<ServiceOrderTemplate> listTemplates() throws CustomDefaultResponseException {
    throw new CustomDefaultResponseException();
  }
  
  @Override
  public ArrayList<ServiceOrderForm> listFormFields(BigDecimal id) throws CustomDefaultResponseException {
    throw new CustomDefaultResponseException();
  }

  /**
   * As in the other template methods, the helper is built with the template id; the ids also reach
   * the module as the IDTEMPLATE and IDFIELD request parameters.
   */
  @Override
  public ArrayList<KeyValue> listOptions(BigDecimal id, BigDecimal idField) throws Exception {
    // Options are collected in the order the module returns them; an empty content list yields an
    // empty result, not an exception.
    ArrayList<KeyValue> listOptions = new ArrayList<KeyValue>();
    CustomHelper customHelper = new CustomHelper(id, INSTANCIA, CAMPO_MODULO, CAMPO_CLASS);
    ModuloJava moduloJava = customHelper.getModuloJava();
    
    // A template with no module configured stops here before any request is built, so the module
    // is never contacted.
    if(moduloJava == null) {
      throw new CustomDefaultResponseException();
    }
    
    PecCustomRequest request = new PecCustomRequest();
    request.setParameter("IDTEMPLATE", id);
    request.setParameter("IDFIELD", idField);
    // The context is typed to PecCustomFieldOption to match listFielOptions, and reads user,
    // partner and contact from the current PecAuth session.
    PecCustomContext<PecCustomFieldOption> pecCtx = new PecCustomContext<PecCustomFieldOption>(request, PecAuth.getCurrent().getIdUser(), PecAuth.getCurrent().getIdPartner(), PecAuth.getCurrent().getIdContact());
    // A new action object is built on each call from the module's class name and code, using the
    // DWF entity facade.
    PecCustomNewServiceOrderAction action = new PecCustomNewServiceOrderAction(moduloJava.getClassName(), moduloJava.getCodModulo(), EntityFacadeFactory.getDWFFacade());
    PecCustomListResponse<PecCustomFieldOption> resp = action.listFielOptions(pecCtx);
    
    List<PecCustomFieldOption> response = resp.getContent();
    // Each option is turned into a KeyValue by buildAsKeyValue; duplicates are kept as returned.
    for(PecCustomFieldOption dto : response) {
      listOptions.add(dto.buildAsKeyValue());
    }
    
    return listOptions;
  }
  
  @Override
  public ServiceOrderTemplate findTemplateById(BigDecimal id) throws CustomDefaultResponseException {
    throw new CustomDefaultResponseException();
  }

  @Override
  public PageResponse<DynamicResponse> listSeries(BigDecimal idTemplate, SearchRequest request) throws Exception {
    CustomHelper customHelper = new CustomHelper(idTemplate, INSTANCIA, CAMPO_MODULO, CAMPO_CLASS);
    ModuloJava moduloJava = customHelper.getModuloJava();
    
    if(moduloJava == null) {
      throw new CustomDefaultResponseException();
    }
    
    // Wraps the caller's search with the SERVICE_ORDER_SERIES origin and the template id; unlike
    // listProducts, no dynamic field injectors are set.
    PecCustomPageRequest pageRequest = new PecCustomPageRequest(OriginEnum.SERVICE_ORDER_SERIES, idTemplate, request);
    PecCustomContext<PecCustomSerie> pecCtx = new PecCustomContext<PecCustomSerie>(pageRequest, PecAuth.getCurrent().getIdUser(), PecAuth.getCurrent().getIdPartner(), PecAuth.getCurrent().getIdContact());
    PecCustomNewServiceOrderAction action = new PecCustomNewServiceOrderAction(moduloJava.getClassName(), moduloJava.getCodModulo(), EntityFacadeFactory.getDWFFacade());
    PecCustomPageResponse<PecCustomSerie> response = action.listSeries(pecCtx);
    
    // build() turns the module's typed page into the PageResponse of DynamicResponse that the
    // repository contract returns.
    return response.build();
  }

  @Override
  public PageResponse<DynamicResponse> listProducts(BigDecimal idTemplate, SearchRequest request) throws Exception {
    CustomHelper customHelper = new CustomHelper(idTemplate, INSTANCIA, CAMPO_MODULO, CAMPO_CLASS);
    ModuloJava moduloJava = customHelper.getModuloJava();
    
    if(moduloJava == null) {
      throw new CustomDefaultResponseException();
    }
    
    PecCustomPageRequest pageRequest = new PecCustomPageRequest(OriginEnum.SERVICE_ORDER_PRODUCTS, idTemplate, request);
    
    // Product listings attach the injectors from ServiceOrderProductInjector.init() to the page
    // request before the context is built, so they travel with the request to the module.
    pageRequest.setDynamicFieldInjectors(new ServiceOrderProductInjector().init());
    
    PecCustomContext<PecCustomProduct> pecCtx = new PecCustomContext<PecCustomProduct>(pageRequest, PecAuth.getCurrent().getIdUser(), PecAuth.getCurrent().getIdPartner(), PecAuth.getCurrent().getIdContact());
    PecCustomNewServiceOrderAction action = new PecCustomNewServiceOrderAction(moduloJava.getClassName(), moduloJava.getCodModulo(), EntityFacadeFactory.getDWFFacade());
    PecCustomPageResponse<PecCustomProduct> response = action.listProducts(pecCtx);
    
    return response.build();
  }
  
  @Override
  public ServiceOrderResponse save(ServiceOrder serviceOrder) throws Exception {
    // The module is chosen by the template id carried in the service order itself, not by a
    // separate argument.
    CustomHelper customHelper = new CustomHelper(serviceOrder.getIdTemplate(), INSTANCIA, CAMPO_MODULO, CAMPO_CLASS);
    
    ModuloJava moduloJava = customHelper.getModuloJava();
    
    if(moduloJava == null) {
      throw new CustomDefaultResponseException();
    }
    
    PecCustomRequest request = new PecCustomRequest();
    // Passes the value stored in JapeSession under pec.service.order.save.session to the module as
    // the SESSION request parameter.
    request.setParameter("SESSION", JapeSession.getProperty("pec.service.order.save.session"));
    PecCustomContext<PecCustomServiceOrderResponse> pecCtx = new PecCustomContext<PecCustomServiceOrderResponse>(request, PecAuth.getCurrent().getIdUser(), PecAuth.getCurrent().getIdPartner(), PecAuth.getCurrent().getIdContact());
    PecCustomNewServiceOrderAction action = new PecCustomNewServiceOrderAction(moduloJava.getClassName(), moduloJava.getCodModulo(), EntityFacadeFactory.getDWFFacade());
    // The domain ServiceOrder is wrapped in PecCustomServiceOrder before it is handed to the
    // module.
    PecCustomResponse<PecCustomServiceOrderResponse> response = action.save(pecCtx, new PecCustomServiceOrder(serviceOrder));
    
    // Only the id from the module's response value reaches the caller; any other data in
    // PecCustomServiceOrderResponse is dropped.
    return ServiceOrderResponse.builder(response.getValue().getId()).build();
  }

  @Override
  public PageResponse<DynamicResponse> listServiceOrder(SearchRequest request) throws Exception {
    // Listing calls take no template id: the module comes from the PecConfiguracaoOS configuration
    // via its CODMODULOLIST and CLASSNAMELIST fields.
    CustomHelper customHelper = new CustomHelper("PecConfiguracaoOS", "CODMODULOLIST", "CLASSNAMELIST");
    ModuloJava javaModule = customHelper.getModuloJava();
      
    // The module check comes before the partner check, so with neither set the caller gets
    // CustomDefaultResponseException, not the partner error.
    if(javaModule == null) {
      throw new CustomDefaultResponseException();
    }
    
    BigDecimal partnerId = PecAuth.getCurrent().getIdPartner();
    
    // A user with no partner in the current PecAuth session is rejected with an MGEModelException
    // whose message asks for the partner.
    if (partnerId == null) {
      throw new MGEModelException("Por favor informe o parceiro!");
    }
    
    // These changes are made on the caller's SearchRequest itself: the configuration id is fixed
    // at one and a CODPARC filter with the current partner id is added.
    request.setIdConfiguration(BigDecimal.ONE);
    request.addFilter("CODPARC", partnerId);
    
    PecCustomPageRequest pageRequest = new PecCustomPageRequest(OriginEnum.SERVICE_ORDER, BigDecimal.ONE, request);
    
    // Service-order listings attach the ServiceOrderFieldsInjector set, where product listings use
    // ServiceOrderProductInjector.
    pageRequest.setDynamicFieldInjectors(new ServiceOrderFieldsInjector().init());
    
    PecCustomContext<PecCustomListServiceOrder> pecCtx = new PecCustomContext<PecCustomListServiceOrder>(pageRequest, PecAuth.getCurrent().getIdUser(), PecAuth.getCurrent().getIdPartner(), PecAuth.getCurrent().getIdContact());
    PecCustomNewServiceOrderAction action = new PecCustomNewServiceOrderAction(javaModule.getClassName(), javaModule.getCodModulo(), EntityFacadeFactory.getDWFFacade());
    PecCustomPageResponse<PecCustomListServiceOrder> response = action.listServiceOrder(pecCtx);
    
    return response.build();
  }
  
  @Override
  public DynamicResponse findServiceOrderDetails(BigDecimal serviceOrderId) throws Exception {
    // Uses the same PecConfiguracaoOS module and the same module-then-partner checks as
    // listServiceOrder.
    CustomHelper customHelper = new CustomHelper("PecConfiguracaoOS", "CODMODULOLIST", "CLASSNAMELIST");
    ModuloJava javaModule = customHelper.getModuloJava();
      
    if(javaModule == null) {
      throw new CustomDefaultResponseException();
    }
    
    BigDecimal partnerId = PecAuth.getCurrent().getIdPartner();
    
    if (partnerId == null) {
      throw new MGEModelException("Por favor informe o parceiro!");
    }
    
    // With no SearchRequest to filter, the order number and partner travel as NUMOS and CODPARC
    // entries in a plain parameter map.
    Map<String, Object> params = new HashMap<String, Object>();
    params.put("NUMOS", serviceOrderId);
    params.put("CODPARC", partnerId);
    
    // The request gets the SERVICE_ORDER_DETAILS origin, configuration id one, null as its third
    // argument and the parameter map.
    PecCustomRequest request = new PecCustomRequest(OriginEnum.SERVICE_ORDER_DETAILS, BigDecimal.ONE, null, params);
    
    PecCustomContext<PecCustomServiceOrderDetails> pecCtx = new PecCustomContext<PecCustomServiceOrderDetails>(request, PecAuth.getCurrent().getIdUser(), PecAuth.getCurrent().getIdPartner(), PecAuth.getCurrent().getIdContact());
    PecCustomNewServiceOrderAction action = new PecCustomNewServiceOrderAction(javaModule.getClassName(), javaModule.getCodModulo(), EntityFacadeFactory.getDWFFacade());
    PecCustomResponse<PecCustomServiceOrderDetails> response = action.findServiceOrderDetails(pecCtx);
    
    // The module's single response is built into the field set of a new DynamicResponse rather
    // than returned as a page.
    DynamicResponse dynamicResponse = DynamicResponse.builder()
      .setFields(response.build())
      .build();
    
    return dynamicResponse;
  }
  
  @Override
  public PageResponse<DynamicResponse> findServiceOrderItems(BigDecimal serviceOrderId, SearchRequest request) throws Exception {
    CustomHelper customHelper = new CustomHelper("PecConfiguracaoOS", "CODMODULOLIST", "CLASSNAMELIST");
    ModuloJava javaModule = customHelper.getModuloJava();
      
    if(javaModule == null) {
      throw new CustomDefaultResponseException();
    }
    
    BigDecimal partnerId = PecAuth.getCurrent().getIdPartner();
    
    if (partnerId == null) {
      throw new MGEModelException("Por favor informe o parceiro!");
    }
    
    // As in listServiceOrder, the caller's SearchRequest is changed in place: configuration id
    // one, then NUMOS for the order and CODPARC for the partner are added as filters.
    request.setIdConfiguration(BigDecimal.ONE);
    request.addFilter("NUMOS", serviceOrderId);
    request.addFilter("CODPARC", partnerId);
    
    PecCustomPageRequest pageRequest = new PecCustomPageRequest(OriginEnum.SERVICE_ORDER_ITEMS, BigDecimal.ONE, request);
    PecCustomContext<PecCustomServiceOrderItem> pecCtx = new PecCustomContext<PecCustomServiceOrderItem>(pageRequest, PecAuth.getCurrent().getIdUser(), PecAuth.getCurrent().getIdPartner(), PecAuth.getCurrent().getIdContact());
    PecCustomNewServiceOrderAction action = new PecCustomNewServiceOrderAction(javaModule.getClassName(), javaModule.getCodModulo(), EntityFacadeFactory.getDWFFacade());
    // The typed page of PecCustomServiceOrderItem returned by the module is converted with
    // build(), as in the other listings.
    PecCustomPageResponse<PecCustomServiceOrderItem> response = action.findServiceOrderItems(pecCtx);
    
    return response.build();
  }
}
