package br.com.meldaria.code.pec.utils;

import br.com.meldaria.modelcore.labs.homologacao.InspetorUtils;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Retorna uma lista com o total de elementos
 * @param <T>
 */
public class ListResponse<T> implements Serializable {
	private static final long serialVersionUID = 1L;

	@SerializedName("content")
	private ArrayList<T> content;
	
	/**
	 * Kept equal to the list size by the constructor and setContent. setTotalElements can still
	 * set it on its own.
	 */
	@SerializedName("totalElements")
	private Integer totalElements;
	
	public ListResponse() {
		super();
	}
	
	/**
	 * ListResponse<T>
	 * @param arrayList
	 */
	public ListResponse(ArrayList<T> arrayList) {
		// A null list throws NullPointerException on size().
		super();
		this.content = arrayList;
		this.setTotalElements(arrayList.size());
	}

	public JsonObject getAsJsonObject(){
		Gson gson = InspetorUtils.getGson();
		// Gson serializes the object with the keys content and totalElements.
		JsonObject returnJson = gson.toJsonTree(this).getAsJsonObject();
		return returnJson;
	}
	
	public ArrayList<T> getContent() {
		return content;
	}

	public void setContent(ArrayList<T> content) {
		this.content = content;
		this.setTotalElements(content.size());
	}

	public Integer getTotalElements() {
		return totalElements;
	}

	public void setTotalElements(Integer totalElements) {
		this.totalElements = totalElements;
	}
}
