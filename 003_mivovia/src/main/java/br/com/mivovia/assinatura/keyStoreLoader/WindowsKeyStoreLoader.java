package br.com.mivovia.assinatura.keyStoreLoader;

import br.com.mivovia.exception.SystemTypedException;

import java.security.KeyStore;

import javax.security.auth.callback.CallbackHandler;

/**
 * O repositório de certificados do Windows (Windows-MY): o próprio Windows pede o PIN do token.
 */
class WindowsKeyStoreLoader implements KeyStoreLoader {

	@Override
	public KeyStore load() {
		try {
			KeyStore keyStore = KeyStore.getInstance("Windows-MY");
			keyStore.load(null, null);
			return keyStore;
		} catch (Exception e) {
			throw SystemTypedException.createException(KeyStoreLoaderException.FAILED_TO_LOAD_KEYSTORE, e);
		}
	}

	@Override
	public KeyStoreLoader setCallbackHandler(CallbackHandler callbackHandler) {
		return this;
	}
}
