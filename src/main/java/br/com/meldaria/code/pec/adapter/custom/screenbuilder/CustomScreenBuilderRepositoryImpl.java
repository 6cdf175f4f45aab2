/*
 * Serves screen builder requests by delegating them to a customization class configured per
 * template. listData, listOptions and save each resolve the ModuloJava for the template id through
 * CustomHelper over the PecConstrutorTela instance, and throw CustomDefaultResponseException when
 * none is found. They then build a request carrying the template id plus operation-specific
 * parameters, wrap it in a context holding the current user, partner and contact from PecAuth, and
 * hand it to a newly built PecCustomScreenBuilderAction. Results are converted back into the
 * domain types of the ScreenBuilderRepository port, and listFormFields has no custom path and
 * always throws.
 */
package br.com.meldaria.code.pec.adapter.custom.screenbuilder;

import br.com.meldaria.code.pec.adapter.custom.commons.model.PecCustomFieldOption;
import br.com.meldaria.code.pec.adapter.custom.exceptions.CustomDefaultResponseException;
import br.com.meldaria.code.pec.adapter.custom.helper.CustomHelper;
import br.com.meldaria.code.pec.adapter.custom.infrastructure.PecCustomContext;
import br.com.meldaria.code.pec.adapter.custom.infrastructure.PecCustomListResponse;
import br.com.meldaria.code.pec.adapter.custom.infrastructure.PecCustomPageRequest;
import br.com.meldaria.code.pec.adapter.custom.infrastructure.PecCustomPageResponse;
import br.com.meldaria.code.pec.adapter.custom.infrastructure.PecCustomRequest;
import br.com.meldaria.code.pec.adapter.custom.infrastructure.PecCustomResponse;
import br.com.meldaria.code.pec.adapter.custom.screenbuilder.facades.PecCustomScreenBuilderAction;
import br.com.meldaria.code.pec.adapter.custom.screenbuilder.model.PecCustomData;
import br.com.meldaria.code.pec.adapter.custom.screenbuilder.model.PecCustomScreenBuilderSaveResponse;
import br.com.meldaria.code.pec.adapter.skw.commons.model.enums.SkwOriginEnum;
import br.com.meldaria.code.pec.authentication.PecAuth;
import br.com.meldaria.code.pec.model.ModuloJava;
import br.com.meldaria.code.pec.utils.LogUtils;
import br.com.meldaria.modelcore.util.EntityFacadeFactory;

import io.codetec.pec.domain.entity.builderscreen.ScreenBuilderForm;
import io.codetec.pec.domain.entity.builderscreen.ScreenBuilderSave;
import io.codetec.pec.domain.entity.builderscreen.ScreenBuilderSaveResponse;
import io.codetec.pec.domain.entity.search.DynamicResponse;
import io.codetec.pec.domain.entity.search.SearchRequest;
import io.codetec.pec.domain.entity.shared.commons.KeyValue;
import io.codetec.pec.domain.entity.shared.commons.PageResponse;
import io.codetec.pec.domain.entity.shared.commons.enums.OriginEnum;
import io.codetec.pec.usecase.screenbuilder.port.ScreenBuilderRepository;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

public class CustomScreenBuilderRepositoryImpl extends ScreenBuilderRepository {
	
	private static final Logger LOGGER = new LogUtils(CustomScreenBuilderRepositoryImpl.class).getLogger();
	
	/**
	 * Instance and field names CustomHelper uses to look up which module and class handle a
	 * template.
	 */
	private static final String INSTANCIA = "PecConstrutorTela";
	private static final String CAMPO_MODULO = "CODMODULO";
	private static final String CAMPO_CLASS = "CLASSNAME";
	
