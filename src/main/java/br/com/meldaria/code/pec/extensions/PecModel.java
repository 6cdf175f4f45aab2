/*
 * Base for the extension models: values are recorded by field name with setFieldValue, and build
 * or buildMobile turns them into output rows. The constructor takes the field metadata, injectors
 * and mobile flag from whichever request the context holds. Each build call runs the primary-key,
 * injected and metadata-matched steps in that order, and the base versions of the first two do
 * nothing. Values whose name has no metadata entry are left out of the output.
 */
package br.com.meldaria.code.pec.extensions;

import br.com.meldaria.code.pec.enums.OrigemConfigEnum;
import br.com.meldaria.code.pec.model.CampoDinamicoInject;
import br.com.meldaria.code.pec.model.CampoDinamicoValor;
import br.com.meldaria.code.pec.model.KeyValueObject;
import br.com.meldaria.modelcore.MGEModelException;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Model geral das extensões.
 */
public abstract class PecModel {

	protected PecContexto ctx;
	protected List<PecCampoDinamicoValor> campos;
	protected Map<String, PecCampoDinamico> camposMetadata;
	protected List<CampoDinamicoValor> camposValue;
	protected List<CampoDinamicoInject> camposDinamicosInjectors;
	protected List<KeyValueObject> camposValueMobile;
	protected Boolean isMobile;

	/**
	 * Uses the single request when the context has no page request, so the context must hold one
	 * of the two. A null mobile flag becomes false so buildFields can unbox it.
	 */
	public PecModel(PecContexto ctx) {
		setCtx(ctx);
		if (this.ctx.getPageRequest() == null) {
			isMobile = this.ctx.getRequest().isMobile();
			camposMetadata = this.ctx.getRequest().getCampos();
			camposDinamicosInjectors = this.ctx.getRequest().getCamposDinamicosInjectors();
		} else {
			isMobile = this.ctx.getPageRequest().isMobile();
			camposMetadata = this.ctx.getPageRequest().getCampos();
			camposDinamicosInjectors = this.ctx.getPageRequest().getCamposDinamicosInjectors();
		}
		
		camposValue = new LinkedList<>();
		camposValueMobile = new ArrayList<>();
		isMobile = isMobile == null ? false : isMobile.booleanValue();
	}

	/**
	 * camposValue and camposValueMobile are created only in the constructor and never cleared, so
	 * each call appends to what earlier calls added. buildFields fills only the list that matches
	 * isMobile.
	 */
	public List<CampoDinamicoValor> build() throws Exception {
		buildPkFields();
		buildInjectedFields();
		buildFields();
		return camposValue;
	}

	public List<KeyValueObject> buildMobile() throws Exception {
		buildPkFields();
		buildInjectedFields();
		buildFields();
		return camposValueMobile;
	}

	protected PecContexto getCtx() {
		return ctx;
	}

	protected void setCtx(PecContexto ctx) {
		this.ctx = ctx;
	}

	protected OrigemConfigEnum getOrigem() {
		return ctx.getOrigem();
	}

	/**
	 * The list is created on first use; repeated names are kept as separate entries in insertion
	 * order, and each one with metadata yields its own output value.
	 */
	public void setFieldValue(String nome, Object valor) {
		if (campos == null) {
			campos = new ArrayList<>();
		}
		campos.add(new PecCampoDinamicoValor(this.ctx, nome, valor));
	}

	/**
	 * Subclasses may override this method.
	 */
	protected void buildPkFields() {}

	/**
	 * Monta os valores dos campos com metadados, no formato mobile quando for o caso.
	 */
	private void buildFields() throws MGEModelException {
		if(isMobile) {
			buildFieldsMobile();
		}else {
			if (campos != null) {
				for (PecCampoDinamicoValor pecCam : campos) {
					PecCampoDinamico camMetadata = camposMetadata != null ? camposMetadata.get(pecCam.getNomeCampo()) : null;
					if (camposMetadata != null && camMetadata != null) {
						// Web output identifies the field by its metadata number and the model's
						// origin, together with the metadata's web layout.
						camposValue.add(new CampoDinamicoValor(camMetadata.getNuCampo(), getOrigem(), pecCam.getValor(),camMetadata.getLayoutWeb()));
					}
				}
			}
		}
	}
	
	/**
	 * Monta os valores dos campos com metadados no formato mobile.
	 */
	private void buildFieldsMobile() throws MGEModelException {
		if (campos != null) {
			for (PecCampoDinamicoValor pecCam : campos) {
				PecCampoDinamico camMetadata = camposMetadata != null ? camposMetadata.get(pecCam.getNomeCampo()) : null;
				if (camposMetadata != null && camMetadata != null) {
					// Mobile output uses the field name as key and the metadata's mobile setting;
					// the last argument is always null here.
					camposValueMobile.add(new KeyValueObject(camMetadata.getNomeCampo(), pecCam.getValor(),
							camMetadata.getMobile(), null));
				}
			}
		}
	}

	/**
	 * Subclasses may override this method.
	 */
	protected KeyValueObject buildAsKeyValueObject() {
		return null;
	}

	/**
	 * Subclasses may override this method.
	 */
	protected Object buildAsObject() {
		return null;
	}

	/**
	 * Subclasses may override this method.
	 */
	protected void buildInjectedFields() throws Exception {}

	
}
