/*
 * Builds the text of an SQL WHERE clause from a PecFinder request. The clause starts from " 1 = 1
 * " and then gains AND fragments for typed parameters, a free-text search across the configured
 * open-search columns, per-field filters and raw custom filters with positional parameters.
 * PecDynamicFields maps each requested name to a DynamicField, whose type picks the comparison
 * form: date formatting, numeric equality, range or IN, text LIKE or IN, or a subquery on a
 * presentation table. Date fragments switch syntax on InspetorUtils.isOracleDb(). A fragment that
 * throws is removed and logged, so one bad filter never stops the rest of the clause.
 */
package br.com.meldaria.code.pec.adapter.shared.search;

import br.com.meldaria.code.pec.adapter.skw.commons.model.enums.SkwOriginEnum;
import br.com.meldaria.code.pec.utils.LogUtils;
import br.com.meldaria.modelcore.MGEModelException;
import br.com.meldaria.modelcore.labs.homologacao.InspetorUtils;

import com.meldaria.util.StringUtils;
import com.meldaria.util.TimeUtils;

import io.codetec.pec.domain.entity.search.DynamicField;
import io.codetec.pec.domain.entity.search.SearchField;
import io.codetec.pec.domain.entity.shared.commons.enums.FieldPresentationTypeEnum;

import java.math.BigDecimal;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

public class PecCriteriaBuilder {

	private static final Logger LOGGER = new LogUtils(PecCriteriaBuilder.class).getLogger();

	private static final String space = " ";
	private PecFinder finder;
	/**
	 * Shared buffer that build() appends every fragment to. The seed " 1 = 1 " is always true, so
	 * each fragment can safely begin with AND.
	 */
	private StringBuilder where;
	private PecDynamicFields dynamicFieldsHelper;

	public PecCriteriaBuilder(PecFinder finder) {
		this.finder = finder;
		this.where = new StringBuilder(" 1 = 1 ");
		// The origin is converted by constant name, so an origin whose text does not match a
		// SkwOriginEnum constant makes valueOf throw IllegalArgumentException here.
		this.dynamicFieldsHelper = new PecDynamicFields(SkwOriginEnum.valueOf(finder.getOrigin().toString()), finder.getIdConfiguration());
	}

	/**
	 * Fragments are appended in a fixed order onto the buffer seeded by the constructor, and
	 * nothing resets it. The returned string is therefore the result of the first call on a fresh
	 * instance.
	 */
	public String build() {
		addParams();
		addOpenSearch();
		addFieldsSearch();
		addCustomSearch();
		return where.toString();
	}

	private void addParams(){
		where.append(buildParams());
	}
	
	private void addOpenSearch() {
		if (existOpenSearch()) {
			where.append(buildOpenSearch(finder.getSearch()));
		}
	}

	private void addFieldsSearch() {
		if (existFieldsSearch())
			where.append(buildFieldsSearch());
	}

	private void addCustomSearch() {
		if (existCustomSearch())
			where.append(buildCustomSearch());
	}

	private boolean existOpenSearch() {
		return !StringUtils.isEmpty(finder.getSearch());
	}

	private boolean existFieldsSearch() {
		return finder.getFields() != null && !finder.getFields().isEmpty();
	}

	private boolean existCustomSearch() {
		return finder.getCustomFilter() != null && !finder.getCustomFilter().isEmpty();
	}

	
	/* DYNAMIC FIELDS */
	
	
	private String buildOpenSearch(String search) {

		// The field list is fetched before the search text is checked for emptiness. An empty list
		// yields "" and adds no clause at all.
		List<DynamicField> fields = dynamicFieldsHelper.findAllOpenSearchFields();

		StringBuilder openSearch = new StringBuilder(" AND (");

		if (fields == null || fields.isEmpty())
			return "";

		try {

			// Spaces become SQL wildcards, so "foo bar" becomes "FOO%BAR" and the LIKE matches
			// '%FOO%BAR%', meaning both words appear in that order.
			String searchAux = search.toUpperCase().trim().replaceAll(" ", "%");
			String aux = "";

			for (DynamicField field : fields) {

				// For presentation fields an empty result means no mapping exists. That field is
				// skipped without setting aux, so the next clause still begins without OR.
				if (field.isPresentationField()) {
					String presentation = buildPresentationField(field, searchAux);
					if (presentation.isEmpty())
						continue;
					openSearch.append(aux).append(space).append(presentation);
				} else {
					openSearch.append(aux).append(space).append("uppertext(").append(field.getName()).append(")").append(" LIKE ('%").append(escapeQuotes(searchAux.toUpperCase().trim())).append("%')").append(space);
				}
				aux = "OR";
			}

			// aux is still empty only when every field was skipped. Returning "" then avoids
			// emitting an empty " AND ( ) " group.
			if (aux.isEmpty())
				return "";

			openSearch.append(") ");

			return openSearch.toString();
		} catch (Exception e) {
			e.printStackTrace();
			LogUtils.buildLogError(LOGGER, "Erro na criação de busca aberta", e.getStackTrace(), "buildOpenSearch");
		}
		return "";
	}
	
