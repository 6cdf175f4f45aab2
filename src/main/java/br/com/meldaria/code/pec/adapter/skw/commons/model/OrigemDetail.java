/*
 * Describes one data origin: its key, entity name, table, primary-key column, initials and
 * configuration entity. The only way to create an instance is the nested Builder. It takes key and
 * entity up front and the other values through chained setters; any value left unset stays null.
 * The outer class has getters and no setters.
 */
package br.com.meldaria.code.pec.adapter.skw.commons.model;

public class OrigemDetail {

    private String key;
    private String entity;
    private String table;
    private String pk;
    private String initials;
    private String entityConfiguration;

    /**
     * Private so that Builder is the only way to create an instance; it copies each builder field,
     * so setter calls on the builder after build do not change an object already built.
     */
    private OrigemDetail(Builder builder){
        this.key = builder.key;
        this.entity = builder.entity;
        this.table = builder.table;
        this.pk = builder.pk;
        this.initials = builder.initials;
        this.entityConfiguration = builder.entityConfiguration;
    }

    public static class Builder{
        private String key;
        private String entity;

        private String table;
        private String pk;
        private String initials;
        private String entityConfiguration;

        /**
         * Key and entity are required; table, pk, initials and entityConfiguration are optional
         * and stay null unless set.
         */
        public Builder(String key, String entity){
            this.key = key;
            this.entity = entity;
        }

        /**
         * Each call creates a new OrigemDetail from the builder's current values, so one builder
         * can produce several snapshots.
         */
        public OrigemDetail build(){
            OrigemDetail origemDetail = new OrigemDetail(this);

            return origemDetail;
        }

        public Builder setTable(String table){
            this.table = table;
            return this;
        }

        public Builder setPk(String pk){
            this.pk = pk;
            return this;
        }

        public Builder setInitials(String initials){
            this.initials = initials;
            return this;
        }

        public Builder setEntityConfiguration(String entityConfiguration){
            this.entityConfiguration = entityConfiguration;
            return this;
        }
    }

    public String getKey(){
        return this.key;
    }

    public String getEntity(){
        return this.entity;
    }

    public String getTable(){
        return this.table;
    }

    public String getPk(){
        return this.pk;
    }

    public String getInitials(){
        return this.initials;
    }

    public String getEntityConfiguration(){
        return this.entityConfiguration;
    }
}
