/*
 * Holds localized strings, grouped by topic into nested classes that each load their own resource
 * bundle. Every public field starts as a bundle key and is replaced by the text stored under that
 * key when its class is first initialized.
 */
package br.com.mivovia.l10n;

import java.util.ResourceBundle;

public final class I10n {
	private I10n(){}
	
	public static final class Connection {
		private static final String BUNDLE_NAME = "br.com.mivovia.resourcesBundle.connection";
		/**
		 * Non-final so the static block can replace the key with its text; because it is public,
		 * any caller can also reassign it.
		 */
		public static String OPENED = "opened";
		public static String CLOSED = "closed";
		
		static{
			// Runs once, on first access to any field here; a missing bundle or key throws
			// MissingResourceException, which surfaces as ExceptionInInitializerError and leaves
			// this class unusable.
			final ResourceBundle resourceBundle = ResourceBundle.getBundle(BUNDLE_NAME);
			// The field still holds its key here, so it must be read before it is overwritten;
			// e.g. OPENED goes from "opened" to the bundle's text for "opened".
			OPENED = resourceBundle.getString(OPENED);
			CLOSED = resourceBundle.getString(CLOSED);
		}
		
		private Connection(){}
	}
	
	public static final class Exception {
		private static final String BUNDLE_NAME = "br.com.mivovia.resourcesBundle.exception";
		public static String PROVIDER_CONFIG_FILE_NOT_FOUND = "provider_config_file_not_found";
		public static String JSON_BUILDER_CANNOT_BE_NULL = "json_builder_cannot_be_null";
		
		static{
			final ResourceBundle resourceBundle = ResourceBundle.getBundle(BUNDLE_NAME);
			PROVIDER_CONFIG_FILE_NOT_FOUND = resourceBundle.getString(PROVIDER_CONFIG_FILE_NOT_FOUND);
			JSON_BUILDER_CANNOT_BE_NULL = resourceBundle.getString(JSON_BUILDER_CANNOT_BE_NULL);
		}
		private Exception(){}
	}
	
	/**
	 * Uses the same key-then-text scheme as Connection, loading six message keys from its own
	 * bundle.
	 */
	public static final class Message {
		private static final String BUNDLE_NAME = "br.com.mivovia.resourcesBundle.message";
		public static String RECEIVED = "received";
		public static String USER_HAS_CANCELED_THE_OPERATION = "user_has_canceled_the_operation";
		public static String PIN_SIZE_IS_INVALID = "pin_size_is_invalid";
		public static String ERROR_ON_AUTHENTICATING_THE_SMART_CARD = "error_on_authenticating_the_smart_card";
		public static String INCORRECT_PIN = "incorrect_pin";
		public static String THE_SMART_CARD_IS_BLOCKED = "the_smart_card_is_blocked";
		
		static{
			final ResourceBundle resourceBundle = ResourceBundle.getBundle(BUNDLE_NAME);
			RECEIVED = resourceBundle.getString(RECEIVED);
			USER_HAS_CANCELED_THE_OPERATION = resourceBundle.getString(USER_HAS_CANCELED_THE_OPERATION);
			PIN_SIZE_IS_INVALID = resourceBundle.getString(PIN_SIZE_IS_INVALID);
			ERROR_ON_AUTHENTICATING_THE_SMART_CARD = resourceBundle.getString(ERROR_ON_AUTHENTICATING_THE_SMART_CARD);
			INCORRECT_PIN = resourceBundle.getString(INCORRECT_PIN);
			THE_SMART_CARD_IS_BLOCKED = resourceBundle.getString(THE_SMART_CARD_IS_BLOCKED);
		}
		
		private Message(){}
	}
	
	public static final class ProviderConfigFile {
		private static final String BUNDLE_NAME = "br.com.mivovia.resourcesBundle.providerconfigfile";
		public static String DOWNLOADING = "downloading";
		public static String DOWNLOAD_FAILED = "download_failed";
				
		static{
			final ResourceBundle resourceBundle = ResourceBundle.getBundle(BUNDLE_NAME);
			DOWNLOADING = resourceBundle.getString(DOWNLOADING);
			DOWNLOAD_FAILED = resourceBundle.getString(DOWNLOAD_FAILED);
		}
		
		private ProviderConfigFile(){}
	}
}
