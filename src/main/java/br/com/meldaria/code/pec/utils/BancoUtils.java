/*
 * Static helpers for two jobs. The first is editing the text buffer of a NativeSql: they bind
 * named parameters, splice IN lists and ORDER BY fragments into placeholder tokens, and rewrite
 * portable function calls into Oracle or SQL Server syntax. The second is reading, creating and
 * updating entities through EntityFacade, with each call opening its own JapeSession and closing
 * it in a finally block. The Object-keyed findEntityVO and findCampos overloads dispatch on a
 * Class argument of the kind getTypeID returns. Value conversion follows the field type taken from
 * TipoCampoEnum, which the lookup helpers read from the Campo entity by NUCAMPO.
 */
package br.com.meldaria.code.pec.utils;

import br.com.meldaria.code.pec.enums.TipoCampoEnum;
import br.com.meldaria.jape.EntityFacade;
import br.com.meldaria.jape.bmp.PersistentLocalEntity;
import br.com.meldaria.jape.core.JapeSession;
import br.com.meldaria.jape.dao.EntityPrimaryKey;
import br.com.meldaria.jape.sql.NativeSql;
import br.com.meldaria.jape.vo.DynamicVO;
import br.com.meldaria.jape.vo.EntityVO;
import br.com.meldaria.jape.wrapper.JapeFactory;
import br.com.meldaria.modelcore.MGEModelException;
import br.com.meldaria.modelcore.labs.homologacao.InspetorUtils;
import br.com.meldaria.modelcore.util.EntityFacadeFactory;

import com.google.api.client.util.Base64;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.meldaria.util.SQLUtils;
import com.meldaria.util.StringUtils;
import com.meldaria.util.TimeUtils;
import com.meldaria.util.regex.Regex;
import com.meldaria.util.regex.RegexMatcher;

import java.math.BigDecimal;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * Holds no instance state; the only shared state is the three precompiled patterns, which are
 * reused by every translator call.
 */
public class BancoUtils {

    /**
     * Passed as the third argument to Regex.compile to pick the regex engine by this package name.
     */
    private static final String IMPL_RE2J = "com.google.re2j";

    //REGEX
    private static Regex pTruncValue = Regex.compile("\\btruncValue\\b\\s*\\(", Pattern.CASE_INSENSITIVE | Pattern.DOTALL, IMPL_RE2J);
    /**
     * These patterns, and the truncValue one above, use word boundaries so that a longer
     * identifier ending in the name is not matched. They allow spaces before the parenthesis and
     * ignore case, so "TRUNCVALUE (" matches too. Each match ends just after the opening
     * parenthesis.
     */
    private static Regex pCeilValue = Regex.compile("\\bceilValue\\b\\s*\\(", Pattern.CASE_INSENSITIVE | Pattern.DOTALL, IMPL_RE2J);
    private static Regex pToDate = Regex.compile("\\btoDate\\b\\s*\\(", Pattern.CASE_INSENSITIVE | Pattern.DOTALL, IMPL_RE2J);

    /**
     * A null parameter leaves the SQL untouched. The name is upper-cased for both the marker and
     * the binding, so parameterName "codProd" handles marker PARAMCODPRODPARAM and named parameter
     * CODPROD.
     */
    public static void insertNamedParameter(NativeSql nativeSql, String parameterName, Object parameter) {
        if (parameter != null) {
            nativeSql.removeSQLComment("PARAM" + parameterName.toUpperCase() + "PARAM");
            nativeSql.setNamedParameter(parameterName.toUpperCase(), parameter);
        }
    }

    /**
     * Each element is read with getAsString. The placeholder token $IN_<NAME> is then replaced in
     * place with the clause that SQLUtils.buildINClauseByValues builds from those strings.
     */
    public static void insertInParameter(NativeSql nativeSql, String parameterName, JsonArray jsonArray) {
        Collection<String> values = new ArrayList<>();
        for (JsonElement value : jsonArray) {
            values.add(value.getAsString());
        }

        // An empty array leaves both the $IN_ token and the PARAM marker in the SQL as they were.
        if (values != null && !values.isEmpty()) {
            StringUtils.replaceString("$IN_" + parameterName.toUpperCase(), SQLUtils.buildINClauseByValues("", values, 100, true, false, true), nativeSql.getSqlBuf());
            nativeSql.removeSQLComment("PARAM" + parameterName.toUpperCase() + "PARAM");
        }
    }

