/*
 * Gives the signer's Pivot Resources, loaded once on the first call to instance.
 */
package br.com.mivovia.l10n;

import org.apache.pivot.util.Resources;

/**
 * Os textos do assinador, em português, do arquivo br/com/mivovia/l10n/textos.json.
 */
public final class ResourcesLoader {

	private static final String BASE_NAME = "br.com.mivovia.l10n.textos";

	private ResourcesLoader() {
	}

	/**
	 * Holder class: the JVM runs load once, on first access and thread-safely. A failure there
	 * surfaces as ExceptionInInitializerError, and later calls get NoClassDefFoundError.
	 */
	private static final class LazyLoader {
		private static final Resources INSTANCE = load();

		private static Resources load() {
			try {
				return new Resources(BASE_NAME);
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		}
	}

	public static Resources instance() {
		return LazyLoader.INSTANCE;
	}
}