	private String buildParams() {
		StringBuilder fieldsSearch = new StringBuilder(space);


		// Parameters whose name has no matching DynamicField are skipped. Unlike
		// buildFieldsSearch, presentation fields get no special handling here.
		for (SearchField field : finder.getParams()) {
			// Buffer length is saved before each fragment so that the catch can truncate a
			// half-written "AND ..." and keep the clause valid.
			int length = fieldsSearch.length();
			try {
				DynamicField dynamicField = dynamicFieldsHelper.findParam(field.getName());				
				
				if (dynamicField == null) {					
					continue;
				}				
				
				switch (dynamicField.getType()) {
					case DATE:
						fieldsSearch.append("AND").append(space)
								.append(builDate(dynamicField, field.getValue()))
								.append(space);
						break;
					case DATE_TIME:
						fieldsSearch.append("AND").append(space)
								.append(builDate(dynamicField, field.getValue()))
								.append(space);
						break;
					case TIME:
						fieldsSearch.append("AND").append(space)
								.append(buildNumber(dynamicField, field.getValue()))
								.append(space);
						break;
					case INTEGER:
						fieldsSearch.append("AND").append(space)
								.append(buildNumber(dynamicField, field.getValue()))
								.append(space);
						break;
					case FLOAT:
						fieldsSearch.append("AND").append(space)
								.append(buildNumber(dynamicField, field.getValue()))
								.append(space);
						break;
					default:
						fieldsSearch.append("AND").append(space)
								.append(buildText(dynamicField, field.getValue()))
								.append(space);
				}
			} catch (Exception e) {
				fieldsSearch.setLength(length);
				e.printStackTrace();
				LogUtils.buildLogError(LOGGER, "Erro na criação do parâmetro do campo", e.getStackTrace(), "buildParams");
			}
		}

		return fieldsSearch.toString();
	}


	private String buildFieldsSearch() {
		StringBuilder fieldsSearch = new StringBuilder(space);

		for (SearchField field : finder.getFields()) {
			int length = fieldsSearch.length();
			try {
				// Rule fields are looked up among the configured parameters. All other fields are
				// looked up among the regular searchable fields.
				DynamicField dynamicField = field.isRule() ? dynamicFieldsHelper.findParam(field.getName()) : dynamicFieldsHelper.findOne(field.getName());
				
				if (dynamicField == null) {					
					continue;
				}

				if (dynamicField.isPresentationField()) {
					String presentation = buildPresentationField(dynamicField, field.getValue());
					if (!presentation.isEmpty())
						fieldsSearch.append("AND").append(space)
								.append(presentation);
				} else {

					switch (dynamicField.getType()) {
						case DATE:
							fieldsSearch.append("AND").append(space)
									.append(builDate(dynamicField, field.getValue()))
									.append(space);
							break;
						case DATE_TIME:
							fieldsSearch.append("AND").append(space)
									.append(builDate(dynamicField, field.getValue()))
									.append(space);
							break;
						case TIME:
							fieldsSearch.append("AND").append(space)
									.append(buildNumber(dynamicField, field.getValue()))
									.append(space);
							break;
						case INTEGER:
							fieldsSearch.append("AND").append(space)
									.append(buildNumber(dynamicField, field.getValue()))
									.append(space);
							break;
						case FLOAT:
							fieldsSearch.append("AND").append(space)
									.append(buildNumber(dynamicField, field.getValue()))
									.append(space);
							break;
						default:
							fieldsSearch.append("AND").append(space)
									.append(buildText(dynamicField, field.getValue()))
									.append(space);
					}
				}
			} catch (Exception e) {
				fieldsSearch.setLength(length);
				e.printStackTrace();
				LogUtils.buildLogError(LOGGER, "Erro na criação de busca dos campos", e.getStackTrace(), "buildFieldsSearch");
			}
		}

		return fieldsSearch.toString();
	}
	