    /**
     * Same as the JsonArray overload, but the list goes straight to the clause builder; a null or
     * empty list changes nothing.
     */
    public static <T > void insertInParameter(NativeSql nativeSql, String parameterName, List<T> values) {
        if (values != null && !values.isEmpty()) {
            StringUtils.replaceString("$IN_" + parameterName.toUpperCase(), SQLUtils.buildINClauseByValues("", values, 100, true, false, true), nativeSql.getSqlBuf());
            nativeSql.removeSQLComment("PARAM" + parameterName.toUpperCase() + "PARAM");
        }
    }

    /**
     * Joins the raw strings with commas and no quoting, so ["1","2"] becomes " in (1,2)", which
     * replaces $IN_<NAME>.
     */
    public static void insertInTuplaParameter(NativeSql nativeSql, String parameterName, JsonArray jsonArray) {
        String dem = "";
        StringBuilder in = new StringBuilder(" in (");

        for (JsonElement value : jsonArray) {
            String valor = value.getAsString();
            in.append(dem).append(valor);
            dem = ",";
        }
        in.append(")");

        // The builder always holds at least " in ()", so this branch always runs; an empty array
        // produces " in ()".
        if (!in.toString().isEmpty()) {
            StringUtils.replaceString("$IN_" + parameterName.toUpperCase(), in.toString(), nativeSql.getSqlBuf());
            nativeSql.removeSQLComment("PARAM" + parameterName.toUpperCase() + "PARAM");
        }
    }

    /**
     * Removes the ORDER<NAME>ORDER marker and then puts the ordering text in place of the ${ORDER}
     * token; a null ordering leaves both untouched.
     */
    public static void insertOrdenacao(NativeSql nativeSql, String parameterName, String ordenacao) {
        if (ordenacao != null) {
            nativeSql.removeSQLComment("ORDER" + parameterName.toUpperCase() + "ORDER");
            StringUtils.replaceString("${ORDER}", ordenacao, nativeSql.getSqlBuf(), true);
        }
    }

    /**
     * Fills ${CAMPO} with the upper-cased field name before handling the marker and ${ORDER}. For
     * example, ("dtneg", "DESC") turns ${CAMPO} into DTNEG and ${ORDER} into DESC.
     */
    public static void insertGenericOrdenacao(NativeSql nativeSql, String parameterName, String ordenacao) {
        if (ordenacao != null) {
            StringUtils.replaceString("${CAMPO}", parameterName.toUpperCase(), nativeSql.getSqlBuf(), true);
            nativeSql.removeSQLComment("ORDER" + parameterName.toUpperCase() + "ORDER");
            StringUtils.replaceString("${ORDER}", ordenacao, nativeSql.getSqlBuf(), true);
        }
    }

    /**
     * Dispatches on the type argument first and on the key's runtime class second. BigDecimal and
     * String keys are parsed from String.valueOf(codigo). A JsonArray becomes a composite key of
     * its JsonElement objects as they are, and any other value is cast to Object[].
     */
    public static EntityVO findEntityVO(String instancia, Object codigo, Class type) throws Exception {
        if (type.equals(BigDecimal.class)) {
            return findEntityVO(instancia, new BigDecimal(String.valueOf(codigo)));
        } else if (type.equals(String.class)) {
            return findEntityVO(instancia, String.valueOf(codigo));
        } else if (codigo instanceof JsonArray) {
            ArrayList<Object> valores = new ArrayList<>();
            for (JsonElement val : (JsonArray)codigo) {
                valores.add(val);
            }
            return findEntityVO(instancia, valores.toArray());
        } else {
            return findEntityVO(instancia, (Object[])codigo);
        }
    }

    /**
     * Any failure, including a missing row that ends in a null entity, is printed and turned into
     * a null result.
     */
    public static EntityVO findEntityVO(String instancia, BigDecimal codigo) {
        JapeSession.SessionHandle hnd = null;
        try {
            hnd = JapeSession.open();

            EntityFacade dwfFacade = EntityFacadeFactory.getDWFFacade();
            PersistentLocalEntity persistentLocalEntity = dwfFacade.findEntityByPrimaryKey(instancia, codigo);
            EntityVO entityVO = persistentLocalEntity.getValueObject();

            return entityVO;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            JapeSession.close(hnd);
        }

        return null;
    }

