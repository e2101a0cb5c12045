/*
 * Entry point of the desktop signer. main parses the first argument as JSON signer settings and
 * places them in the loaded configuration; any failure is logged and handed to the Pivot launcher
 * as an exception property. startup then either shows an error window with that message, which
 * exits the application when dismissed, or builds the main window from markup with a document
 * provider built from the settings. Shutdown closes the single window kept in the window field.
 */
package br.com.mivovia.assinador.gui;

import br.com.mivovia.assinador.configuracao.loader.ConfigurationLoader;
import br.com.mivovia.epp.assinador.api.ConfiguracoesAssinador;
import br.com.mivovia.epp.signable.SignableIOProviderEppRest;
import br.com.mivovia.l10n.LocaleUtils;
import br.com.mivovia.log.LogProvider;
import br.com.mivovia.log.Logging;

import com.google.gson.Gson;

import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.apache.pivot.beans.BXMLSerializer;
import org.apache.pivot.collections.Map;
import org.apache.pivot.serialization.SerializationException;
import org.apache.pivot.util.Resources;
import org.apache.pivot.wtk.Alert;
import org.apache.pivot.wtk.Application;
import org.apache.pivot.wtk.DesktopApplicationContext;
import org.apache.pivot.wtk.Dialog;
import org.apache.pivot.wtk.DialogCloseListener;
import org.apache.pivot.wtk.Display;
import org.apache.pivot.wtk.MessageType;
import org.apache.pivot.wtk.Window;

public class SignerDesktopApplication implements Application {

	public static final String LANGUAGE_PROPERTY_NAME = "language";

	static {
		// A log4j path given on the command line is kept, otherwise the packaged one is used. The
		// static block comes first so the property is set before LOG below is created.
		System.setProperty("log4j.configurationFile", System.getProperty("log4j.configurationFile", "META-INF/log4j.xml"));
	}
	
	private static final LogProvider LOG = Logging.getLogProvider(SignerDesktopApplication.class);
	private Display display;
	private Window window;

	@Override
	public boolean shutdown(boolean force) throws Exception {
		closeWindows();
		// Returning false does not cancel the shutdown.
		return false;
	}

	private Window createMainWindow(ConfiguracoesAssinador configuration) throws IOException, SerializationException {
		try {
			BXMLSerializer bxmlSerializer = new BXMLSerializer();
			// Makes this application available to the markup under the name application.
			bxmlSerializer.getNamespace().put("application", this);
			// The markup is resolved relative to InsertPinPane's class, so it lives in this
			// package.
			URL bxmlURL = InsertPinPane.class.getResource("mainWindow.bxml");
			Resources resources = LocaleUtils.getResources();
			MainWindow window = (MainWindow) bxmlSerializer.readObject(bxmlURL, resources);
			// The provider is set before the window opens, so it is in place before signing can
			// start.
			window.setDocumentSignatureIOProvider(new SignableIOProviderEppRest(configuration));
			window.open(display);
			return window;
		} catch (IOException | SerializationException e) {
			Window errorWindow = createErrorMessageWindow(MessageType.ERROR, e.getLocalizedMessage());
			LOG.error(e);
			return errorWindow;
		}
	}

	public Window createMessageWindow(MessageType messageType, String message) {
		Window window = new Window();
		window.open(display);
		Alert.alert(messageType, message, window);
		return window;
	}

	public Window createErrorMessageWindow(MessageType messageType, String message) {
		Window window = new Window();
		window.open(display);
		System.out.println(message);
		Alert.alert(messageType, message, window, new DialogCloseListener() {
			@Override
			public void dialogClosed(Dialog dialog, boolean modal) {
				DesktopApplicationContext.exit(false);
			}
		});
		return window;
	}

	@Override
	public void startup(Display display, Map<String, String> properties) throws Exception {
		this.display = display;
		ConfiguracoesAssinador configuration = ConfigurationLoader.load().getConfiguracoesAssinador();
		if (configuration == null) {
			// Settings are absent when main could not set them; the message main passed as the
			// exception property is shown.
			window = createErrorMessageWindow(MessageType.ERROR, properties.get("exception"));
		} else {
			window = createMainWindow(configuration);
			DesktopApplicationContext.sizeHostToFit(window);
		}
	}

	@Override
	public void resume() throws Exception {
	}

	@Override
	public void suspend() throws Exception {
	}

	private void closeWindows() {
		window.close();
	}

	public static void main(String[] args) {
		List<String> params = new ArrayList<>();
		params.add("--resizable=false");
		try {
			// A missing args[0] throws ArrayIndexOutOfBoundsException, which is caught the same
			// way as a JSON parse error.
			ConfiguracoesAssinador configuracoesAssinador = new Gson().fromJson(args[0], ConfiguracoesAssinador.class);
			ConfigurationLoader.load().setConfiguracoesAssinador(configuracoesAssinador);
		} catch (Exception e) {
			String localizedMessage = LocaleUtils.getLocalizedMessage(e.getClass(), "SignerDesktopApplication.main");
			LOG.error(localizedMessage, e);
			// Passed as --exception so startup can read it from properties under the key
			// exception.
			params.add("--exception=" + localizedMessage);
		}
		DesktopApplicationContext.main(SignerDesktopApplication.class, params.toArray(new String[params.size()]));
	}
}
