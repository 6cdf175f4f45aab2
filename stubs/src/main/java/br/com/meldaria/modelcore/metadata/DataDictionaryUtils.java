// Stand-in for the host ERP's DataDictionaryUtils: reads the data dictionary: instances (TDDINS: entity
// name to table), fields (TDDCAM: name, description, type TIPCAMPO, presentation flag APRESENTACAO) and
// the links between them (TDDLGC: field of an instance to another instance).
package br.com.meldaria.modelcore.metadata;

import br.com.meldaria.host.EntityStore;
import br.com.meldaria.jape.dao.JdbcWrapper;
import br.com.meldaria.jape.sql.NativeSql;

import java.math.BigDecimal;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;

public class DataDictionaryUtils {

    /** What the dictionary says of an entity: its name, table, key columns and presentation field. */
    public static class InstanceInformationMetadata {
        public String name;
        public String tableName;
        public List<String> pk;
        public String presentationField;
    }

    /** The field of the entity's table, or null when the dictionary does not list it. */
    public static FieldMetadata getFieldMetadata(String entity, String fieldName) throws Exception {
        String table = EntityStore.table(entity);
        NativeSql sql = new NativeSql(new JdbcWrapper());
        try {
            sql.appendSql("SELECT * FROM TDDCAM WHERE UPPER(NOMETAB) = :NOMETAB AND UPPER(NOMECAMPO) = :NOMECAMPO");
            sql.setNamedParameter("NOMETAB", table.toUpperCase());
            sql.setNamedParameter("NOMECAMPO", fieldName == null ? null : fieldName.toUpperCase());
            BigDecimal nuCampo;
            String description;
            String type;
            String presentationType = null;
            try (ResultSet rs = sql.executeQuery()) {
                if (!rs.next()) {
                    return null;
                }
                nuCampo = rs.getBigDecimal("NUCAMPO");
                description = rs.getString("DESCRCAMPO");
                type = rs.getString("TIPCAMPO");
                ResultSetMetaData md = rs.getMetaData();
                for (int i = 1; i <= md.getColumnCount(); i++) {
                    if ("TIPOAPRESENTACAO".equalsIgnoreCase(md.getColumnLabel(i))) {
                        presentationType = rs.getString(i);
                    }
                }
            }
            String target = targetEntity(entity, nuCampo);
            return new FieldMetadata(description, sqlType(type), presentationType, target == null ? null : new FieldMetadata.SearchMetadata(target));
        } finally {
            NativeSql.releaseResources(sql);
        }
    }

    public static InstanceInformationMetadata getInstanceMetadata(String entity, String locale, String context, BigDecimal codUsu) throws Exception {
        InstanceInformationMetadata im = new InstanceInformationMetadata();
        im.name = entity;
        im.tableName = EntityStore.table(entity);
        im.pk = new ArrayList<>(EntityStore.keys(entity));
        NativeSql sql = new NativeSql(new JdbcWrapper());
        try {
            sql.appendSql("SELECT NOMECAMPO FROM TDDCAM WHERE UPPER(NOMETAB) = :NOMETAB AND APRESENTACAO = 'S' ORDER BY NUCAMPO");
            sql.setNamedParameter("NOMETAB", im.tableName.toUpperCase());
            try (ResultSet rs = sql.executeQuery()) {
                if (rs.next()) {
                    im.presentationField = rs.getString(1);
                }
            }
        } finally {
            NativeSql.releaseResources(sql);
        }
        return im;
    }

    /** The instance linked from the field, through TDDLGC (from this entity's instance when it has one). */
    private static String targetEntity(String entity, BigDecimal nuCampo) throws Exception {
        if (nuCampo == null) {
            return null;
        }
        NativeSql sql = new NativeSql(new JdbcWrapper());
        try {
            sql.appendSql("SELECT INS.NOMEINSTANCIA FROM TDDLGC LGC INNER JOIN TDDINS INS ON INS.NUINSTANCIA = LGC.NUINSTDEST");
            sql.appendSql(" WHERE LGC.NUCAMPOORIG = :NUCAMPO");
            sql.appendSql(" AND (LGC.NUINSTORIG IN (SELECT NUINSTANCIA FROM TDDINS WHERE NOMEINSTANCIA = :ENTITY)");
            sql.appendSql("      OR NOT EXISTS (SELECT 1 FROM TDDINS WHERE NOMEINSTANCIA = :ENTITY))");
            sql.appendSql(" ORDER BY LGC.NUINSTDEST");
            sql.setNamedParameter("NUCAMPO", nuCampo);
            sql.setNamedParameter("ENTITY", entity);
            try (ResultSet rs = sql.executeQuery()) {
                return rs.next() ? rs.getString(1) : null;
            }
        } finally {
            NativeSql.releaseResources(sql);
        }
    }

    /** The dictionary's field type as a JDBC type. */
    private static int sqlType(String tipCampo) {
        if (tipCampo == null) {
            return Types.VARCHAR;
        }
        switch (tipCampo.trim()) {
            case "I":
                return Types.INTEGER;
            case "F":
                return Types.DECIMAL;
            case "D":
                return Types.DATE;
            case "H":
                return Types.TIMESTAMP;
            case "T":
                return Types.TIME;
            case "C":
                return Types.CLOB;
            case "B":
                return Types.BLOB;
            default:
                return Types.VARCHAR;
        }
    }
}
