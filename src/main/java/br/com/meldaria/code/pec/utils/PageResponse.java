/*
 * Describes one page of a paged result for the client. The full constructor derives the page count
 * and the first and last flags from the overall count, the zero-based page index and the page
 * size. The no-argument constructor leaves every field at its default.
 */
package br.com.meldaria.code.pec.utils;

import java.io.Serializable;
import java.util.List;

/**
 * Retorna uma página de elementos, com os dados de paginação
 * @param <T>
 */
public class PageResponse<T> implements Serializable {
	private static final long serialVersionUID = 1L;

	private List<T> content;
	private boolean first;
	private boolean last;
	private int totalPages;
	private long totalElements;
	private int number;
	private int size;
	private int numberOfElements;

	public PageResponse() {
		super();
	}

	/**
	 * Página {@code page} (a partir de 0) de {@code size} elementos, de um total de {@code numberOfElements}
	 */
	public PageResponse(List<T> content, int numberOfElements, int page, int size) {
		// Rounds up so a partial last page counts: 25 elements in pages of 10 give ceil(2.5) = 3
		// pages, while a size of zero or less gives 0 pages instead of dividing by zero.
		int totalPages = size > 0 ? (int) Math.ceil((double) numberOfElements / size) : 0;
		this.setContent(content);
		// totalElements takes the length of the content list, while numberOfElements below takes
		// the overall count passed in.
		this.setTotalElements(content.size());
		this.setNumberOfElements(numberOfElements);
		this.setNumber(page);
		this.setSize(size);
		this.setTotalPages(totalPages);
		this.setFirst(page == 0);
		// With 3 pages, page 2 and any later index count as last; with 0 pages the bound is -1, so
		// every page counts as last.
		this.setLast(page >= totalPages - 1);
	}

	public List<T> getContent() {
		return content;
	}

	public void setContent(List<T> content) {
		this.content = content;
	}

	public void setFirst(boolean first) {
		this.first = first;
	}

	public void setLast(boolean last) {
		this.last = last;
	}

	public void setTotalPages(int totalPages) {
		this.totalPages = totalPages;
	}

	public long getTotalElements() {
		return totalElements;
	}

	public void setTotalElements(long totalElements) {
		this.totalElements = totalElements;
	}

	public void setNumber(int number) {
		this.number = number;
	}

	public void setSize(int size) {
		this.size = size;
	}

	public void setNumberOfElements(int numberOfElements) {
		this.numberOfElements = numberOfElements;
	}
}
