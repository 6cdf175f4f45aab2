// Stand-in for the host ERP's EntityVO: the value object of a record of an entity.
package br.com.meldaria.jape.vo;

public interface EntityVO {
}
