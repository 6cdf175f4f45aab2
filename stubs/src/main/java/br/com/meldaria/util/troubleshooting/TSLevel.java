// Stand-in for the host ERP's TSLevel: the level of a registered error.
package br.com.meldaria.util.troubleshooting;

public enum TSLevel {
    ERROR
}
