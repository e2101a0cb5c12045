/*
 * A checked exception carrying only a message and, optionally, the underlying cause.
 */
package br.com.mivovia.engine.certificate;

public class DocumentSignException extends Exception {

	private static final long serialVersionUID = 1L;

	public DocumentSignException(String message) {
		super(message);
	}

	public DocumentSignException(String message, Throwable cause) {
		super(message, cause);
	}
}
