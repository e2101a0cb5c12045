package br.com.mivovia.assinador.configuracao;

import br.com.mivovia.exception.ErrorCode;

/**
 * Erros ao ler ou gravar o arquivo de configuração.
 */
public enum ConfigurationException implements ErrorCode {
	CONFIGURATION_LOAD_EXCEPTION(1),
	CONFIGURATION_STORE_EXCEPTION(2);

	private final int errorCode;

	private ConfigurationException(int errorCode) {
		this.errorCode = errorCode;
	}

	@Override
	public int getErrorCode() {
		return errorCode;
	}
}
