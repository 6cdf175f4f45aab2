/*
 * Names which processing applies: criteria, info or both.
 */
package br.com.meldaria.code.pec.adapter.shared.neworder.products.enums;

public enum PecProcess {

	CRITERIA,
	INFO,
	BOTH;
}
