/*
 * Represents a key and value pair, used elsewhere for filter options and order information lists.
 * It can also carry a nickname, colour, field number, origin, default value, minimum order value
 * and a nested list of further pairs. Each constructor fills a larger subset of these fields, and
 * whatever it does not set stays null until its setter is called.
 */
package br.com.meldaria.code.pec.model;

import java.math.BigDecimal;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

public class KeyValueObject {

    public KeyValueObject() {
    }

    public KeyValueObject(Object chave, Object valor) {
        this.setKey(chave);
        this.setValue(valor);
    }

    public KeyValueObject(Object chave, Object valor, String apelido, String cor) {
        this.setKey(chave);
        this.setValue(valor);
        this.setApelido(apelido);
        this.setCor(cor);
    }

    public KeyValueObject(Object chave, Object valor, String apelido, String cor, BigDecimal nucampo, String origem) {
        this.setKey(chave);
        this.setValue(valor);
        this.setApelido(apelido);
        this.setCor(cor);
        this.setNuCampo(nucampo);
        this.setOrigem(origem);
    }

    /**
     * Reads the current ResultSet row. CHAVE is read as a BigDecimal and stored as its plain
     * string, so a key of 1E+3 becomes 1000 with no exponent, and DESCRICAO becomes the value. A
     * NULL CHAVE makes getBigDecimal return null, and toPlainString then throws a
     * NullPointerException. The given list is kept as the nested children.
     */
    public KeyValueObject(ResultSet resultSet, List<KeyValueObject> list) throws SQLException {
        this.setKey(resultSet.getBigDecimal("CHAVE").toPlainString());
        this.setValue(resultSet.getString("DESCRICAO"));
        this.setList(list);
    }

    private Object value;
    /**
     * Typed as Object, so the key is a String when built from a ResultSet and whatever type the
     * caller passes otherwise. Code comparing keys must allow for both.
     */
    private Object key;
    private String apelido;
    private String cor;
    private List<KeyValueObject> list;
    private BigDecimal nuCampo;
    private String origem;
    private Object defaultValue;
    private BigDecimal minOrderValue;

    public Object getValue() {
        return value;
    }

    public void setValue(Object value) {
        this.value = value;
    }

    public Object getKey() {
        return key;
    }

    public void setKey(Object key) {
        this.key = key;
    }

    public List<KeyValueObject> getList() {
        return list;
    }

    public void setList(List<KeyValueObject> list) {
        this.list = list;
    }

    public String getApelido() {
        return apelido;
    }

    public void setApelido(String apelido) {
        this.apelido = apelido;
    }

    public String getCor() {
        return cor;
    }

    public void setCor(String cor) {
        this.cor = cor;
    }

    public BigDecimal getNuCampo() {
        return nuCampo;
    }

    public void setNuCampo(BigDecimal nuCampo) {
        this.nuCampo = nuCampo;
    }

    public String getOrigem() {
        return origem;
    }

    public void setOrigem(String origem) {
        this.origem = origem;
    }

    public Object getDefaultValue() {
        return defaultValue;
    }

    public void setDefaultValue(Object defaultValue) {
        this.defaultValue = defaultValue;
    }

    public BigDecimal getMinOrderValue() {
        return minOrderValue;
    }

    public void setMinOrderValue(BigDecimal minOrderValue) {
        this.minOrderValue = minOrderValue;
    }
}