    /**
     * Unlike the BigDecimal and Object[] overloads, exceptions from the lookup reach the caller
     * here.
     */
    public static EntityVO findEntityVO(String instancia, String codigo) throws Exception {
        JapeSession.SessionHandle hnd = null;
        try {
            hnd = JapeSession.open();

            EntityFacade dwfFacade = EntityFacadeFactory.getDWFFacade();
            PersistentLocalEntity persistentLocalEntity = dwfFacade.findEntityByPrimaryKey(instancia, codigo);
            EntityVO entityVO = persistentLocalEntity.getValueObject();

            return entityVO;
        } finally {
            JapeSession.close(hnd);
        }
    }

    /**
     * Composite-key lookup; any exception is dropped without printing and gives null.
     */
    public static EntityVO findEntityVO(String instancia, Object[] codigo) {
        JapeSession.SessionHandle hnd = null;
        try {
            hnd = JapeSession.open();

            EntityFacade dwfFacade = EntityFacadeFactory.getDWFFacade();
            PersistentLocalEntity persistentLocalEntity = dwfFacade.findEntityByPrimaryKey(instancia, codigo);
            EntityVO entityVO = persistentLocalEntity.getValueObject();

            return entityVO;
        } catch (Exception e) {
            return null;
        } finally {
            JapeSession.close(hnd);
        }
    }

    /**
     * copiaEntityVO is the same object the caller passed, not a copy. The overrides in campos are
     * written into the caller's VO before createEntity inserts it as a new row. The key values of
     * the inserted row are returned.
     */
    public static Object[] gerarCopia(String instancia, EntityVO entityVO, Map<String, Object> campos) throws Exception {
        JapeSession.SessionHandle hnd = null;
        try {
            hnd = JapeSession.open();

            EntityFacade dwfFacade = EntityFacadeFactory.getDWFFacade();

            EntityVO copiaEntityVO = entityVO;
            // The caller's VO must be a DynamicVO or this cast throws.
            DynamicVO copiaVO = (DynamicVO) copiaEntityVO;
            if (campos != null) {
                for (Map.Entry<String, Object> campo : campos.entrySet()) {
                    copiaVO.setProperty(campo.getKey(), campo.getValue());
                }
            }

            PersistentLocalEntity createEntity = dwfFacade.createEntity(instancia, copiaEntityVO);
            DynamicVO save = (DynamicVO) createEntity.getValueObject();
            EntityPrimaryKey entityPrimaryKey = (EntityPrimaryKey) save.getPrimaryKey();

            return entityPrimaryKey.getValues();
        } finally {
            JapeSession.close(hnd);
        }
    }

    /**
     * Starts from the entity's default value object, so fields absent from campos keep their
     * defaults. The returned VO is the one read back from the created entity.
     */
    public static DynamicVO salvar(String instancia, Map<String, Object> campos) throws Exception {
        JapeSession.SessionHandle hnd = null;
        try {
            hnd = JapeSession.open();

            EntityFacade dwfFacade = EntityFacadeFactory.getDWFFacade();

            EntityVO entityVO = dwfFacade.getDefaultValueObjectInstance(instancia);
            DynamicVO dynamicVO = (DynamicVO) entityVO;
            if (campos != null) {
                for (Map.Entry<String, Object> campo : campos.entrySet()) {
                    dynamicVO.setProperty(campo.getKey(), campo.getValue());
                }
            }

            PersistentLocalEntity createEntity = dwfFacade.createEntity(instancia, entityVO);
            return (DynamicVO) createEntity.getValueObject();
        } finally {
            JapeSession.close(hnd);
        }
    }

    /**
     * Loads the row, sets each entry of campos on its VO, then writes the VO back with
     * setValueObject. A null campos still writes back the unchanged VO.
     */
    public static void atualizar(String instancia, BigDecimal codigo, Map<String, Object> campos) throws Exception {
        JapeSession.SessionHandle hnd = null;
        try {
            hnd = JapeSession.open();

            EntityFacade dwfFacade = EntityFacadeFactory.getDWFFacade();

            PersistentLocalEntity persistentLocalEntity = dwfFacade.findEntityByPrimaryKey(instancia, codigo);
            EntityVO vo = persistentLocalEntity.getValueObject();
            DynamicVO dynamicVO = (DynamicVO) vo;
            if (campos != null) {
                for (Map.Entry<String, Object> campo : campos.entrySet()) {
                    dynamicVO.setProperty(campo.getKey(), campo.getValue());
                }
            }
            persistentLocalEntity.setValueObject(vo);
        } finally {
            JapeSession.close(hnd);
        }
    }

