/*
 * Enumerates four private-key access outcomes: cancellation, correct PIN, incorrect PIN, or a
 * retry.
 */
package br.com.mivovia.enumeration;

public enum PrivateKeyResultEnum {
	USER_CANCELED,CORRECT_PIN,INCORRECT_PIN,TRY_AGAIN;
}
