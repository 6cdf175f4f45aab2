/*
 * Runs searches over an entity whose columns are described as configured dynamic fields and shapes
 * each result row for web or mobile clients. An instance is bound to an origin, a filter, a mobile
 * flag and a configuration code. The private busca opens a session, loads the configured fields
 * and has QueryBuilderHelper build the WHERE clause. It then applies ordering and optional paging,
 * fetches the rows, and converts them with buildRetornoCampoDinamico or buildRetornoKeyValue.
 * Paged results also carry a row count from a separate COUNT(*) query that uses the same WHERE.
 * Static helpers expose the finder, paging, ordering and count steps to other callers.
 */
package br.com.meldaria.code.pec.helper.busca;

import br.com.meldaria.code.pec.enums.OrigemConfigEnum;
import br.com.meldaria.code.pec.enums.TipoCampoEnum;
import br.com.meldaria.code.pec.helper.CamposDinamicosHelper;
import br.com.meldaria.code.pec.helper.injects.CamposInjectsHelper;
import br.com.meldaria.code.pec.model.CampoDinamico;
import br.com.meldaria.code.pec.model.CampoDinamicoInject;
import br.com.meldaria.code.pec.model.CampoDinamicoValor;
import br.com.meldaria.code.pec.model.Filtro;
import br.com.meldaria.code.pec.model.KeyValueObject;
import br.com.meldaria.code.pec.utils.ListResponse;
import br.com.meldaria.code.pec.utils.PageResponse;
import br.com.meldaria.jape.EntityFacade;
import br.com.meldaria.jape.core.JapeSession;
import br.com.meldaria.jape.dao.JdbcWrapper;
import br.com.meldaria.jape.sql.NativeSql;
import br.com.meldaria.jape.util.FinderWrapper;
import br.com.meldaria.jape.vo.DynamicVO;
import br.com.meldaria.modelcore.util.EntityFacadeFactory;

import com.meldaria.util.JdbcUtils;
import com.meldaria.util.StringUtils;
import com.meldaria.util.TimeUtils;

