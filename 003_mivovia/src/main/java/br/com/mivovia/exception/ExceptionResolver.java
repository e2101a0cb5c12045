/*
 * Maps any throwable to a SystemTypedException by trying specific translators in a fixed order:
 * first a ConnectException obtained through ExceptionUtils.extractType, then a
 * WebApplicationException, and otherwise a generic UNEXPECTED_EXCEPTION wrapper. Each instance
 * holds one throwable and is used only through the static resolve method.
 */
package br.com.mivovia.exception;

import java.net.ConnectException;

import javax.ws.rs.WebApplicationException;

public class ExceptionResolver {

	private Throwable throwable;

	private ExceptionResolver(Throwable throwable) {
		this.throwable = throwable;
	}

	private SystemTypedException resolveConnectException() {
		ConnectException exception = ExceptionUtils.extractType(throwable, ConnectException.class);
		return exception == null ? null : br.com.mivovia.exception.web.ConnectException.resolve(exception);
	}

	private SystemTypedException resolveWebApplicationException() {
		WebApplicationException exception = ExceptionUtils.extractType(throwable, WebApplicationException.class);
		return exception == null ? null : br.com.mivovia.exception.web.WebApplicationException.resolve(exception);
	}

	private SystemTypedException resolveUnknownException() {
		return SystemTypedException.createException(ErrorCode.UNEXPECTED_EXCEPTION, throwable);
	}

	/**
	 * The order settles overlaps: a throwable from which both types can be extracted is resolved
	 * as a connection failure.
	 */
	private SystemTypedException resolveException() {
		SystemTypedException exception;
		if ((exception = resolveConnectException()) != null) {
			return exception;
		}
		if ((exception = resolveWebApplicationException()) != null) {
			return exception;
		}
		return resolveUnknownException();
	}

	/**
	 * Prints the throwable's class name to standard output first, so a null argument fails there
	 * with a NullPointerException.
	 */
	public static SystemTypedException resolve(Throwable throwable) {
		System.out.println(throwable.getClass().getName());
		return new ExceptionResolver(throwable).resolveException();
	}

}
