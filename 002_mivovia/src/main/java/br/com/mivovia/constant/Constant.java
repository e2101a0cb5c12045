/*
 * Groups the program's fixed values into nested holder classes: local connection settings,
 * resource bundle names, JSON field keys, command names and smart-card settings. Each holder, like
 * the outer class, has a private constructor, so the values are reached only through static
 * access.
 */
package br.com.mivovia.constant;

public final class Constant {

	/**
	 * Private constructor so the outer class is never instantiated.
	 */
	private Constant() {
		
	}
	
	public static final class Connection {
		
		private Connection() {}
		
		public static final String HOST_NAME = "localhost";
		
		public static final int PORT = 8888;
		
		public static final String ROOT_PATH = "/server";
		
		public static final String PAGE = "/connectionhandler";
		
		public static final int TIME_TO_WAIT_BEFORE_CLOSE_CONNECTION = 600;
	}
	
	public static final class Package {
		
		private Package(){
			
		}
		
		private static final String PACKAGE_BASIC = "br.com.mivovia";
		
		/**
		 * Built from the base package, giving br.com.mivovia.resourcesBundle.
		 */
		public static final String RESOURCES_BUNDLE = PACKAGE_BASIC + ".resourcesBundle";
		public static final String RESOURCE = "resource";
	}
	
	public static final class JsonParameter {
		
		private JsonParameter(){	
		}

		/**
		 * Keys for JSON message fields, kept in one place so that readers and writers share one
		 * spelling.
		 */
		public static final String TYPE = "type";

		public static final String COMMAND = "cmd";

		public static final String DATA = "data";

		public static final String TEXT = "text";

		public static final String CERT_CHAIN = "certChain";

		public static final String SIGNATURE = "signature";

		public static final String DEBUG = "debug";

		public static final String USE_BASE64_FUNCTION = "useBase64Function";

		public static final String USE_PROVIDER_DLL = "useProviderDLL";

		public static final String DOCUMENT_MD5 = "documentMD5";
		
	}
	
	public static final class Command {
		
		private Command(){		
		}
		
		/**
		 * Command names, where each constant's value is exactly its own name.
		 */
		public static final String CONNECTION_OPENED = "CONNECTION_OPENED";
		public static final String SIGN_LOGIN = "SIGN_LOGIN";
		public static final String SIGN_DOCUMENT = "SIGN_DOCUMENT";
		public static final String JS_ACTION = "JS_ACTION";
		public static final String CREDENTIALS = "CREDENTIALS";
		public static final String QUIT = "QUIT";
		
	}
	
	public static final class SmartCard {
		
		private SmartCard(){
			
		}
		
		public static final String PROVIDER_CONFIG_FILE = "providerConfig.conf";
		
		public static final String CONF = "conf";
		
		public static final String PKCS11 = "pkcs11";
		
		public static final int MAXIMUM_NUMBER_OF_FAILED_SIGNIN = 3;
		
	}
}