	public CustomScreenBuilderRepositoryImpl() {
		super();
	}
	@Override
	public PageResponse<DynamicResponse> listData(BigDecimal id, SearchRequest request) throws Exception {
		CustomHelper customHelper = new CustomHelper(id, INSTANCIA, CAMPO_MODULO, CAMPO_CLASS);
		ModuloJava moduloJava = customHelper.getModuloJava();
		// No module is configured for this template, so the exception is thrown before any request
		// or context is built.
		if(moduloJava == null) {
			throw new CustomDefaultResponseException();
		}
		
		// The page request carries the BUILDER_SCREEN origin, the template id and the caller's
		// search criteria.
		PecCustomPageRequest pageRequest = new PecCustomPageRequest(OriginEnum.BUILDER_SCREEN, id, request);
		// Also writes the template id onto the caller's SearchRequest, so the caller's object is
		// changed by this call.
		request.setIdConfiguration(id);
		pageRequest.setParameter("IDTEMPLATE", id);
		// ENTITY comes from the BUILDER_SCREEN details for this template, the same lookup that
		// save uses.
		pageRequest.setParameter("ENTITY", SkwOriginEnum.BUILDER_SCREEN.getDetails(id).getEntity());
		
		PecCustomContext<PecCustomData> pecCtx =
				new PecCustomContext<>(pageRequest, PecAuth.getCurrent().getIdUser(), PecAuth.getCurrent().getIdPartner(), PecAuth.getCurrent().getIdContact());
		
		// A new action is built on each call, from the class name and module code of the resolved
		// ModuloJava.
		PecCustomScreenBuilderAction action = new PecCustomScreenBuilderAction(moduloJava.getClassName(), moduloJava.getCodModulo(), EntityFacadeFactory.getDWFFacade());
		PecCustomPageResponse<PecCustomData> response = action.listData(pecCtx);

		// build turns the custom page response into the domain PageResponse.
		return response.build();
	}

	@Override
	public ArrayList<ScreenBuilderForm> listFormFields(BigDecimal id) throws Exception {
		throw new CustomDefaultResponseException();
	}

	@Override
	public ArrayList<KeyValue> listOptions(BigDecimal id, BigDecimal idField) throws Exception {
		ArrayList<KeyValue> listOptions = new ArrayList<>();
		// As in the other methods, the helper is built with id, so the module lookup depends on
		// the template.
		CustomHelper customHelper = new CustomHelper(id, INSTANCIA, CAMPO_MODULO, CAMPO_CLASS);
		ModuloJava moduloJava = customHelper.getModuloJava();
		if(moduloJava == null) {
			throw new CustomDefaultResponseException();
		}
		
		// Unlike listData, this is a plain request with no paging, carrying the template id and
		// the field whose options are wanted.
		PecCustomRequest request = new PecCustomRequest();
		request.setParameter("IDTEMPLATE", id);
		request.setParameter("IDFIELD", idField);
		
		PecCustomContext<PecCustomFieldOption> pecCtx =
				new PecCustomContext<>(request, PecAuth.getCurrent().getIdUser(), PecAuth.getCurrent().getIdPartner(), PecAuth.getCurrent().getIdContact());
		
		PecCustomScreenBuilderAction action = new PecCustomScreenBuilderAction(moduloJava.getClassName(), moduloJava.getCodModulo(), EntityFacadeFactory.getDWFFacade());
		PecCustomListResponse<PecCustomFieldOption> resp = action.listFielOptions(pecCtx);
		List<PecCustomFieldOption> response = resp.getContent();
		
		// Each option is converted with buildAsKeyValue in the order the customization returned
		// it, so empty content gives an empty list.
		for (PecCustomFieldOption dto : response) {
			listOptions.add(dto.buildAsKeyValue());
		}
		return listOptions;
	}

	@Override
	public ScreenBuilderSaveResponse save(BigDecimal id, ScreenBuilderSave save) throws Exception {
		CustomHelper customHelper = new CustomHelper(id, INSTANCIA, CAMPO_MODULO, CAMPO_CLASS);
		ModuloJava moduloJava = customHelper.getModuloJava();
		if(moduloJava == null) {
			throw new CustomDefaultResponseException();
		}
		
		// The save payload is not placed in the request; it reaches the action as a separate
		// argument.
		PecCustomRequest request = new PecCustomRequest();
		request.setParameter("IDTEMPLATE", id);
		request.setParameter("ENTITY", SkwOriginEnum.BUILDER_SCREEN.getDetails(id).getEntity());
		
		PecCustomContext<PecCustomScreenBuilderSaveResponse> pecCtx =
				new PecCustomContext<>(request, PecAuth.getCurrent().getIdUser(), PecAuth.getCurrent().getIdPartner(), PecAuth.getCurrent().getIdContact());
		
		PecCustomScreenBuilderAction action = new PecCustomScreenBuilderAction(moduloJava.getClassName(), moduloJava.getCodModulo(), EntityFacadeFactory.getDWFFacade());
		PecCustomResponse<PecCustomScreenBuilderSaveResponse> response = action.save(pecCtx, save);
		
		// Only the id and message of the custom value are copied, so the customization must return
		// a non-null value.
		return ScreenBuilderSaveResponse
				.builder(response.getValue().getId())
				.setMessage(response.getValue().getMessage())
				.build();
	}
}
