/*
 * Provides one process-wide factory that picks a key store loader from the operating system name
 * and returns the loaded KeyStore. The CallbackHandler set on the shared instance goes to the
 * chosen loader on each build, so callers set it first, and it is shared with every other user of
 * instance().
 */
package br.com.mivovia.assinatura.keyStoreLoader;

import br.com.mivovia.exception.SystemTypedException;
import br.com.mivovia.log.LogProvider;
import br.com.mivovia.log.Logging;

import java.security.KeyStore;

import javax.security.auth.callback.CallbackHandler;

public class KeyStoreFactory {

	private static final LogProvider LOG = Logging.getLogProvider(KeyStoreFactory.class);

	private CallbackHandler callbackHandler;

	// ---------------------------------------------------------
	// - BEGIN: preguiça
	// ---------------------------------------------------------

	private static final class LazyLoader {

		/**
		 * Kept in a nested holder class so the instance is created on the first instance() call;
		 * JVM class initialization creates it exactly once.
		 */
		private static final KeyStoreFactory INSTANCE = new KeyStoreFactory();
	}

	private KeyStoreFactory() {
	}

	public static KeyStoreFactory instance() {
		return LazyLoader.INSTANCE;
	}

	// ---------------------------------------------------------
	// - END: preguiça
	// ---------------------------------------------------------

	public KeyStoreFactory setCallbackHandler(CallbackHandler callbackHandler) {
		this.callbackHandler = callbackHandler;
		return this;
	}

	/**
	 * Read and lower-cased once when the class initializes, so an os.name such as "Windows 10"
	 * matches "win".
	 */
	private static final String OS = System.getProperty("os.name").toLowerCase();

	/**
	 * Windows goes to WindowsKeyStoreLoader and Linux to DriverKeyStoreLoader. Any other OS throws
	 * FAILED_TO_LOAD_KEYSTORE with the OS name attached, and a null result from a loader throws
	 * the same code without it.
	 */
	public KeyStore build() {
		KeyStore keyStore = null;
		if (OS.contains("win")) {
			LOG.debug("Reading windows keystore");
			keyStore = new WindowsKeyStoreLoader().setCallbackHandler(callbackHandler).load();
		} else if (OS.contains("linux")) {
			LOG.debug("Reading linux keystore");
			keyStore = new DriverKeyStoreLoader().setCallbackHandler(callbackHandler).load();
		} else {
			LOG.error("Failed to load keystore for OS: " + OS);
			throw new SystemTypedException(KeyStoreLoaderException.FAILED_TO_LOAD_KEYSTORE).set("OS", OS);
		}
		if (keyStore == null) {
			LOG.error("Failed to load keystore for OS: " + OS);
			throw new SystemTypedException(KeyStoreLoaderException.FAILED_TO_LOAD_KEYSTORE);
		}

		return keyStore;
	}
}
