package br.com.mivovia.exception;

public final class ExceptionUtils {

	private ExceptionUtils() {
	}

	/**
	 * The first throwable of the given type in the cause chain, the throwable itself included; null
	 * when there is none.
	 */
	public static <T extends Throwable> T extractType(Throwable throwable, Class<T> type) {
		for (Throwable cause = throwable; cause != null; cause = cause.getCause()) {
			if (type.isInstance(cause)) {
				return type.cast(cause);
			}
		}
		return null;
	}
}
