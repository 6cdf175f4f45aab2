/*
 * Wraps a screen-builder module loaded at run time. The three-argument constructor asks
 * CustomModuleLoader for the named class of the given module, instantiates it and keeps it. The
 * listData, listFielOptions and save methods pass their arguments straight to that instance and
 * return its result unchanged. It also reports PecCustomScreenBuilderInterface as the interface
 * tied to this action.
 */
package br.com.meldaria.code.pec.adapter.custom.screenbuilder.facades;

import br.com.meldaria.code.pec.adapter.custom.commons.model.PecCustomFieldOption;
import br.com.meldaria.code.pec.adapter.custom.infrastructure.PecCustomAction;
import br.com.meldaria.code.pec.adapter.custom.infrastructure.PecCustomContext;
import br.com.meldaria.code.pec.adapter.custom.infrastructure.PecCustomListResponse;
import br.com.meldaria.code.pec.adapter.custom.infrastructure.PecCustomPageResponse;
import br.com.meldaria.code.pec.adapter.custom.infrastructure.PecCustomResponse;
import br.com.meldaria.code.pec.adapter.custom.screenbuilder.model.PecCustomData;
import br.com.meldaria.code.pec.adapter.custom.screenbuilder.model.PecCustomScreenBuilderSaveResponse;
import br.com.meldaria.jape.EntityFacade;
import br.com.meldaria.modelcore.custommodule.CustomModuleLoader;

import io.codetec.pec.domain.entity.builderscreen.ScreenBuilderSave;

import java.math.BigDecimal;

public class PecCustomScreenBuilderAction extends PecCustomAction {
  private PecCustomScreenBuilder action;
  
  public PecCustomScreenBuilderAction() {
    
  }
  
  public PecCustomScreenBuilderAction(String className, BigDecimal moduleID, EntityFacade entityFacade) throws Exception {
    // The loaded class is created through its no-argument constructor and cast to
    // PecCustomScreenBuilder, so a class that does not extend it fails here with a
    // ClassCastException rather than at the first call.
    this.action = (PecCustomScreenBuilder) CustomModuleLoader.getClass(entityFacade, moduleID, className).newInstance();
  }
  
  public PecCustomPageResponse<PecCustomData> listData(PecCustomContext<PecCustomData> ctx) throws Exception {
    return this.action.listData(ctx);
  }
  
  public PecCustomListResponse<PecCustomFieldOption> listFielOptions(PecCustomContext<PecCustomFieldOption> ctx) throws Exception {
    return this.action.listFieldOptions(ctx);
  }
  
  public PecCustomResponse<PecCustomScreenBuilderSaveResponse> save(PecCustomContext<PecCustomScreenBuilderSaveResponse> ctx, ScreenBuilderSave formData) throws Exception {
    return this.action.save(ctx, formData);
  }

  @Override
  public Class<?> getInterfaceToSearch() throws Exception {
    return PecCustomScreenBuilderInterface.class;
  }

}
