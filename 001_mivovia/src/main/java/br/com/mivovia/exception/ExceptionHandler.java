/*
 * Logs an exception's localized message at SEVERE level, through a logger named after the
 * reporting class, as a side effect of construction.
 */
package br.com.mivovia.exception;

import java.util.logging.Logger;

public class ExceptionHandler {
	
	public ExceptionHandler(Class<?> locationClass, Exception ex) {
		this(locationClass, ex, true);
	}
	
	public ExceptionHandler(Class<?> locationClass, Exception ex, boolean isToLogException) {
		// With false, construction has no effect at all.
		if (isToLogException) {
			Logger logger = Logger.getLogger(locationClass.getName());
			if (logger != null && ex != null) {
				logger.severe(ex.getLocalizedMessage());
			}
		}
		
	}
}
