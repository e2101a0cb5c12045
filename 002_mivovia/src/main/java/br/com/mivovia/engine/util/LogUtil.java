package br.com.mivovia.engine.util;

/**
 * Registro simples no console do signer.
 */
public final class LogUtil {

	private LogUtil() {
	}

	public static void log(Object mensagem) {
		System.out.println(mensagem);
	}

	public static void printStackTrace(Throwable throwable) {
		throwable.printStackTrace();
	}
}
