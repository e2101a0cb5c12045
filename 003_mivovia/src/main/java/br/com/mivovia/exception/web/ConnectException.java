/*
 * Error code for a refused connection to the document server, code 1, under which resolve wraps a
 * java.net.ConnectException.
 */
package br.com.mivovia.exception.web;

import br.com.mivovia.exception.ErrorCode;
import br.com.mivovia.exception.SystemTypedException;

/**
 * O servidor de documentos não aceitou a conexão.
 */
public enum ConnectException implements ErrorCode {
	CONNECTION_REFUSED(1);

	private final int errorCode;

	private ConnectException(int errorCode) {
		this.errorCode = errorCode;
	}

	@Override
	public int getErrorCode() {
		return errorCode;
	}

	/**
	 * The qualified parameter type is needed because the simple name here means this enum.
	 */
	public static SystemTypedException resolve(java.net.ConnectException exception) {
		return SystemTypedException.createException(CONNECTION_REFUSED, exception);
	}
}
