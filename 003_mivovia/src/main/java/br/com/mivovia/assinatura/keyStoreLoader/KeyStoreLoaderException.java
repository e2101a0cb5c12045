/*
 * Error codes raised while obtaining a key store, each carrying a fixed number.
 */
package br.com.mivovia.assinatura.keyStoreLoader;

import br.com.mivovia.exception.ErrorCode;

/**
 * Erros externalizados
 * 
 */
public enum KeyStoreLoaderException implements ErrorCode {
		LIBRARY_NOT_DEFINED(1), 
		PASSWORD_NOT_DEFINED(2),
		FAILED_TO_LOAD_PROVIDER(3), 
		FAILED_TO_LOAD_KEYSTORE(4),
		INVALID_PIN_LENGTH(5),
		INCORRECT_PIN(6),
		TOKEN_NOT_RECOGNIZED(7);

		/**
		 * Numbers run from 1 to 7 in declaration order and are returned by getErrorCode.
		 */
		private final int errorCode;

		private KeyStoreLoaderException(int errorCode) {
			this.errorCode = errorCode;
		}

		@Override
		public int getErrorCode() {
			return errorCode;
		}
}