	private String buildCustomSearch() {

		// When params is null the custom text is appended verbatim. Otherwise its '?' placeholders
		// are filled in by buidCustomFilter.
		StringBuilder customSearch = new StringBuilder(space);

		for (PecFinder.CustomFilter customFilter : finder.getCustomFilter()) {
			if (customFilter.getParams() == null)
				customSearch.append("AND").append(space).append(customFilter.getCustom()).append(space);
			else {
				customSearch.append("AND").append(space).append(buidCustomFilter(customFilter)).append(space);
			}
		}

		return customSearch.toString();
	}

	/**
	 * A single value matches one calendar day. The column and the value are both rendered as
	 * year-month-day digits, using TO_CHAR with 'YYYYmmdd' on Oracle and CONVERT with style 112 on
	 * other databases, and the two strings are compared.
	 */
	private String builDate(DynamicField field, Object value) throws MGEModelException {

		if (isArray(value))
			return buildDateInRange(field, value);

		StringBuilder where = new StringBuilder();

		Timestamp date = TimeUtils.buildTimestamp(value.toString());

		if (InspetorUtils.isOracleDb())
			where.append("TO_CHAR(").append(field.getName()).append(",'YYYYmmdd')").append(" = ");
		else
			where.append("CONVERT(NVARCHAR(10),").append(field.getName()).append(", 112) = ");

		where.append("'").append(TimeUtils.formataYYYYMMDD(date)).append("'");

		return where.toString();
	}

	private String buildDateInRange(DynamicField field, Object value) throws MGEModelException {

		StringBuilder where = new StringBuilder();

		ArrayList<String> dates = (ArrayList<String>) value;

		// Exactly two entries produce "BETWEEN first AND second". Any other size uses only the
		// first entry with ">=". An empty list throws on get(0), and the caller drops the
		// fragment.
		Boolean has2Values = dates.size() == 2;

		Timestamp initialDate = TimeUtils.buildTimestamp(dates.get(0).toString());
		Timestamp finalDate = has2Values ? TimeUtils.buildTimestamp(dates.get(1).toString()) : null;

		if (InspetorUtils.isOracleDb())
			where.append("TO_CHAR(").append(field.getName()).append(",'YYYYmmdd')").append(has2Values ? " BETWEEN " : " >= ");
		else
			where.append("CONVERT(NVARCHAR(10),").append(field.getName()).append(", 112)  ").append(has2Values ? " BETWEEN " : " >= ");

		where.append("'").append(TimeUtils.formataYYYYMMDD(initialDate)).append("'");

		if (has2Values)
			where.append(" AND '").append(TimeUtils.formataYYYYMMDD(finalDate)).append("'");

		return where.toString();
	}

	private String buildNumber(DynamicField field, Object value) {

		// A String value on a numeric field turns into a text LIKE rather than an equality.
		if (value instanceof String )
			return buildLike(field, value);

		// A list means a range when the field is flagged as a range filter, and an IN list
		// otherwise.
		if (isArray(value)) {
			if (field.isRangeFilter())
				return buildNumberInRange(field, value);
			else return buildNumberIn(field, value);
		}

		StringBuilder where = new StringBuilder();

		where
			.append(field.getName())
			.append(" = ")
			.append(FieldPresentationTypeEnum.INTEGER.equals(field.getType()) ? new BigDecimal(value.toString()).toBigIntegerExact() : value);

		return where.toString();
	}

	private String buildNumberInRange(DynamicField field, Object value) {

		StringBuilder where = new StringBuilder();

		// Elements are used as Double, so a list holding other element types fails with
		// ClassCastException when read. The caller catches that.
		ArrayList<Double> values = (ArrayList<Double>) value;

		Boolean has2Vvalues = values.size() == 2;

		Double min = values.get(0);
		Double max = has2Vvalues ? values.get(1) : null;

		where.append(field.getName()).append(has2Vvalues ? " BETWEEN " : " >= ");
		where.append(FieldPresentationTypeEnum.INTEGER.equals(field.getType()) ? min.intValue() : min.doubleValue());

		if (has2Vvalues)
			where.append(" AND ").append(FieldPresentationTypeEnum.INTEGER.equals(field.getType()) ? max.intValue() : max.doubleValue());

		return where.toString();
	}