    /**
     * Same flow as the BigDecimal overload, with a composite key.
     */
    public static void atualizar(String instancia, Object[] codigo, Map<String, Object> campos) throws Exception {
        JapeSession.SessionHandle hnd = null;
        try {
            hnd = JapeSession.open();

            EntityFacade dwfFacade = EntityFacadeFactory.getDWFFacade();

            PersistentLocalEntity persistentLocalEntity = dwfFacade.findEntityByPrimaryKey(instancia, codigo);
            EntityVO vo = persistentLocalEntity.getValueObject();
            DynamicVO dynamicVO = (DynamicVO) vo;
            if (campos != null) {
                for (Map.Entry<String, Object> campo : campos.entrySet()) {
                    dynamicVO.setProperty(campo.getKey(), campo.getValue());
                }
            }
            persistentLocalEntity.setValueObject(vo);
        } finally {
            JapeSession.close(hnd);
        }
    }

    /**
     * Uses the same dispatch rules as findEntityVO(String, Object, Class) and returns the
     * requested fields of the matching row.
     */
    public static Map<String, Object> findCampos(String instancia, Object codigo, List<String> campos, Class type) throws Exception {
        if (type.equals(BigDecimal.class)) {
            return findCampos(instancia, new BigDecimal(String.valueOf(codigo)), campos);
        } else if (type.equals(String.class)) {
            return findCampos(instancia, String.valueOf(codigo), campos);
        } else if (codigo instanceof JsonArray) {
            ArrayList<Object> valores = new ArrayList<>();
            for (JsonElement val : (JsonArray)codigo) {
                valores.add(val);
            }
            return findCampos(instancia, valores.toArray(), campos);
        } else {
            return findCampos(instancia, (Object[])codigo, campos);
        }
    }

    /**
     * The lookup opens and closes its own session; hnd here is never assigned.
     */
    public static Map<String, Object> findCampos(String instancia, String codigo, List<String> campos) throws Exception {
        JapeSession.SessionHandle hnd = null;
        Map<String, Object> valores = new HashMap<>();
        try {
            DynamicVO dynamicVO = (DynamicVO) BancoUtils.findEntityVO(instancia, codigo);
            if (dynamicVO != null) {
                for (String campo : campos) {
                    // Result keys keep the caller's spelling while the property is read
                    // upper-cased, so "codProd" maps to the value of CODPROD. A null VO gives an
                    // empty map.
                    valores.put(campo, dynamicVO.getProperty(campo.toUpperCase()));
                }
            }
        } finally {
            JapeSession.close(hnd);
        }
        return valores;
    }

    /**
     * Numeric key; since that lookup returns null on any failure, a missing row gives an empty map
     * here.
     */
    public static Map<String, Object> findCampos(String instancia, BigDecimal codigo, List<String> campos) throws Exception {
        JapeSession.SessionHandle hnd = null;
        Map<String, Object> valores = new HashMap<>();
        try {
            DynamicVO dynamicVO = (DynamicVO) BancoUtils.findEntityVO(instancia, codigo);
            if (dynamicVO != null) {
                for (String campo : campos) {
                    valores.put(campo, dynamicVO.getProperty(campo.toUpperCase()));
                }
            }
        } finally {
            JapeSession.close(hnd);
        }
        return valores;
    }

    /**
     * Composite key; a failed lookup likewise gives an empty map.
     */
    public static Map<String, Object> findCampos(String instancia, Object[] codigo, List<String> campos) throws Exception {
        JapeSession.SessionHandle hnd = null;
        Map<String, Object> valores = new HashMap<>();
        try {
            DynamicVO dynamicVO = (DynamicVO) BancoUtils.findEntityVO(instancia, codigo);
            if (dynamicVO != null) {
                for (String campo : campos) {
                    valores.put(campo, dynamicVO.getProperty(campo.toUpperCase()));
                }
            }
        } finally {
            JapeSession.close(hnd);
        }
        return valores;
    }

