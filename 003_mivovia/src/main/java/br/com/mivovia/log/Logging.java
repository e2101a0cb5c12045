/*
 * Adapts log4j 2 to LogProvider. Each call builds a new anonymous LogProvider that sends debug and
 * error calls, with or without a throwable, to the log4j Logger of the given class.
 */
package br.com.mivovia.log;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Entrega os registros sobre o log4j 2.
 */
public final class Logging {

	private Logging() {
	}

	public static LogProvider getLogProvider(Class<?> type) {
		final Logger logger = LogManager.getLogger(type);
		return new LogProvider() {
			@Override
			public void debug(Object message) {
				logger.debug(message);
			}

			@Override
			public void debug(Object message, Throwable throwable) {
				logger.debug(message, throwable);
			}

			@Override
			public void error(Object message) {
				logger.error(message);
			}

			@Override
			public void error(Object message, Throwable throwable) {
				logger.error(message, throwable);
			}
		};
	}
}
