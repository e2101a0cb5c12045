/*
 * Logs an exception's localized message at SEVERE level when constructed, using a logger named
 * after the given class; the two-argument form always logs.
 */
package br.com.mivovia.exception;

import java.util.logging.Logger;

public class ExceptionHandler {
	public ExceptionHandler(Class<?> clazz, Exception exception) {
		this(clazz, exception, true);
	}

	public ExceptionHandler(Class<?> clazz, Exception exception, boolean isToLogException) {
		if(isToLogException) {
			Logger logger = Logger.getLogger(clazz.getName());
			if(null != logger && null != exception) {
				logger.severe(exception.getLocalizedMessage());
			}
		}
	}
}