    /**
     * Builds the map by parsing the VO's toString output line by line. Lines containing
     * "ValueObject" or "[" are skipped. Each value is the text between the first and second "=",
     * so "CODPROD=10" maps CODPROD to "10", "OBS=a=b" maps OBS to "a", and a line with no "=" maps
     * to "". All values come back as strings.
     */
    public static Map<String, Object> buildCamposDynamicVO(DynamicVO dynamicVO) throws Exception {
        Map<String, Object> valores = new HashMap<>();
        String[] dynamicVOEstrutura = dynamicVO.toString().split("\\n");
        for (String linha : dynamicVOEstrutura) {
            if (!linha.contains("ValueObject") && !linha.contains("[")) {
                String[] keyValue = linha.split("=");
                valores.put(keyValue[0], (keyValue.length == 1 ? "" : keyValue[1]));
            }
        }

        return valores;
    }

    /**
     * tipo is a sigla resolved by TipoCampoEnum. INTEIRO and HORA parse as double and truncate
     * toward zero, so "12.9" gives 12. DECIMAL keeps the fraction, so "12.50" gives 12.5. DATA
     * parses text with TimeUtils.buildTimestamp, while DATA_HORA must already be a Timestamp.
     * TEXTO_LONGO passes through unchanged, and anything else goes through String.valueOf, so null
     * becomes "null". T is unchecked, so a mismatch fails as a ClassCastException where the caller
     * assigns the result.
     */
    public static <T> T  buildValueByType(Object value, String tipo) {
        TipoCampoEnum tipoCampoEnum = TipoCampoEnum.getTipoCampoEnumSigla(tipo);
        if (TipoCampoEnum.INTEIRO.equals(tipoCampoEnum) || TipoCampoEnum.HORA.equals(tipoCampoEnum)) {
            return (T) BigDecimal.valueOf(Double.valueOf(String.valueOf(value)).intValue());
        } else if (TipoCampoEnum.DECIMAL.equals(tipoCampoEnum)) {
            return (T) BigDecimal.valueOf(Double.valueOf(String.valueOf(value)));
        } else if (TipoCampoEnum.DATA.equals(tipoCampoEnum)) {
            Timestamp data = TimeUtils.buildTimestamp(value.toString());
            return (T) data;
        }else if (TipoCampoEnum.DATA_HORA.equals(tipoCampoEnum)) {
            Timestamp data = (Timestamp) value;
            return (T) data;
        }
        else if (TipoCampoEnum.TEXTO_LONGO.equals(tipoCampoEnum)) {
            return (T) value;
        }

        return (T) String.valueOf(value);
    }

    /**
     * Order matters: String is checked before isInteiro, so the string "123" gives String.class
     * while an Integer 123 gives BigDecimal.class. Null fails the earlier checks but passes
     * isArray, so it gives Object[].class. Anything unmatched falls back to String.class.
     */
    public static Class getTypeID(Object object) {
        if (object instanceof BigDecimal) {
            return BigDecimal.class;
        } else if (object instanceof String) {
            return String.class;
        } else if (object instanceof JsonArray) {
            return Object[].class;
        } else if (object instanceof List) {
            return Object[].class;
        } else if (object instanceof ArrayList) {
            return Object[].class;
        } else if (isInteiro(String.valueOf(object))) {
            return BigDecimal.class;
        } else if (isArray(object)) {
            return Object[].class;
        } else if (isDate(object)) {
            return Timestamp.class;
        }

        return String.class;
    }

