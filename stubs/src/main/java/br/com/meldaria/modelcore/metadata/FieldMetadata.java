// Stand-in for the host ERP's FieldMetadata: a field of the data dictionary (TDDCAM): its description,
// its JDBC type (from TIPCAMPO), its presentation type and, when the field links to another entity
// (TDDLGC), the entity it is searched in.
package br.com.meldaria.modelcore.metadata;

public class FieldMetadata {
    private final String description;
    private final int sqlType;
    private final String presentationType;
    private final SearchMetadata searchMetadata;

    public FieldMetadata(String description, int sqlType, String presentationType, SearchMetadata searchMetadata) {
        this.description = description;
        this.sqlType = sqlType;
        this.presentationType = presentationType;
        this.searchMetadata = searchMetadata;
    }

    public String getDescription() {
        return description;
    }

    /** A java.sql.Types constant. */
    public int getSqlType() {
        return sqlType;
    }

    public String getPresentationType() {
        return presentationType;
    }

    /** Null when the field links to no entity. */
    public SearchMetadata getSearchMetadata() {
        return searchMetadata;
    }

    /** The entity a linked field's value is searched in. */
    public static class SearchMetadata {
        private final String targetEntity;

        public SearchMetadata(String targetEntity) {
            this.targetEntity = targetEntity;
        }

        public String getTargetEntity() {
            return targetEntity;
        }
    }
}
