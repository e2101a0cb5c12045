package br.com.mivovia.engine.certificate;

import br.com.mivovia.enumeration.PrivateKeyResultEnum;
import br.com.mivovia.exception.ExceptionUtils;
import br.com.mivovia.l10n.I10n;

import javax.security.auth.login.LoginException;

public class CertificadoException extends Exception {

	private static final long serialVersionUID = 1L;

	public CertificadoException(String message) {
		super(message);
	}

	public CertificadoException(String message, Throwable cause) {
		super(message, cause);
	}

	/**
	 * INCORRECT_PIN when the token refused the login somewhere in the cause chain, USER_CANCELED
	 * when the user canceled, TRY_AGAIN for any other failure.
	 */
	public PrivateKeyResultEnum getErrorType() {
		if (ExceptionUtils.extractType(this, LoginException.class) != null) {
			return PrivateKeyResultEnum.INCORRECT_PIN;
		}
		if (I10n.Message.USER_HAS_CANCELED_THE_OPERATION.equals(getMessage())) {
			return PrivateKeyResultEnum.USER_CANCELED;
		}
		return PrivateKeyResultEnum.TRY_AGAIN;
	}
}