    /**
     * Each rewrite loop finds the first match, edits the buffer, and resets the matcher so
     * scanning restarts on the changed text. The loop stops once no call of that name remains. The
     * lower-cased contains check skips the regex when the name is absent.
     */
    public static void translator(NativeSql sql) throws  MGEModelException {

        // Every database that is not Oracle takes the SQL Server branch.
        Integer databaseDialect = InspetorUtils.isOracleDb() ? 0 : 1;
        //[0 - ORACLE; 1 - MSSQL;]

        if (sql.getSqlBuf().toString().toLowerCase().contains("truncvalue")) {
            RegexMatcher truncValueMatcher = pTruncValue.matcher(sql.getSqlBuf());
            while (truncValueMatcher.find()) {
                if (databaseDialect == 0) {
                    sql.getSqlBuf().replace(truncValueMatcher.start(), truncValueMatcher.end(), "TRUNC(");
                } else if (databaseDialect == 1) {
                    // SQL Server has no truncating function of this form, so the whole call is
                    // rebuilt. The body runs from after the opening parenthesis to its matching
                    // close, and the replacement covers through bodyEnd + 1 to drop the old close.
                    // For example, "truncValue(a.vlr)" becomes "ROUND(a.vlr, 0, 1)". A nested
                    // truncValue inside the body is copied as it is and rewritten on a later pass.
                    int bodyStart = sql.getSqlBuf().indexOf("(", truncValueMatcher.start()) + 1;
                    int bodyEnd = StringUtils.getDelimiterClosingPosition(sql.getSqlBuf(), '(', ')', bodyStart - 1);
                    String body = sql.getSqlBuf().substring(bodyStart, bodyEnd);
                    String toReplace = "ROUND(" + body + ", 0, 1)";
                    sql.getSqlBuf().replace(truncValueMatcher.start(), bodyEnd + 1, toReplace);
                }
                truncValueMatcher.reset();
            }
        }

        if (sql.getSqlBuf().toString().toLowerCase().contains("ceilvalue")) {
            RegexMatcher ceilValueMatcher = pCeilValue.matcher(sql.getSqlBuf());
            while (ceilValueMatcher.find()) {
                if (databaseDialect == 0) {
                    // Only the name and opening parenthesis change, so the arguments stay:
                    // "ceilValue(x)" becomes "CEIL(x)" here or "CEILING(x)" below.
                    sql.getSqlBuf().replace(ceilValueMatcher.start(), ceilValueMatcher.end(), "CEIL(");
                } else if (databaseDialect == 1) {
                    sql.getSqlBuf().replace(ceilValueMatcher.start(), ceilValueMatcher.end(), "CEILING(");
                }
                ceilValueMatcher.reset();
            }
        }

        if (sql.getSqlBuf().toString().toLowerCase().contains("todate")) {
            RegexMatcher toDateMatcher = pToDate.matcher(sql.getSqlBuf());
            while (toDateMatcher.find()) {
                if (databaseDialect == 0) {
                    sql.getSqlBuf().replace(toDateMatcher.start(), toDateMatcher.end(), "TO_DATE(");
                } else if (databaseDialect == 1) {
                    // end() - 1 is the opening parenthesis, so the body runs from end() up to its
                    // matching close. The replacement stops before that close, so the original ")"
                    // closes the new CONVERT call. For example, "toDate(:dt)" becomes
                    // "CONVERT(DATE, :dt, 103)".
                    int bodyEnd = StringUtils.getDelimiterClosingPosition(sql.getSqlBuf(), '(', ')', toDateMatcher.end() - 1);
                    String body = sql.getSqlBuf().substring(toDateMatcher.end(), bodyEnd);
                    sql.getSqlBuf().replace(toDateMatcher.start(), bodyEnd, "CONVERT(DATE, " + body + ", 103");
                }
                toDateMatcher.reset();
            }
        }
    }

    /**
     * True when every character is a digit, using Character.isDigit, which also accepts non-ASCII
     * digits. So "-1" and "1.0" are false, and an empty string is true.
     */
    private static boolean isInteiro(String s) {
        boolean isInteiro = true;

        for (int i = 0; i < s.length(); i++) {
            if (!Character.isDigit(s.charAt(i))) {
                isInteiro = false;
                break;
            }
        }

        return isInteiro;
    }

