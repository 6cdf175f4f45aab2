/*
 * Holds a list of models tied to one context and converts each one, in list order, into a dynamic
 * response, a key-value object or a plain object. Content must be set before any build method is
 * called.
 */
package br.com.meldaria.code.pec.adapter.custom.infrastructure;

import br.com.meldaria.code.pec.model.KeyValueObject;

import io.codetec.pec.domain.entity.search.DynamicResponse;

import java.util.ArrayList;
import java.util.List;

public class PecCustomListResponse<T extends PecCustomModel> {
	
	private PecCustomContext<T> ctx;
	private List<T> content;

	public PecCustomListResponse(PecCustomContext<T> ctx) {
		this.ctx = ctx;
	}
	
	public List<DynamicResponse> build() throws Exception {
		List<DynamicResponse> response = new ArrayList<>();

		for (PecCustomModel pecModel : getContent()) {
			response.add(DynamicResponse.builder().setFields(pecModel.build()).build());
		}

		return response;
	}

	public ArrayList<KeyValueObject> buildAsKeyValueObject() {
		ArrayList<KeyValueObject> list = new ArrayList<>();
		
		// Each element's conversion returns null unless the model subclass overrides it, so the
		// resulting list can hold nulls.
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
