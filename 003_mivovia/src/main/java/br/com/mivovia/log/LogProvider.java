package br.com.mivovia.log;

/**
 * O registro de uma classe.
 */
public interface LogProvider {

	void debug(Object message);

	void debug(Object message, Throwable throwable);

	void error(Object message);

	void error(Object message, Throwable throwable);
}
