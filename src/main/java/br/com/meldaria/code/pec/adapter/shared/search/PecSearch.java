/*
 * Runs a dynamic search described by a PecFinder against the entity named by the finder's origin
 * configuration, and turns each returned value object into a list of typed field values. find
 * builds the where clause with PecCriteriaBuilder, keeps it in the criteria field, applies
 * ordering and optional pagination, and queries through the DWF facade inside a Jape session. The
 * count methods without an explicit where clause reuse that stored criteria, so they only match
 * the results of the last find call on the same instance. buildResponse walks the configured
 * fields for every row, picks a converter by presentation flag or field type, and appends injected
 * values at the end.
 */
package br.com.meldaria.code.pec.adapter.shared.search;

import br.com.meldaria.code.pec.utils.LogUtils;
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

import io.codetec.pec.domain.entity.search.DynamicField;
import io.codetec.pec.domain.entity.search.DynamicFieldInject;
import io.codetec.pec.domain.entity.search.DynamicFieldValue;
import io.codetec.pec.domain.entity.search.DynamicResponse;
import io.codetec.pec.domain.entity.shared.commons.PageResponse;

import java.sql.ResultSet;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.apache.log4j.Logger;

public class PecSearch {

  private static final Logger LOGGER = new LogUtils(PecSearch.class).getLogger();

  private PecFinder finder;
  /**
   * Where clause built by the last find call; null before any find, and reset to an empty string
   * at the start of each find.
   */
  private String criteria;

  public PecSearch(final PecFinder finder) {
    this.finder = finder;
    this.criteria = null;
  }

  public Collection<DynamicVO> findAllVOPaginate() {
    return find(true);
  }

  public PageResponse<DynamicResponse> findAllPaginate() {
    return buildPageResponse(find(true));
  }

  public List<DynamicResponse> findAll() {
    return buildResponse(find(false));
  }

  /**
   * Runs the unpaginated search and converts every row before taking the first, returning null
   * when nothing matched or the query failed.
   */
  public DynamicResponse findOne() {
    var list = buildResponse(find(false));
    if (list.isEmpty()) {
      return null;
    }
    return list.get(0);
  }

  /**
   * The session is closed in the finally block on success and failure alike; any exception is
   * printed and turns the result into null rather than propagating.
   */
  public Collection<DynamicVO> find(Boolean paginate) {
    JapeSession.SessionHandle hnd = null;
    // Cleared before the build so a failed build leaves an empty clause, which the count queries
    // read as 1 = 1, instead of the clause from an earlier search.
    criteria = "";

    try {
      hnd = JapeSession.open();
      var criteriaBuilder = new PecCriteriaBuilder(finder);
      criteria = criteriaBuilder.build();
      final var dwf = EntityFacadeFactory.getDWFFacade();
      var find = new FinderWrapper(finder.getOrigin().getDetails(finder.getIdConfiguration()).getEntity(), criteria);
      addOrder(find);
      if (paginate) {
        addPagination(find);
      }
      var allValuesVOs = dwf.findByDynamicFinderAsVO(find);
      return allValuesVOs;
    } catch (Exception e) {
      e.printStackTrace();
    } finally {
      JapeSession.close(hnd);
    }
    return null;
  }

  public void addPagination(FinderWrapper find) {
    FinderWrapper.Pagination pagination = new FinderWrapper.Pagination();
    pagination.setPage(finder.getPage());
    pagination.setPageSize(finder.getSize());
    find.setPagination(pagination);
  }

  /**
   * A custom sort is applied first; when a named sort is also present, setOrderBy is called again
   * with it.
   */
  public void addOrder(FinderWrapper find) {
    if (finder.getCustomSort() != null) {
      find.setOrderBy(finder.getCustomSort().getCustom());
    }
    if (finder.getSort() != null) {
      var pecDynamicFields = finder.getPecDynamicFields();
      var field = pecDynamicFields.findOne(finder.getSort().getName());
      // Example: sort name X with direction ASC, presentation field NAME in table T and finder
      // table O gives "(SELECT NAME FROM T WHERE X = O.X) ASC". The same sort name fills both
      // sides of the join.
      if (field.isPresentationField()) {
        // Presentation fields live in another table, so sort by a correlated subquery on that table
        var presentationField = new PecPresentationField(finder.getEntity(), field.getId());
        var order = new StringBuilder(
            "(SELECT ${FIELD} FROM ${TABLE} WHERE ${FIELDORIGIN} = ${TABLEORIGIN}.${FIELDORIGIN}) ${DIRECTION}");
        find.setOrderBy(
            order.toString().replace("${FIELD}", presentationField.getName())
                .replace("${TABLE}", presentationField.getTable())
                .replace("${FIELDORIGIN}", finder.getSort().getName())
                .replace("${TABLEORIGIN}", finder.getTable())
                .replace("${DIRECTION}", finder.getSort().getDirection().toString()));
        // Returns so the plain "name direction" ordering below does not replace the subquery
        // ordering.
        return;
      }
      // Plain ordering, e.g. sort name ID with direction DESC gives "ID DESC".
      find.setOrderBy(finder.getSort().getName() + " " + finder.getSort().getDirection());
    }
  }

