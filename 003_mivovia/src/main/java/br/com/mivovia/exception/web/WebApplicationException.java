/*
 * Error code for an error response from the document server, code 1, under which resolve wraps the
 * JAX-RS exception.
 */
package br.com.mivovia.exception.web;

import br.com.mivovia.exception.ErrorCode;
import br.com.mivovia.exception.SystemTypedException;

/**
 * O servidor de documentos respondeu com um erro.
 */
public enum WebApplicationException implements ErrorCode {
	SERVICE_ERROR(1);

	private final int errorCode;

	private WebApplicationException(int errorCode) {
		this.errorCode = errorCode;
	}

	@Override
	public int getErrorCode() {
		return errorCode;
	}

	/**
	 * The qualified parameter type is needed because the simple name here means this enum.
	 */
	public static SystemTypedException resolve(javax.ws.rs.WebApplicationException exception) {
		return SystemTypedException.createException(SERVICE_ERROR, exception);
	}
}
