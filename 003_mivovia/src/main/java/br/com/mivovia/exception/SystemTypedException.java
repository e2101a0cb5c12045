/*
 * Unchecked exception that carries an ErrorCode and a free-form property map. Its message is
 * looked up through LocaleUtils with a key built from the code, and properties added with the
 * chainable set method are appended to toString as key=value lines.
 */
package br.com.mivovia.exception;

import br.com.mivovia.l10n.LocaleUtils;
import br.com.mivovia.log.Logging;

import java.util.HashMap;
import java.util.Map;

public class SystemTypedException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	private final ErrorCode errorCode;
	private final Map<String, Object> properties = new HashMap<>();

	public SystemTypedException(ErrorCode errorCode) {
		this.errorCode = errorCode;
	}

	private SystemTypedException(ErrorCode errorCode, Throwable cause) {
		super(cause);
		this.errorCode = errorCode;
	}

	public SystemTypedException set(String property, Object value) {
		properties.put(property, value);
		return this;
	}

	public Object get(String property) {
		return properties.get(property);
	}

	/**
	 * Renders the numeric code in base 36 and left-pads it with zeros to four characters, then
	 * prefixes the simple name of the code's class. For example, code 100 becomes "2s", then
	 * "002s", giving "<SimpleName>.002s". Values longer than four digits are not cut.
	 */
	public String getLocaleKey() {
		String radixString = Integer.toString(errorCode.getErrorCode(), 36);
		String longRadix = String.format("%4s", radixString).replace(' ', '0');
		return LocaleUtils.getLocaleKey(errorCode.getClass(), longRadix);
	}

	public ErrorCode getErrorCode() {
		return errorCode;
	}

	@Override
	public String getLocalizedMessage() {
		return LocaleUtils.getLocalizedMessage(getLocaleKey());
	}

	public void logException(Class<?> capturingClass, String message) {
		Logging.getLogProvider(capturingClass).error(message, this);
	}

	/**
	 * Returns an existing SystemTypedException unchanged and ignores errorCode, so passing one
	 * through here never nests it.
	 */
	public static SystemTypedException createException(ErrorCode errorCode, Throwable throwable) {
		if (throwable instanceof SystemTypedException) {
			return (SystemTypedException) throwable;
		} else {
			return new SystemTypedException(errorCode, throwable);
		}
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append(getLocalizedMessage());
		// Iteration over the HashMap lists the property lines in no fixed order.
		for (Map.Entry<String, Object> entry : properties.entrySet()) {
			sb.append(System.lineSeparator()).append(entry.getKey()).append('=').append(entry.getValue());
		}
		return sb.toString();
	}

}