	private String buildNumberIn(DynamicField field, Object value) {
		StringBuilder where = new StringBuilder(field.getName()).append(" IN ( ");

		ArrayList<Double> values = (ArrayList<Double>) value;
		String delim = "";
		// For example, [1.0, 2.0] on an INTEGER field gives "name IN ( 1,2) ". A fractional
		// element on an INTEGER field throws, and the caller drops the fragment.
		for (Double v : values) {
			where
					.append(delim)
						.append(FieldPresentationTypeEnum.INTEGER.equals(field.getType()) ?
						BigDecimal.valueOf(v.doubleValue()).toBigIntegerExact() : v);
			delim = ",";
		}

		where.append(") ");
		return where.toString();
	}

	private String buildText(DynamicField field, Object value) {
		if (isArray(value)) {
			return buildTextIn(field, value);
		} else {
			return buildLike(field, value);
		}
	}

	private String buildLike(DynamicField field, Object value) {
		StringBuilder where = new StringBuilder();
		// The value is uppercased and its spaces become %, without trimming, so "ab c" gives
		// UPPER(name) LIKE ('%AB%C%'). Because of the cast, a non-String value throws
		// ClassCastException, which the caller catches.
		String search = escapeQuotes(((String) value).toUpperCase().replace(space, "%"));
		where.append("UPPER(").append(field.getName()).append(") ").append(" LIKE ").append("('%").append(search).append("%')");
		return where.toString();
	}

	private String buildTextIn(DynamicField field, Object value) {
		StringBuilder where = new StringBuilder(field.getName()).append(" IN ( ");

		ArrayList<String> valores = (ArrayList<String>) value;
		String delim = "";
		// Each element is quoted and escaped separately, so ["a", "o'b"] gives "name IN (
		// 'a','o''b') ".
		for (Object valor : valores) {
			where.append(delim).append("'").append(escapeQuotes(valor)).append("'");
			delim = ",";
		}
		where.append(") ");
		return where.toString();
	}
	
	private boolean isArray(Object value) {
		return value instanceof ArrayList;
	}

	// Doubles single quotes so the value stays inside its SQL string literal
	private String escapeQuotes(Object value) {
		return String.valueOf(value).replace("'", "''");
	}
	
	// CUSTOM FILTER

	private String buidCustomFilter(PecFinder.CustomFilter custom) {
		// Parameters fill the '?' placeholders left to right. from moves past each inserted
		// literal, so a '?' inside a substituted string is never treated as a placeholder.
		// Parameters beyond the last placeholder are ignored, and surplus placeholders stay in the
		// text. For example, "A = ? AND B = ?" with [5, "x'y"] gives "A = 5 AND B = 'x''y'".
		String customSearch = custom.getCustom();
		int from = 0;
		for (Object param : custom.getParams()) {
			int index = customSearch.indexOf("?", from);
			if (-1 != index) {
				String literal = toSqlLiteral(param);
				customSearch = customSearch.substring(0, index) + literal + customSearch.substring(index + 1);
				from = index + literal.length();
			}
		}
		return customSearch;
	}

	private String toSqlLiteral(Object param) {
		if (param == null)
			return "NULL";
		if (param instanceof Number)
			return new BigDecimal(param.toString()).toPlainString();
		return "'" + escapeQuotes(param) + "'";
	}
	
	// PRESENTATION FIELD
	
	private String buildPresentationField(DynamicField field, Object value) {

		StringBuilder where = new StringBuilder();

		// The presentation mapping is looked up by the finder's entity and the field id. If there
		// is none, the empty result tells both callers to skip this field.
		PecPresentationField presentationField = new PecPresentationField(finder.getEntity(), field.getId());

		if (!presentationField.exists()) {
			return where.toString();
		}

		// Only the first element of a non-empty list is used as the search text.
		if (isArray(value)) {
			ArrayList<String> values = (ArrayList<String>) value;
			if (!values.isEmpty()) {
				value = values.get(0);
			}
		}

		where.append(field.getName()).append(space)
				.append("IN").append("(SELECT").append(space)
				.append(field.getName()).append(space)
				.append("FROM").append(space).append(presentationField.getTable()).append(space)
				.append("WHERE").append(space)
				.append("UPPER(").append(presentationField.getName()).append(") ").append(" LIKE ")
				.append("('%").append(escapeQuotes(value)).append("%')").append(") ");

		return where.toString();
	}

}
