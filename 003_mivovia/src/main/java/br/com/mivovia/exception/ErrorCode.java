package br.com.mivovia.exception;

/**
 * Um erro externalizado: o nome simples da sua classe e o código em base 36 formam a chave do texto
 * localizado.
 */
public interface ErrorCode {

	ErrorCode UNEXPECTED_EXCEPTION = SystemErrorCode.UNEXPECTED_EXCEPTION;

	int getErrorCode();

	enum SystemErrorCode implements ErrorCode {
		UNEXPECTED_EXCEPTION(1);

		private final int errorCode;

		private SystemErrorCode(int errorCode) {
			this.errorCode = errorCode;
		}

		@Override
		public int getErrorCode() {
			return errorCode;
		}
	}
}