    /**
     * The cast succeeds for any object array, such as String[], and for null; primitive arrays
     * such as int[] fail.
     */
    private static boolean isArray(Object s) {
        try {
            Object[] objectArray = (Object[])s;
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * True when TimeUtils.toDate parses String.valueOf(s) without throwing.
     */
    private static boolean isDate(Object s) {
        try {
            TimeUtils.toDate(String.valueOf(s));
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Reads the Campo row whose NUCAMPO matches and maps its TIPCAMPO sigla to the enum; null when
     * there is no such row.
     */
    public static TipoCampoEnum findTipoCampoNoBanco(BigDecimal nuCampo) throws Exception {
        DynamicVO camposVO = JapeFactory.dao("Campo").findOne("NUCAMPO = (?)", new Object[]{nuCampo});

        if (camposVO!=null){
            return TipoCampoEnum.getTipoCampoEnumSigla(camposVO.asString("TIPCAMPO"));
        }
        return null;
    }

    /**
     * Every failure becomes MGEModelException("Valor inválido."), including a missing Campo row, a
     * null valor or an unparseable number.
     */
    public static Object converterValorCampoTipoBanco(BigDecimal nuCampo, Object valor) throws Exception {
        try {
            DynamicVO camposVO = JapeFactory.dao("Campo").findOne("NUCAMPO = (?)", new Object[]{nuCampo});
            TipoCampoEnum tipoCampo = TipoCampoEnum.getTipoCampoEnumSigla(camposVO.asString("TIPCAMPO"));

            if (TipoCampoEnum.TEXTO.equals(tipoCampo) || TipoCampoEnum.TEXTO_LONGO.equals(tipoCampo)) {
                return valor.toString();
            } else if (TipoCampoEnum.DECIMAL.equals(tipoCampo) || TipoCampoEnum.INTEIRO.equals(tipoCampo) || TipoCampoEnum.HORA.equals(tipoCampo)) {
                // A value containing "-" is split and the part after the first "-" is parsed:
                // "A-15" gives 15, and "-5" splits into "" and "5" and gives 5.
                if (valor.toString().contains("-")) {
                    String[] valores = valor.toString().split("-");
                    return new BigDecimal(valores[1]);
                }
                else {
                    return new BigDecimal(valor.toString());
                }
            } else if (TipoCampoEnum.DATA.equals(tipoCampo) || TipoCampoEnum.DATA_HORA.equals(tipoCampo)){
                try {
                    // Tries TimeUtils.toDate's own parsing first. If that throws, the fallback
                    // parses a yyyy-MM-dd'T'HH:mm:ss.SSS string and clears the time for DATA only.
                    // A value parsed on the first try keeps its time even for DATA.
                    return new java.sql.Timestamp(TimeUtils.toDate(valor.toString()));
                } catch (Exception e){
                    Timestamp timestamp = new Timestamp(TimeUtils.toDate(valor.toString(), "yyyy-MM-dd'T'HH:mm:ss.SSS"));
                    return TipoCampoEnum.DATA.equals(tipoCampo) ? TimeUtils.clearTime(timestamp) : timestamp;
                }
            } else {
                // Any other type is stored as the string's bytes in the platform default charset.
                return valor.toString().getBytes();
            }

        } catch (Exception e){
            throw new MGEModelException("Valor inválido.");
        }
    }

    /**
     * Reads nomeCampo with the accessor matching the field's type. Dates come back as
     * Timestamp.toString() text, and binary values as a Base64 string. A null blob, an unmatched
     * type or any exception (which is printed) gives null, and so does a null timestamp, since
     * toString then throws.
     */
    public static Object getValueDynamicVOBaseadoTipoCampoNoBanco(BigDecimal nuCampo, DynamicVO dynamicVO, String nomeCampo) {
        try {

            TipoCampoEnum tipoCampo = findTipoCampoNoBanco(nuCampo);

            if (TipoCampoEnum.TEXTO.equals(tipoCampo) || TipoCampoEnum.TEXTO_LONGO.equals(tipoCampo)) {
                return dynamicVO.asString(nomeCampo);
            } else if (TipoCampoEnum.DECIMAL.equals(tipoCampo) || TipoCampoEnum.INTEIRO.equals(tipoCampo) || TipoCampoEnum.HORA.equals(tipoCampo)) {
                return dynamicVO.asBigDecimal(nomeCampo);
            } else if (TipoCampoEnum.DATA.equals(tipoCampo) || TipoCampoEnum.DATA_HORA.equals(tipoCampo)) {
                return dynamicVO.asTimestamp(nomeCampo).toString();
            } else if (TipoCampoEnum.BINARIO.equals(tipoCampo)) {
                byte[] imagemByte = dynamicVO.asBlob(nomeCampo);
                if (imagemByte == null) {
                    return null;
                }

                return Base64.encodeBase64String(imagemByte);
            }
        } catch (Exception e){
            e.printStackTrace();
        }
        return null;
    }
}
