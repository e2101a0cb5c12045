/*
 * Logs in to a PKCS#11 token and returns its KeyStore, using a library path and PIN obtained from
 * a caller-supplied CallbackHandler. setCallbackHandler must come before load, because load first
 * sends a TextInputCallback and a PasswordCallback to that handler. It then configures the JDK
 * SunPKCS11 provider for the library, registers it in place of any provider with the same name,
 * and loads the PKCS11 key store with the PIN. Failures become SystemTypedException with a
 * KeyStoreLoaderException code, and PKCS#11 return codes found in exception causes map to more
 * specific codes.
 */
package br.com.mivovia.assinatura.keyStoreLoader;

import br.com.mivovia.exception.ExceptionUtils;
import br.com.mivovia.exception.SystemTypedException;
import br.com.mivovia.log.LogProvider;
import br.com.mivovia.log.Logging;

import java.io.IOException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.Provider;
import java.security.ProviderException;
import java.security.Security;
import java.security.cert.CertificateException;

import javax.security.auth.callback.Callback;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.callback.PasswordCallback;
import javax.security.auth.callback.TextInputCallback;
import javax.security.auth.callback.UnsupportedCallbackException;
import javax.security.auth.login.LoginException;

/**
 * Esta classe realiza o login (logon com callback) no driver PKCS11 e obtém o
 * {@link KeyStore} correspondente.
 * 
 */
class DriverKeyStoreLoader implements KeyStoreLoader {
	private static final LogProvider LOG = Logging.getLogProvider(DriverKeyStoreLoader.class);

	private static final String PKCS11 = "PKCS11";
	private static final String DRIVER_NAME = "SunPKCS11";
	
	/**
	 * library and password are filled by resolveCallbackHandler during load and stay in the
	 * instance afterwards.
	 */
	private String library;
	private char[] password;
	private CallbackHandler callbackHandler;

	/**
	 * Null until loadProvider succeeds.
	 */
	private Provider provider;
	
	/**
	 * Both callbacks go in one handle call. If the handler throws IOException or
	 * UnsupportedCallbackException, neither field is assigned, so the checks below report
	 * LIBRARY_NOT_DEFINED before PASSWORD_NOT_DEFINED; a library made only of spaces counts as
	 * missing.
	 */
	private void resolveCallbackHandler() {
		try {
			PasswordCallback passwordCallback = new PasswordCallback("password", false);
			TextInputCallback textInputCallBack = new TextInputCallback("library");
			callbackHandler.handle(new Callback[] { textInputCallBack, passwordCallback });
			password = passwordCallback.getPassword();
			library = textInputCallBack.getText();
		} catch (IOException | UnsupportedCallbackException e1) {
			LOG.debug("Expected error running callback", e1);
		}
		if (library == null || library.trim().isEmpty()) {
			throw new SystemTypedException(KeyStoreLoaderException.LIBRARY_NOT_DEFINED);
		}
		if (password == null || password.length == 0) {
			throw new SystemTypedException(KeyStoreLoaderException.PASSWORD_NOT_DEFINED);
		}
	}
	
	@Override
	public KeyStore load() {
		resolveCallbackHandler();
		loadProvider();
		// logar no token
		Security.removeProvider(getProvider().getName());
		Security.addProvider(getProvider());
		try {
			// With a null stream the PKCS11 key store logs in to the token, using password as the
			// PIN.
			KeyStore keyStore = KeyStore.getInstance(PKCS11);
			keyStore.load(null, password);
			return keyStore;
		} catch (NoSuchAlgorithmException | CertificateException | IOException | KeyStoreException e) {
			KeyStoreLoaderException errorCode = KeyStoreLoaderException.FAILED_TO_LOAD_KEYSTORE;
			//tenta resolver o erro
			final LoginException ex = ExceptionUtils.extractType(e, LoginException.class);
			if(ex != null) {
				if(ex.getCause() != null) { 
					if("CKR_PIN_LEN_RANGE".equalsIgnoreCase(ex.getCause().getMessage().trim())) {
						errorCode = KeyStoreLoaderException.INVALID_PIN_LENGTH;
						throw SystemTypedException.createException(errorCode, ex);
					}
					if("CKR_PIN_INCORRECT".equalsIgnoreCase(ex.getCause().getMessage().trim())) {
						errorCode = KeyStoreLoaderException.INCORRECT_PIN;
						throw SystemTypedException.createException(errorCode, ex);
					}
				}
			}
			throw SystemTypedException.createException(errorCode, e);
		}
	}

	/**
	 * carrega o provider PKCS11 a partir da biblioteca informada
	 */
	private void loadProvider() {
		// Example: library "libtoken.so" gives the two config lines "name = SmartCard" and
		// "library = libtoken.so".
		String pkcs11ConfigSettings = "name = SmartCard\n" + "library = " + library;
		// The "--" prefix makes SunPKCS11.configure read the rest as inline configuration rather
		// than a file name, and it returns a new provider instance.
		try {
			/**
			 * configura o provider SunPKCS11 com as configurações em linha ("--")
			 */
			provider = Security.getProvider(DRIVER_NAME).configure("--" + pkcs11ConfigSettings);
		} catch (SecurityException | IllegalArgumentException e) {
			throw SystemTypedException.createException(KeyStoreLoaderException.FAILED_TO_LOAD_PROVIDER, e);
		} catch (ProviderException e) {
			//tenta resolver o erro
					if(e.getCause() != null) { 
						// A cause message of CKR_TOKEN_NOT_RECOGNIZED maps to
						// TOKEN_NOT_RECOGNIZED; every other ProviderException maps to
						// FAILED_TO_LOAD_PROVIDER.
						if("CKR_TOKEN_NOT_RECOGNIZED".equalsIgnoreCase(e.getCause().getMessage().trim())) {
							throw SystemTypedException.createException(KeyStoreLoaderException.TOKEN_NOT_RECOGNIZED, e);
						}
					}
			throw SystemTypedException.createException(KeyStoreLoaderException.FAILED_TO_LOAD_PROVIDER, e);
		}
	}

	public Provider getProvider() {
		return provider;
	}

	/**
	 * Returns this so the call can be chained straight into load().
	 */
	@Override
	public KeyStoreLoader setCallbackHandler(CallbackHandler callbackHandler) {
		this.callbackHandler = callbackHandler;
		return this;
	}
}
