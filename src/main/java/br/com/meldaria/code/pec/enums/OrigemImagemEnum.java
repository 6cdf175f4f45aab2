/*
 * Plain enum of five image origins, with no attached data.
 */
package br.com.meldaria.code.pec.enums;

public enum OrigemImagemEnum {
    LOGO, BANNER, FAVICON, CAMPANHA, WALLPAPER
}
