/*
 * Plain mutable bean pairing a module code with a class name; the no-argument constructor leaves
 * both null for later setters.
 */
package br.com.meldaria.code.pec.model;

import java.math.BigDecimal;

public class ModuloJava {

    private BigDecimal codModulo;
    private String className;

    public ModuloJava() {
    }

    public ModuloJava(BigDecimal codModulo, String className) {
        this.codModulo = codModulo;
        this.className = className;
    }

    public BigDecimal getCodModulo() {
        return codModulo;
    }

    public void setCodModulo(BigDecimal codModulo) {
        this.codModulo = codModulo;
    }

    public String getClassName() {
        return className;
    }

    public void setClassName(String className) {
        this.className = className;
    }
}