import java.math.BigDecimal;
import java.sql.ResultSet;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BuscaHelper {

    private OrigemConfigEnum origem;
    private Filtro filtro;
    private Boolean isMobile;
    private BigDecimal codConfiguracao;
    /**
     * Passed unchanged to every injector call. It is never null after construction, because a null
     * argument is replaced by an empty map.
     */
    private Map<String, Object> auxiliar;
    /**
     * Injectors for this origin, looked up once in the constructor. Each adds a computed value
     * right after the primary-key field of every row.
     */
    private List<CampoDinamicoInject> camposDinamicosInjectors;

    /**
     * Uses configuration code 1 and an empty auxiliary map.
     */
    public BuscaHelper(OrigemConfigEnum origem, Filtro filtro, Boolean isMobile) {
        this(origem, filtro, isMobile, BigDecimal.ONE, null);
    }

    public BuscaHelper(OrigemConfigEnum origem, Filtro filtro, Boolean isMobile, Map<String, Object> auxiliar) {
        this(origem, filtro, isMobile, BigDecimal.ONE, auxiliar);
    }

    public BuscaHelper(OrigemConfigEnum origem, Filtro filtro, Boolean isMobile, BigDecimal codConfiguracao, Map<String, Object> auxiliar) {
        this.origem = origem;
        this.filtro = filtro;
        this.isMobile = isMobile;
        this.codConfiguracao = codConfiguracao;
        this.camposDinamicosInjectors = CamposInjectsHelper.get(origem);
        this.auxiliar = auxiliar == null ? new HashMap<>() : auxiliar;
    }

    /**
     * Unpaged search. The element type depends on isMobile: rows of KeyValueObject for mobile,
     * rows of CampoDinamicoValor otherwise. T is only an unchecked cast.
     */
    public <T> ListResponse<List<List<T>>> busca() throws Exception {
        ArrayList<List<T>> listResponse = (ArrayList<List<T>>) busca(false, null, null);
        if (listResponse.isEmpty()) {
            return new ListResponse<>(new ArrayList<>());
        }
        return new ListResponse<List<List<T>>>((ArrayList) listResponse);
    }

    /**
     * Paged search. Page and size go straight to the finder's pagination, and the total comes from
     * a COUNT(*) over the whole table with the same WHERE, not from the fetched page.
     */
    public <T> PageResponse<List<T>> busca(Integer page, Integer size) throws Exception {
        return (PageResponse<List<T>>) busca(true, page, size);
    }

    /**
     * Shared search body. The isPaginada/isMobile pair picks one of four result shapes. On failure
     * the catch returns an empty value of the same shape, with total 0 when paged, so callers'
     * casts still hold. The session handle is closed in finally on every path.
     */
    private <T> T busca(Boolean isPaginada, Integer page, Integer size) throws Exception {

        JapeSession.SessionHandle hnd = null;
        try {
            hnd = JapeSession.open();

            CamposDinamicosHelper camposDinamicosHelper = new CamposDinamicosHelper(origem, new ArrayList<String>(Arrays.asList(origem.getNomePk())), codConfiguracao);
            List<CampoDinamico> camposDinamicos = isMobile ? camposDinamicosHelper.getCamposMobile() : camposDinamicosHelper.getCamposWeb();
            QueryBuilderHelper queryBuilder = new QueryBuilderHelper(filtro, camposDinamicosHelper, camposDinamicosInjectors);
            // The same WHERE string is reused for the COUNT(*) query, so the total matches the
            // filter applied to the rows.
            String where = queryBuilder.buildWhere();

            EntityFacade dwf = EntityFacadeFactory.getDWFFacade();
            FinderWrapper busca = new FinderWrapper(origem.getInstancia(), where);

            addOrdenacao(this.filtro, busca);

            if (isPaginada) {
                addPaginacao(busca, page, size);
            }

            Collection<DynamicVO> retornoBusca = dwf.findByDynamicFinderAsVO(busca);

            if (isPaginada && isMobile) {
                return (T) new PageResponse<List<KeyValueObject>>(buildRetornoKeyValue(retornoBusca, camposDinamicos, camposDinamicosInjectors, this.auxiliar),
                        totalElementosPaginacao(origem.getNomeTabela(), where), page, size);
            } else if (isPaginada) {
                return (T) new PageResponse<List<CampoDinamicoValor>>(buildRetornoCampoDinamico(retornoBusca, camposDinamicos, camposDinamicosInjectors, this.auxiliar),
                        totalElementosPaginacao(origem.getNomeTabela(), where), page, size);
            } else if (!isPaginada && isMobile) {
                return (T) buildRetornoKeyValue(retornoBusca, camposDinamicos, camposDinamicosInjectors, this.auxiliar);
            } else {
                return (T) buildRetornoCampoDinamico(retornoBusca, camposDinamicos, camposDinamicosInjectors, this.auxiliar);
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (isPaginada && isMobile) {
                return (T) new PageResponse<List<KeyValueObject>>(new ArrayList<>(), 0, page, size);
            } else if (isPaginada) {
                return (T) new PageResponse<List<CampoDinamicoValor>>(new ArrayList<>(), 0, page, size);
            } else if (!isPaginada && isMobile) {
                return (T) new ArrayList<List<KeyValueObject>>();
            } else {
                return (T) new ArrayList<List<CampoDinamicoValor>>();
            }
        } finally {
            JapeSession.close(hnd);
        }
    }

    /**
     * Static finder over any instance name. An empty where becomes "1=1" so every row matches.
     * Ordering is set only when non-empty, and paging only when both page and size are given.
     * Unlike the instance search, exceptions reach the caller after the session is closed.
     */
    public static Collection<DynamicVO> busca(String instancia, String where, String ordenacao, Integer page, Integer size) throws Exception {

        JapeSession.SessionHandle hnd = null;
        try {
            hnd = JapeSession.open();
            EntityFacade dwf = EntityFacadeFactory.getDWFFacade();
            FinderWrapper busca = new FinderWrapper(instancia, !StringUtils.isEmpty(where) ? where : "1=1");

            if (!StringUtils.isEmpty(ordenacao))
                busca.setOrderBy(ordenacao);

            if (page != null && size != null)
                addPaginacao(busca, page, size);

            Collection<DynamicVO> buscaVOs = dwf.findByDynamicFinderAsVO(busca);
            return buscaVOs;

        } finally {
            JapeSession.close(hnd);
        }

    }

    /**
     * Page and size are copied into a new Pagination unchanged, with no range check here.
     */
    public static void addPaginacao(FinderWrapper busca, Integer page, Integer size) {
        FinderWrapper.Pagination pagination = new FinderWrapper.Pagination();
        pagination.setPage(page);
        pagination.setPageSize(size);
        busca.setPagination(pagination);
    }

    /**
     * Works in two steps. When the filter's ordenacao is empty, the custom ordering string is
     * used. Then, if ordenacao is non-null, it sets "field direction", for example NOME and ASC
     * give "NOME ASC", which overrides the first step. With a null filter, no ordering is set.
     */
    public static void addOrdenacao(Filtro filtro, FinderWrapper busca) {
        if (filtro != null && StringUtils.isEmpty(filtro.getOrdenacao())) {
            busca.setOrderBy(filtro.getOrdenacaoPersonalizada());
        }
        if (filtro != null && filtro.getOrdenacao() != null) {
            busca.setOrderBy(filtro.getOrdenacao().getNomeCampo() + " " + filtro.getOrdenacao().getOrdem());
        }
    }

    /**
     * Counts matching rows with SELECT COUNT(*) FROM tabela WHERE where, using " 1 = 1 " when
     * where is empty. It returns the first column of the first row, or 0 if no row comes back. The
     * table name and WHERE text are concatenated into the SQL as given.
     */
    public static Integer totalElementosPaginacao(String tabela, String where) throws Exception {
        JdbcWrapper jdbc = null;
        NativeSql sql = null;
        try {

            EntityFacade dwfEntityFacade = EntityFacadeFactory.getDWFFacade();
            jdbc = dwfEntityFacade.getJdbcWrapper();
            sql = new NativeSql(jdbc);
            sql.appendSql("SELECT COUNT(*) ").appendSql("FROM ").appendSql(tabela).appendSql(" WHERE ")
                    .appendSql(StringUtils.isEmpty(where) ? " 1 = 1 " : where);

            ResultSet rs = sql.executeQuery();
            if (rs.next()) {
                return rs.getInt(1);
            }
            JdbcUtils.closeResultSet(rs);
        } finally {
            // Runs on both the early return and the fall-through, releasing the statement and
            // closing the JDBC session.
            NativeSql.releaseResources(sql);
            JdbcWrapper.closeSession(jdbc);
        }
        return 0;

    }

    /**
     * Builds one list per fetched row, with one CampoDinamicoValor per configured field in
     * configuration order. The field type picks the accessor: BigDecimal for integer, decimal and
     * hour fields, Timestamp for date and date-time fields, a clob for long text, and String for
     * everything else.
     */
    private List<List<CampoDinamicoValor>> buildRetornoCampoDinamico(Collection<DynamicVO> retornoBusca, List<CampoDinamico> camposDinamicos, List<CampoDinamicoInject> camposDinamicosInjectors,
            Map<String, Object> auxiliar) {

        List<List<CampoDinamicoValor>> objetoRetorno = new ArrayList<>();

        for (DynamicVO dynamicVO : retornoBusca) {

            List<CampoDinamicoValor> valores = new ArrayList<>();

            for (CampoDinamico campoDinamico : camposDinamicos) {
                if (TipoCampoEnum.INTEIRO.equals(TipoCampoEnum.getTipoCampoEnumSigla(campoDinamico.getTipoCampo())) || TipoCampoEnum.DECIMAL.equals(TipoCampoEnum.getTipoCampoEnumSigla(campoDinamico.getTipoCampo()))
                        || TipoCampoEnum.HORA.equals(TipoCampoEnum.getTipoCampoEnumSigla(campoDinamico.getTipoCampo()))) {
                    valores.add(new CampoDinamicoValor(campoDinamico.getNuCampo(), campoDinamico.getOrigem(), dynamicVO.asBigDecimal(campoDinamico.getNomeCampo()), campoDinamico.getLayoutWeb()));
                } else if (TipoCampoEnum.DATA.equals(TipoCampoEnum.getTipoCampoEnumSigla(campoDinamico.getTipoCampo()))) {

                    try {
                        // The cast succeeds only when the value is a TimeUtils.OnlyDate or null; a
                        // null value is stored as null. Any other value fails the cast, and the
                        // catch stores the timestamp exactly as returned.
                        TimeUtils.OnlyDate data = (TimeUtils.OnlyDate) (Object) dynamicVO.asTimestamp(campoDinamico.getNomeCampo());
                        valores.add(new CampoDinamicoValor(campoDinamico.getNuCampo(), campoDinamico.getOrigem(), data != null ? new Timestamp(data.getTime()) : null,
                                campoDinamico.getLayoutWeb()));
                    } catch (Exception e) {
                        valores.add(new CampoDinamicoValor(campoDinamico.getNuCampo(), campoDinamico.getOrigem(), dynamicVO.asTimestamp(campoDinamico.getNomeCampo()), campoDinamico.getLayoutWeb()));
                    }

                } else if (TipoCampoEnum.DATA_HORA.equals(TipoCampoEnum.getTipoCampoEnumSigla(campoDinamico.getTipoCampo()))) {
                    Timestamp data = dynamicVO.asTimestamp(campoDinamico.getNomeCampo());
                    // A new plain Timestamp is built from the millisecond value, so precision
                    // below a millisecond is dropped; null stays null.
                    valores.add(new CampoDinamicoValor(campoDinamico.getNuCampo(), campoDinamico.getOrigem(), data != null ? new Timestamp(data.getTime()) : null, campoDinamico.getLayoutWeb()));
                } else if (TipoCampoEnum.TEXTO_LONGO.equals(TipoCampoEnum.getTipoCampoEnumSigla(campoDinamico.getTipoCampo()))) {
                    valores.add(new CampoDinamicoValor(campoDinamico.getNuCampo(), campoDinamico.getOrigem(), dynamicVO.asClob(campoDinamico.getNomeCampo()), campoDinamico.getLayoutWeb()));
                } else {
                    valores.add(new CampoDinamicoValor(campoDinamico.getNuCampo(), campoDinamico.getOrigem(), dynamicVO.asString(campoDinamico.getNomeCampo()), campoDinamico.getLayoutWeb()));
                }

                // After the primary-key field, each injector adds one value computed from the key
                // (read as BigDecimal), the whole row and the auxiliary map. Injected values
                // therefore sit between the key and the next configured field. An exception here
                // is not caught in this method; it reaches busca's catch, which returns an empty
                // result.
                if (campoDinamico.isPK() && camposDinamicosInjectors != null) {
                    for (CampoDinamicoInject campoDinamicoInjector : camposDinamicosInjectors) {
                        valores.add(campoDinamicoInjector.getCampoDinamicoInjector().injectValue(dynamicVO.asBigDecimal(campoDinamico.getNomeCampo()), dynamicVO, auxiliar));
                    }
                }
            }
            objetoRetorno.add(valores);
        }
        return objetoRetorno;
    }

    /**
     * Mobile variant of the row builder. Each value becomes a KeyValueObject keyed by the field
     * name, carrying the field's mobile setting, its number and the origin's key. Dates and
     * date-times are both copied into new Timestamps, and null stays null.
     */
    private List<List<KeyValueObject>> buildRetornoKeyValue(Collection<DynamicVO> retornoBusca, List<CampoDinamico> camposDinamicos, List<CampoDinamicoInject> camposDinamicosInjectors,
            Map<String, Object> auxiliar) {

        List<List<KeyValueObject>> objetoRetorno = new ArrayList<>();

        for (DynamicVO dynamicVO : retornoBusca) {

            List<KeyValueObject> valores = new ArrayList<>();
            for (CampoDinamico campoDinamico : camposDinamicos) {

                if (TipoCampoEnum.INTEIRO.equals(TipoCampoEnum.getTipoCampoEnumSigla(campoDinamico.getTipoCampo())) || TipoCampoEnum.DECIMAL.equals(TipoCampoEnum.getTipoCampoEnumSigla(campoDinamico.getTipoCampo()))
                        || TipoCampoEnum.HORA.equals(TipoCampoEnum.getTipoCampoEnumSigla(campoDinamico.getTipoCampo()))) {
                    valores.add(new KeyValueObject(campoDinamico.getNomeCampo(), dynamicVO.asBigDecimal(campoDinamico.getNomeCampo()), campoDinamico.getMobile(), null, campoDinamico.getNuCampo(),
                            campoDinamico.getOrigem().getChave()));
                } else if (TipoCampoEnum.DATA.equals(TipoCampoEnum.getTipoCampoEnumSigla(campoDinamico.getTipoCampo()))) {
                    Timestamp data = dynamicVO.asTimestamp(campoDinamico.getNomeCampo());
                    valores.add(new KeyValueObject(campoDinamico.getNomeCampo(), data == null ? null : new Timestamp(data.getTime()), campoDinamico.getMobile(), null, campoDinamico.getNuCampo(),
                            campoDinamico.getOrigem().getChave()));
                } else if (TipoCampoEnum.DATA_HORA.equals(TipoCampoEnum.getTipoCampoEnumSigla(campoDinamico.getTipoCampo()))) {
                    Timestamp data = dynamicVO.asTimestamp(campoDinamico.getNomeCampo());
                    valores.add(new KeyValueObject(campoDinamico.getNomeCampo(), data == null ? null : new Timestamp(data.getTime()), campoDinamico.getMobile(), null, campoDinamico.getNuCampo(),
                            campoDinamico.getOrigem().getChave()));
                } else if (TipoCampoEnum.TEXTO_LONGO.equals(TipoCampoEnum.getTipoCampoEnumSigla(campoDinamico.getTipoCampo()))) {
                    valores.add(new KeyValueObject(campoDinamico.getNomeCampo(), dynamicVO.asClob(campoDinamico.getNomeCampo()), campoDinamico.getMobile(), null, campoDinamico.getNuCampo(),
                            campoDinamico.getOrigem().getChave()));
                } else {
                    valores.add(new KeyValueObject(campoDinamico.getNomeCampo(), dynamicVO.asString(campoDinamico.getNomeCampo()), campoDinamico.getMobile(), null, campoDinamico.getNuCampo(),
                            campoDinamico.getOrigem().getChave()));
                }

                if (campoDinamico.isPK() && camposDinamicosInjectors != null) {
                    for (CampoDinamicoInject campoDinamicoInjector : camposDinamicosInjectors) {
                        // A failing injector does not abort the row. Its entry is still added,
                        // with a null value, under the injected field's name.
                        try {
                            valores.add(new KeyValueObject(campoDinamicoInjector.getCampoDinamico().getNomeCampo(),
                                    campoDinamicoInjector.getCampoDinamicoInjector().injectValue(dynamicVO.asBigDecimal(campoDinamico.getNomeCampo()), dynamicVO, auxiliar).getValor(),
                                    campoDinamicoInjector.getCampoDinamico().getNomeCampo(), null));
                        } catch (Exception e) {
                            valores.add(new KeyValueObject(campoDinamicoInjector.getCampoDinamico().getNomeCampo(), null, campoDinamicoInjector.getCampoDinamico().getNomeCampo(), null));
                        }

                    }

                }

            }
            objetoRetorno.add(valores);
        }
        return objetoRetorno;
    }

}
