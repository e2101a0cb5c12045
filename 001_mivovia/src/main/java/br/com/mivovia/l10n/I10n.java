/*
 * Swaps message keys for localized texts from three resource bundles, one per nested holder class.
 * Each field starts as its key and is overwritten in its class's static initializer, which runs on
 * first access to that class. A missing bundle or key then throws at that point and leaves the
 * class unusable.
 */
package br.com.mivovia.l10n;

import java.util.ResourceBundle;

public abstract class I10n {
	
	public static abstract class Exception {
		private final static String BUNDLE_NAME = "br.com.mivovia.resourcesBundle.exception";
		
		/**
		 * Holds the key until the static block below replaces it with the bundle's text.
		 */
		public static String PROVIDER_CONFIG_FILE_NOT_FOUND = "provider_config_file_not_found";
		public static String JSON_BUILDER_CANNOT_BE_NULL = "json_builder_cannot_be_null";
		
		static {
			// Loads the bundle for the default locale.
			ResourceBundle resourceBundle = ResourceBundle.getBundle(BUNDLE_NAME);
			PROVIDER_CONFIG_FILE_NOT_FOUND = resourceBundle.getString(PROVIDER_CONFIG_FILE_NOT_FOUND);
			JSON_BUILDER_CANNOT_BE_NULL = resourceBundle.getString(JSON_BUILDER_CANNOT_BE_NULL);
		}
	}
	
	public static abstract class Connection {
		private final static String BUNDLE_NAME = "br.com.mivovia.resourcesBundle.connection";
		
		public static String OPENED = "opened";
		public static String CLOSED = "closed";
		
		static {
			ResourceBundle resourceBundle = ResourceBundle.getBundle(BUNDLE_NAME);
			OPENED = resourceBundle.getString(OPENED);
			CLOSED = resourceBundle.getString(CLOSED);
		}
	}
	
	public static abstract class Message {
		private final static String BUNDLE_NAME = "br.com.mivovia.resourcesBundle.message";
		
		public static String RECEIVED = "received";
		public static String USER_HAS_CANCELED_THE_OPERATION = "user_has_canceled_the_operation";
		
		static {
			ResourceBundle resourceBundle = ResourceBundle.getBundle(BUNDLE_NAME);
			RECEIVED = resourceBundle.getString(RECEIVED);
			USER_HAS_CANCELED_THE_OPERATION = resourceBundle.getString(USER_HAS_CANCELED_THE_OPERATION);
		}
	}
}
