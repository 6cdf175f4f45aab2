/*
 * Holds the models for a non-paged response and converts them in one of three shapes: per-model
 * dynamic field values, key-value objects, or plain objects.
 */
package br.com.meldaria.code.pec.extensions;

import br.com.meldaria.code.pec.model.CampoDinamicoValor;
import br.com.meldaria.code.pec.model.KeyValueObject;

import java.util.ArrayList;
import java.util.List;

public class PecListResponse<T extends PecModel> {

	private PecContexto<T> ctx;
	private List<T> content;

	public PecListResponse(PecContexto<T> ctx) {
		this.ctx = ctx;
	}

	/**
	 * setContent must be called first, as a null content throws here. Each model's build is called
	 * once, in list order.
	 */
	public List<List<CampoDinamicoValor>> build() throws Exception {
		List<List<CampoDinamicoValor>> respContent = new ArrayList<>();
		for (PecModel pecModel : getContent()) {
			respContent.add(pecModel.build());
		}
		return respContent;
	}

	/**
	 * Relies on subclasses overriding buildAsKeyValueObject; where the base PecModel version runs,
	 * the list holds null entries, as it does in buildAsObject.
	 */
	public ArrayList<KeyValueObject> buildAsKeyValueObject() {
		ArrayList<KeyValueObject> list = new ArrayList<>();
		for (T t : content) {
			list.add(t.buildAsKeyValueObject());
		}
		return list;
	}
	
	public ArrayList buildAsObject() {
		ArrayList list = new ArrayList<>();
		for (T t : content) {
			list.add(t.buildAsObject());
		}
		return list;
	}

	public List<T> getContent() {
		return content;
	}

	public void setContent(List<T> content) {
		this.content = content;
	}
}