  /**
   * Counts rows of the given table matching where; an empty where counts every row through " 1 = 1
   * ". Any failure is printed and yields 0, the same as an empty result.
   */
  public Integer numberOfElements(String nameTable, String where) {
    JdbcWrapper jdbc = null;
    NativeSql sql = null;
    try {
      final var dwfEntityFacade = EntityFacadeFactory.getDWFFacade();
      jdbc = dwfEntityFacade.getJdbcWrapper();
      sql = new NativeSql(jdbc);
      sql.appendSql("SELECT COUNT(*) ").appendSql("FROM ").appendSql(nameTable).appendSql(" WHERE ")
          .appendSql(StringUtils.isEmpty(where) ? " 1 = 1 " : where);

      var rs = sql.executeQuery();
      if (rs.next()) {
        return rs.getInt(1);
      }
      JdbcUtils.closeResultSet(rs);
    } catch (Exception e) {
      e.printStackTrace();
    } finally {
      NativeSql.releaseResources(sql);
      JdbcWrapper.closeSession(jdbc);
    }
    return 0;
  }

  /**
   * Same count as the two-argument form, but the table comes from the origin configuration and the
   * clause from the stored criteria, so find must have run first for the count to match the
   * search.
   */
  public Integer numberOfElements() {
    JdbcWrapper jdbc = null;
    NativeSql sql = null;
    try {
      final var dwfEntityFacade = EntityFacadeFactory.getDWFFacade();
      jdbc = dwfEntityFacade.getJdbcWrapper();
      sql = new NativeSql(jdbc);
      sql.appendSql("SELECT COUNT(*) ").appendSql("FROM ")
          .appendSql(finder.getOrigin().getDetails(finder.getIdConfiguration()).getTable()).appendSql(" WHERE ")
          .appendSql(StringUtils.isEmpty(criteria) ? " 1 = 1 " : criteria);

      var rs = sql.executeQuery();
      if (rs.next()) {
        return rs.getInt(1);
      }
      JdbcUtils.closeResultSet(rs);
    } catch (Exception e) {
      e.printStackTrace();
    } finally {
      NativeSql.releaseResources(sql);
      JdbcWrapper.closeSession(jdbc);
    }
    return 0;
  }

  /**
   * Unlike the instance counts, exceptions reach the caller here; only a query with no row yields
   * 0.
   */
  public static Integer totalElementsPagination(String table, String where) throws Exception {
    JdbcWrapper jdbc = null;
    NativeSql sql = null;
    try {
      final var dwfEntityFacade = EntityFacadeFactory.getDWFFacade();
      jdbc = dwfEntityFacade.getJdbcWrapper();

      sql = new NativeSql(jdbc);

      sql.appendSql("SELECT COUNT(*) ").appendSql("FROM ").appendSql(table).appendSql(" WHERE ")
          .appendSql(StringUtils.isEmpty(where) ? " 1 = 1 " : where);

      var rs = sql.executeQuery();
      if (rs.next()) {
        return rs.getInt(1);
      }
      JdbcUtils.closeResultSet(rs);
    } finally {
      NativeSql.releaseResources(sql);
      JdbcWrapper.closeSession(jdbc);
    }
    return 0;
  }

  /**
   * The total comes from a separate COUNT query over the same table and criteria, while page and
   * size are taken straight from the finder. Java evaluates the find call in the caller before
   * this method runs, so criteria is already set.
   */
  private PageResponse<DynamicResponse> buildPageResponse(Collection<DynamicVO> allValuesVOs) {
    return new PageResponse<DynamicResponse>(buildResponse(allValuesVOs),
        numberOfElements(finder.getOrigin().getDetails(finder.getIdConfiguration()).getTable(), criteria).intValue(),
        finder.getPage().intValue(), finder.getSize().intValue());
  }

