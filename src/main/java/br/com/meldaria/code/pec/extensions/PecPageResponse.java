/*
 * Collects PecModel rows for one page and turns them into a PageResponse. Rows become
 * CampoDinamicoValor lists, or KeyValueObject lists when the context's page request is mobile.
 * Page size, page index and the mobile flag are always read from the PecContexto's page request.
 * Callers add rows with addRow, then call buildPagination with the total record count, and only
 * then call build, since build copies the pagination fields as they stand at that moment.
 */
package br.com.meldaria.code.pec.extensions;

import br.com.meldaria.code.pec.model.CampoDinamicoValor;
import br.com.meldaria.code.pec.model.KeyValueObject;
import br.com.meldaria.code.pec.utils.PageResponse;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * Classe reposta com paginação.
 * Para mais detalhes no controle de campos, ver PecCampoDinamico.
 *
 * Para utilizar esta classe primeiro é necessário instanciá-la
 * com um PecContexto de uma classe que extenda PecModel (ver PecModeloRelatorio).
 *
 * PecPageResponse responseObject = new PecPageResponse<>(ctx);
 *
 *         PecModeloRelatorio model = new PecModeloRelatorio(ctx, nuRFE);
 *         ...
 *         responseObject.addRow(model);
 *
 *         responseObject.buildPagination(totalDeRegistros);
 *
 *       PageResponse<List<KeyValueObject>>  responseJson = (PageResponse<List<KeyValueObject>>) responseObject.build();
 *
 * @param <T> Classe modelo, deve extender a classe PecModel (Exp. PecModeloRelatorio)
 */
public class PecPageResponse<T extends PecModel> {

    /**
     * Source of the page request. getSize, getPage and build's mobile check read it on every call,
     * so page, size and isMobile must be non-null or unboxing throws NullPointerException.
     */
    private PecContexto<T>         ctx;

    /**
     * Rows in the order addRow received them; build turns each one into one inner list of the
     * response.
     */
    private List<T>                content;

    private boolean                first;

    private boolean                last;

    private int                    totalPages;

    /**
     * Set from the number of rows held when buildPagination runs, not from the total record count.
     */
    private long                   totalElements;

    private int                    number;

    private List<Sort>             sort;

    private int                    numberOfElements;

    public PecPageResponse(PecContexto<T> ctx) {
        this.ctx = ctx;
        this.content = new ArrayList<>();
    }

    /**
     * The declared element type does not match the runtime content, which holds CampoDinamicoValor
     * lists, or KeyValueObject lists on mobile. Callers cast the result to the matching
     * PageResponse type, as in the class example.
     */
    public PageResponse<List<T>> build() throws Exception {

        if(ctx.getPageRequest().isMobile()) {
            return (PageResponse<List<T>>) (PageResponse<?>) buildMobile();
        }

        List<List<CampoDinamicoValor>> respContent = new ArrayList<>();

        for (PecModel pecModel : this.content) {
            respContent.add(pecModel.build());
        }

        PageResponse<List<CampoDinamicoValor>> pageResponse = new PageResponse<>();
        pageResponse.setContent(respContent);
        pageResponse.setFirst(first);
        pageResponse.setLast(last);
        pageResponse.setSize(this.getSize());
        pageResponse.setTotalPages(this.totalPages);
        pageResponse.setNumberOfElements(this.numberOfElements);
        // Written from this page's row count rather than the stored totalElements;
        // numberOfElements carries the total record count.
        pageResponse.setTotalElements(respContent.size());
        pageResponse.setNumber(this.number);

        return (PageResponse<List<T>>) (PageResponse<?>) pageResponse;
    }

    /**
     * Fills the same fields as build, but each row comes from the model's buildMobile.
     */
    private PageResponse<List<KeyValueObject>> buildMobile() throws Exception {
        List<List<KeyValueObject>> respContent = new ArrayList<>();

        for (PecModel pecModel : this.content) {
            respContent.add(pecModel.buildMobile());
        }

        PageResponse<List<KeyValueObject>> pageResponse = new PageResponse<>();
        pageResponse.setContent(respContent);
        pageResponse.setFirst(first);
        pageResponse.setLast(last);
        pageResponse.setSize(this.getSize());
        pageResponse.setTotalPages(this.totalPages);
        pageResponse.setNumberOfElements(this.numberOfElements);
        pageResponse.setTotalElements(respContent.size());
        pageResponse.setNumber(this.number);

        return pageResponse;
    }

    /**
     * With numberOfElements 12, size 5 and page 2, totalPages is ceil(12/5) = 3, first is false
     * and last is true since 2 == 3 - 1. A size of 0 is treated as 1, so 12 records then give 12
     * pages.
     */
    public void buildPagination(int numberOfElements) {
        int size = this.getSize() == 0 ? 1 : this.getSize();
        int page = this.getPage();

        int totalPages = size == 0 ? 0 : (int) Math.ceil((double) (numberOfElements) / (double) size);

        this.first = page == 0;
        // With zero records totalPages is 0, so page 0 is then both first and last.
        this.last = totalPages == 0 || page == totalPages - 1;

        this.totalPages = totalPages;
        this.numberOfElements = numberOfElements;
        // Counts only rows already added, so rows should be added before this call for
        // getTotalElements to include them.
        this.setTotalElements(this.content.size());
        this.number = page;
    }

    /**
     * The cast to T is unchecked, so a model of another PecModel subclass is accepted here;
     * reading it back as T through getContent can then throw ClassCastException. A null list left
     * by setContent(null) is first replaced by an empty LinkedList.
     */
    public void addRow(PecModel content) {
        if (this.content == null) {
            this.setContent(new LinkedList<>());
        }
        this.content.add((T) content);
    }

    public List<T> getContent() {
        return content;
    }

    public void setContent(List<T> content) {
        this.content = content;
    }

    public boolean isFirst() {
        return first;
    }

    public boolean isLast() {
        return last;
    }

    public int getTotalPages() {
        return totalPages;
    }

    public long getTotalElements() {
        return totalElements;
    }

    public void setTotalElements(long totalElements) {
        this.totalElements = totalElements;
    }

    public int getSize() {
        return ctx.getPageRequest().getSize();
    }

    public int getPage() {
        return ctx.getPageRequest().getPage();
    }

    public int getNumber() {
        return number;
    }

    public List<Sort> getSort() {
        return sort;
    }

    public void setSort(List<Sort> sort) {
        this.sort = sort;
    }

    public int getNumberOfElements() {
        return numberOfElements;
    }

    /**
     * Plain holder for sort settings reached through getSort and setSort; build copies none of it
     * into the PageResponse.
     */
    public static class Sort {
        private String  direction;

        private String  property;

        private boolean ignoreCase;

        private String  nullHandling;

        private boolean ascending;

        public String getDirection() {
            return direction;
        }

        public void setDirection(String direction) {
            this.direction = direction;
        }

        public String getProperty() {
            return property;
        }

        public void setProperty(String property) {
            this.property = property;
        }

        public boolean isIgnoreCase() {
            return ignoreCase;
        }

        public void setIgnoreCase(boolean ignoreCase) {
            this.ignoreCase = ignoreCase;
        }

        public String getNullHandling() {
            return nullHandling;
        }

        public void setNullHandling(String nullHandling) {
            this.nullHandling = nullHandling;
        }

        public boolean isAscending() {
            return ascending;
        }

        public void setAscending(boolean ascending) {
            this.ascending = ascending;
        }
    }

}
