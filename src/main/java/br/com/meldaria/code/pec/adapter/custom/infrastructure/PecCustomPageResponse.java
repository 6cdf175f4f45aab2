package br.com.meldaria.code.pec.adapter.custom.infrastructure;

import io.codetec.pec.domain.entity.search.DynamicResponse;
import io.codetec.pec.domain.entity.shared.commons.PageResponse;

import java.util.ArrayList;
import java.util.List;

/**
 * One page of models returned by a custom module, turned into a page of dynamic responses.
 *
 * The module fills the rows (setContent or addRow) and the total number of records of the whole
 * query (setTotalElements); page and size come from the context's page request.
 *
 *     PecCustomPageResponse<PecCustomProduct> response = ctx.getPageResponse();
 *     response.addRow(new PecCustomProduct(ctx, idProduct));
 *     response.setTotalElements(total);
 *     return response;
 */
public class PecCustomPageResponse<T extends PecCustomModel> {

	private PecCustomContext<T> ctx;
	private List<T> content;
	private Integer totalElements;

	/**
	 * content starts empty, so a module that adds no row answers an empty page.
	 */
	public PecCustomPageResponse(PecCustomContext<T> ctx) {
		this.ctx = ctx;
		this.content = new ArrayList<>();
	}

	/**
	 * Builds one DynamicResponse per row, in content order. Without setTotalElements the total is
	 * the number of rows on this page.
	 */
	public PageResponse<DynamicResponse> build() throws Exception {
		List<DynamicResponse> response = new ArrayList<>();

		// content is null only after setContent(null), and such a page has no rows.
		if (content != null) {
			for (PecCustomModel pecModel : content) {
				response.add(DynamicResponse.builder().setFields(pecModel.build()).build());
			}
		}

		// totalElements counts the whole query, so it may exceed the rows here. For example, 20
		// rows with a total of 135 give a page of 20 out of 135.
		int total = totalElements == null ? response.size() : totalElements.intValue();

		return new PageResponse<DynamicResponse>(response, total, getPage(), getSize());
	}

	public void addRow(T row) {
		// setContent may have left content null, so the list is created again here.
		if (this.content == null) {
			this.content = new ArrayList<>();
		}
		this.content.add(row);
	}

	/**
	 * Page number (from 0) of the request; 0 when the context has no page request or no page.
	 */
	public int getPage() {
		PecCustomPageRequest pageRequest = ctx == null ? null : ctx.getPageRequest();
		return pageRequest == null || pageRequest.getPage() == null ? 0 : pageRequest.getPage().intValue();
	}

	/**
	 * Page size of the request; the number of rows when the context has no page request or no size.
	 */
	public int getSize() {
		PecCustomPageRequest pageRequest = ctx == null ? null : ctx.getPageRequest();
		if (pageRequest == null || pageRequest.getSize() == null) {
			// Without a requested size, the page size is the number of rows given, so 7 rows give
			// size 7. Null content gives 0.
			return content == null ? 0 : content.size();
		}
		return pageRequest.getSize().intValue();
	}

	public List<T> getContent() {
		return content;
	}

	/**
	 * The list is kept by reference, so later addRow calls add to it, and it must then be
	 * modifiable.
	 */
	public void setContent(List<T> content) {
		this.content = content;
	}

	public Integer getTotalElements() {
		return totalElements;
	}

	/**
	 * Total number of records of the whole query, not only of this page.
	 */
	public void setTotalElements(Integer totalElements) {
		this.totalElements = totalElements;
	}

}