  /**
   * Produces one response per row, each holding one value per configured field in configuration
   * order, followed by any injected values.
   */
  private List<DynamicResponse> buildResponse(Collection<DynamicVO> allValuesVOs) {

    var response = new ArrayList<DynamicResponse>();

    // find returns null when the query failed; its error is already printed there.
    if (allValuesVOs == null) {
      return response;
    }

    for (final var valueVO : allValuesVOs) {

      final var fieldValues = new ArrayList<DynamicFieldValue>();

      for (final var dynamicField : finder.getAllConfigurationFields()) {

        if (dynamicField.isPresentationField()) {
          fieldValues.add(buildPresentationField(dynamicField, valueVO));
          continue;
        }

        // INTEGER, FLOAT and TIME are all read as BigDecimal; any other type not listed falls to
        // the string reader.
        switch (dynamicField.getType()) {
        case INTEGER:
          fieldValues.add(buildNumber(dynamicField, valueVO));
          break;
        case FLOAT:
          fieldValues.add(buildNumber(dynamicField, valueVO));
          break;
        case DATE:
          fieldValues.add(buildDate(dynamicField, valueVO));
          break;
        case DATE_TIME:
          fieldValues.add(buildDateTime(dynamicField, valueVO));
          break;
        case TIME:
          fieldValues.add(buildNumber(dynamicField, valueVO));
          break;
        case CLOB:
          fieldValues.add(buildClob(dynamicField, valueVO));
          break;
        default:
          fieldValues.add(buildString(dynamicField, valueVO));
        }
      }

      // Injected values are appended only when the finder's inject list is non-null and non-empty.
      if (existInject())
        fieldValues.addAll(buildInjects(valueVO));

      response.add(DynamicResponse.builder().setFields(fieldValues).build());
    }

    return response;
  }

  /**
   * Each injector receives the row's primary key value, the whole row and the finder's inject
   * parameters. A failing injector is logged and skipped, so a row can carry fewer inject values
   * than there are injectors.
   */
  private List<DynamicFieldValue> buildInjects(DynamicVO valueVO) {
    final var fieldValuesInjects = new ArrayList<DynamicFieldValue>();

    for (final var dynamicFieldInject : finder.getInjects()) {
      try {
        fieldValuesInjects
            .add(dynamicFieldInject.getDynamicFieldInjector().injectValue(
                valueVO.getProperty(finder.getOrigin().getDetails().getPk()), valueVO,
                finder.getParameterFieldsInject()));
      } catch (Exception e) {

        LogUtils.buildLogError(LOGGER,
            String.format("Erro na implemetação do inject %s na busca de %s",
                dynamicFieldInject.getDynamicField().getDescription(), finder.getOrigin().toString()),
            e.getStackTrace(), "buildInjects");

      }
    }

    return fieldValuesInjects;
  }

  private boolean existInject() {
    return finder.getInjects() != null && !finder.getInjects().isEmpty();
  }

  private DynamicFieldValue buildNumber(DynamicField dynamicField, DynamicVO valueVO) {
    return buildFieldValue(dynamicField, valueVO.asBigDecimal(dynamicField.getName()));
  }

  private DynamicFieldValue buildDate(DynamicField dynamicField, DynamicVO valueVO) {
    try {
      // The cast through Object compiles for any value; a non-null timestamp that is not an
      // OnlyDate throws ClassCastException, handled by the catch below, while null passes the cast
      // and yields a null date.
      TimeUtils.OnlyDate onlyDate = (TimeUtils.OnlyDate) (Object) valueVO.asTimestamp(dynamicField.getName());
      Timestamp date = null;
      if (onlyDate != null) {
        date = new Timestamp(onlyDate.getTime());
      }
      return buildFieldValue(dynamicField, date);
    } catch (Exception e) {
      // Fallback keeps the timestamp exactly as the row returned it.
      return buildFieldValue(dynamicField, valueVO.asTimestamp(dynamicField.getName()));
    }
  }

  private DynamicFieldValue buildDateTime(DynamicField dynamicField, DynamicVO valueVO) {
    return buildFieldValue(dynamicField, valueVO.asTimestamp(dynamicField.getName()));
  }

  private DynamicFieldValue buildClob(DynamicField dynamicField, DynamicVO valueVO) {
    return buildFieldValue(dynamicField, valueVO.asClob(dynamicField.getName()));
  }

  private DynamicFieldValue buildString(DynamicField dynamicField, DynamicVO valueVO) {
    return buildFieldValue(dynamicField, valueVO.asString(dynamicField.getName()));
  }

  /**
   * Every converter ends here, so each value is keyed by field id and origin and carries the
   * field's fixed name.
   */
  private DynamicFieldValue buildFieldValue(DynamicField dynamicField, Object value) {
    return DynamicFieldValue.builder(dynamicField.getId(), dynamicField.getOrigin(), value)
        .setFixedName(dynamicField.getFixedName()).build();
  }

  /**
   * Reads the display text from the related entity's value object nested under the row; when the
   * presentation configuration does not exist or the related object is null, the value is an empty
   * string.
   */
  private DynamicFieldValue buildPresentationField(DynamicField dynamicField, DynamicVO valueVO) {
    var presentationField = new PecPresentationField(finder.getEntity(), dynamicField.getId());
    if (presentationField.exists()) {
      var entityVO = valueVO.asDymamicVO(presentationField.getEntity());
      if (entityVO != null) {
        return DynamicFieldValue.builder(dynamicField.getId(), dynamicField.getOrigin(),
            entityVO.asString(presentationField.getName())).setFixedName(dynamicField.getFixedName()).build();
      }
    }

    return DynamicFieldValue.builder(dynamicField.getId(), dynamicField.getOrigin(), "")
        .setFixedName(dynamicField.getFixedName()).build();
  }
}
