/*
 * Checked exception with no message or fields, thrown when a custom financial operation has no
 * module or no implementation.
 */
package br.com.meldaria.code.pec.adapter.custom.exceptions;

public class CustomDefaultResponseException extends Exception {
}
