/*
 * Builds Gson JSON trees for service replies: a single object, a one-key map, paged results, plain
 * lists, BigDecimal arrays and error payloads written into a ServiceContext. Every builder
 * serializes through getGson, so all share one date pattern, unescaped HTML characters and pretty
 * printing. The paging builders derive first/last flags and the page count from page, size and an
 * overall element count.
 */
package br.com.meldaria.code.pec.utils;

import br.com.meldaria.ws.ServiceContext;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.meldaria.util.StringUtils;

import io.codetec.pec.usecase.commons.exceptions.RequiredParametersException;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

public class ResponseUtils {

	public static Gson getGson() {

		// A new Gson is built on every call; the date pattern applies to Date fields of serialized
		// objects.
		return new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss")
				.disableHtmlEscaping()
                .setPrettyPrinting()
				.create();
	}

	public static JsonObject buildReponse(Object objeto){

		// getAsJsonObject throws IllegalStateException when the value does not serialize to a JSON
		// object, e.g. null, a String or a List.
		return getGson().toJsonTree(objeto).getAsJsonObject();
	}
	
	public static JsonObject buildReponse(String key,Object value) {
		HashMap<String,Object> response = new HashMap<String,Object>();
		response.put(key, value);
		// Gson drops null map values by default, so a null value yields an empty object.
		return getGson().toJsonTree(response).getAsJsonObject();
	}

	public static <T>JsonObject buildPageReponse(List<T> content) {
		PageResponse<T> pageResponse = new PageResponse<>();
		pageResponse.setContent(content);
		return getGson().toJsonTree(pageResponse).getAsJsonObject();
	}
	
	public static <T> JsonObject buildPageReponse(List<T> content, Integer page, Integer size, Integer numberOfElements){
	    PageResponse<T> pageResponse = new PageResponse<>();
	    // The ceiling counts a partial last page: 25 elements with size 10 give 3 pages, so page 2
	    // is last.
	    int totalPages = (int)Math.ceil((double)numberOfElements / size);
	    
	    pageResponse.setFirst(page == 0);
	    pageResponse.setLast(page == totalPages-1);
	    pageResponse.setNumber(page);
	    pageResponse.setTotalPages(totalPages);
	    // totalElements receives the size of this page's list, while numberOfElements receives the
	    // overall count passed in.
	    pageResponse.setTotalElements(content.size());
	    pageResponse.setContent(content);
	    pageResponse.setNumberOfElements(numberOfElements);
	    
	    return getGson().toJsonTree(pageResponse).getAsJsonObject();
	}
	
	public static <T> JsonObject buildPageReponseObj(Map<String, Object> content){
		
	    PageResponse<T> pageResponse = new PageResponse<>();
	    @SuppressWarnings("unchecked")
		List<T> contentList = (List<T>) content.get("GETCONTENT");
	    
	    // These casts need Integer values under these keys; a missing key throws
	    // NullPointerException on unboxing.
	    int page = (int) content.get("PAGE");
	    int size = (int) content.get("SIZE");
	    int numberOfElements = (int) content.get("TOTALELEMENTS");
	    // Floor drops a partial page: 25 elements with size 10 give 2 pages, so page 1 is last.
	    int totalPages = (int) Math.floor((double)numberOfElements / size);

	    pageResponse.setFirst(page == 0);
	    pageResponse.setLast(page == totalPages-1);
	    pageResponse.setNumber(page);
	    pageResponse.setTotalPages(totalPages);
	    pageResponse.setTotalElements(contentList.size());
	    pageResponse.setContent(contentList);
	    pageResponse.setSize(size);
	    
	    // A zero count leaves numberOfElements at the PageResponse default instead of adding one.
	    if(numberOfElements != 0)
	    	pageResponse.setNumberOfElements(numberOfElements+1);
	    
	    return getGson().toJsonTree(pageResponse).getAsJsonObject();
	}
	

	public static <T> JsonObject buildListReponse(ArrayList<T> content) {
	    
	    ListResponse<T> pageResponse = new ListResponse<>(content);
	    
	    return getGson().toJsonTree(pageResponse).getAsJsonObject();
	}

	public static JsonArray convertListBigDecimalToJsonArray(List<BigDecimal> content) {
		JsonArray arr = null;
		// A null or empty list returns null, not an empty array.
		if(content!=null && content.size()>0) {
			arr = new JsonArray();
			for (BigDecimal bg : content) {
				if(!StringUtils.isEmpty(bg))
				arr.add(new JsonPrimitive(bg));
			}
		}
		return arr;
	}


	public static void buildReponseError(ServiceContext ctx,Exception e){
		e.printStackTrace();
		// Status 0 plus an "erro" key with the exception message forms the error reply.
		ctx.setStatus(0);
		ctx.setJsonResponse(ResponseUtils.buildReponse("erro",e.getMessage()));
	}

	public static void buildReponseError(Logger log, String metodo,ServiceContext ctx,Exception e){
		e.printStackTrace();
		LogUtils.buildLogError(log,e.getMessage(), e.getStackTrace(),metodo);
		ctx.setStatus(0);
		// Both branches write the same payload, so the exception type does not change the
		// response.
		if(e instanceof RequiredParametersException)
			ctx.setJsonResponse(buildReponse("erro",e.getMessage()));
		else
			ctx.setJsonResponse(buildReponse("erro",e.getMessage()));
	}
}
