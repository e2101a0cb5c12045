package br.com.mivovia.assinatura.keyStoreLoader;

import java.security.KeyStore;

import javax.security.auth.callback.CallbackHandler;

/**
 * Abre o repositório de chaves do sistema, pedindo o que faltar ao callback handler.
 */
public interface KeyStoreLoader {

	KeyStore load();

	KeyStoreLoader setCallbackHandler(CallbackHandler callbackHandler);
}
