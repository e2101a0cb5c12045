/*
 * Test helpers that play the user of the Pivot desktop signer: they set up a temporary home and
 * documents, then read and drive windows on the AWT event thread. Each read or change of
 * components goes through ui, which runs a callable with invokeAndWait and rethrows its exception
 * on the calling thread. await polls such a condition every 100 ms for up to 600 rounds.
 * Components are reached by reflection through the fields the BXML bound on their owners, so names
 * such as "statusPane" or "passwordInput" must match the owners' field declarations.
 */
package br.com.mivovia.assinador.gui;

import br.com.mivovia.assinador.configuracao.Configuration;
import br.com.mivovia.assinador.configuracao.loader.ConfigurationLoader;
import br.com.mivovia.l10n.LocaleUtils;
import br.com.mivovia.testsupport.Stubs;

import java.awt.EventQueue;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

import org.apache.pivot.wtk.Alert;
import org.apache.pivot.wtk.ApplicationContext;
import org.apache.pivot.wtk.Component;
import org.apache.pivot.wtk.Display;
import org.apache.pivot.wtk.Label;
import org.apache.pivot.wtk.PushButton;
import org.apache.pivot.wtk.TextInput;

/**
 * Plays the user of the desktop signer: reads and drives its Pivot windows on the UI thread.
 */
final class Desktop {

	static final String TOKEN = "tk-desktop";

	private Desktop() {
	}

	/** A new home folder and, when given, the PKCS#11 library stored in its configuration. */
	static File home(String library) throws Exception {
		File home = Files.createTempDirectory("home").toFile();
		System.setProperty("user.home", home.getPath());
		// Calls Stubs.token(false) first, then loads the configuration (created with defaults if
		// missing), sets the library and stores it back.
		if (library != null) {
			Stubs.token(false);
			Configuration configuration = ConfigurationLoader.load();
			configuration.setPkcs11Library(library);
			ConfigurationLoader.store(configuration);
		}
		return home;
	}

	/** A folder of three documents to sign. */
	static File documents() throws Exception {
		File folder = Files.createTempDirectory("documentos").toFile();
		for (String name : new String[] { "a.txt", "b.pdf", "c.odt" }) {
			// Each file holds its own name in UTF-8, e.g. "conteúdo de a.txt", so the three
			// contents differ.
			Files.write(new File(folder, name).toPath(), ("conteúdo de " + name).getBytes("UTF-8"));
		}
		return folder;
	}

	static String argument(int port) {
		// The JSON argument: a url on localhost at the given port with path /api, and TOKEN.
		return "{\"url\":\"http://localhost:" + port + "/api\",\"token\":\"" + TOKEN + "\"}";
	}

	static <T> T ui(Callable<T> action) throws Exception {
		AtomicReference<T> result = new AtomicReference<T>();
		AtomicReference<Exception> failure = new AtomicReference<Exception>();
		// A Runnable cannot throw checked exceptions, so failures are carried out in an
		// AtomicReference and rethrown here unwrapped, rather than as InvocationTargetException.
		EventQueue.invokeAndWait(() -> {
			try {
				result.set(action.call());
			} catch (Exception e) {
				failure.set(e);
			}
		});
		if (failure.get() != null) {
			throw failure.get();
		}
		return result.get();
	}

	static void await(String what, Callable<Boolean> condition) throws Exception {
		for (int i = 0; i < 600; i++) {
			// The condition runs on the UI thread, but the sleep happens on the caller's thread,
			// so the UI keeps running between rounds.
			if (ui(condition)) {
				return;
			}
			Thread.sleep(100);
		}
		throw new AssertionError("no " + what);
	}

	/** The first open window of that type on the display. */
	static <T extends Component> T window(Class<T> type) throws Exception {
		AtomicReference<T> found = new AtomicReference<T>();
		await(type.getSimpleName(), () -> {
			for (Display display : ApplicationContext.getDisplays()) {
				// Goes over each top-level component of every display; the first visible one of
				// the type wins.
				for (Component component : display) {
					if (type.isInstance(component) && component.isVisible()) {
						found.set(type.cast(component));
						return true;
					}
				}
			}
			return false;
		});
		return found.get();
	}

	/** A component that the BXML bound to a field of its owner. */
	@SuppressWarnings("unchecked")
	static <T> T field(Object owner, String name) throws ReflectiveOperationException {
		Class<?> type = owner.getClass();
		// getDeclaredField sees only a class's own fields, so the search climbs superclasses; past
		// Object it rethrows the last NoSuchFieldException. A wrong T fails with
		// ClassCastException at the caller.
		while (true) {
			try {
				Field field = type.getDeclaredField(name);
				field.setAccessible(true);
				return (T) field.get(owner);
			} catch (NoSuchFieldException e) {
				type = type.getSuperclass();
				if (type == null) {
					throw e;
				}
			}
		}
	}

	static void awaitStatus(MainWindow window, ApplicationStatus status) throws Exception {
		StatusPane statusPane = field(window, "statusPane");
		Label label = field(statusPane, "statusPaneLabel");
		// Compares the label with the localized text for the status name, so a status is matched
		// by its displayed text.
		String text = LocaleUtils.getLocalizedMessage(ApplicationStatus.class, status.name());
		await(status.name(), () -> text.equals(label.getText()));
	}

	/** Types the PIN in the PIN pane and presses its button. */
	static void pin(MainWindow window, String pin) throws Exception {
		// Types only once the PIN status is shown.
		awaitStatus(window, ApplicationStatus.WAITING_PIN_NUMBER);
		InsertPinPane pane = field(window, "insertPinPane");
		TextInput input = field(pane, "passwordInput");
		PushButton submit = field(pane, "submitButton");
		ui(() -> {
			input.setText(pin);
			submit.press();
			return null;
		});
	}

	/** Closes the alert shown and gives its text. */
	static String closeAlert() throws Exception {
		Alert alert = window(Alert.class);
		return ui(() -> {
			alert.close();
			// The message is read after close; the Alert object still holds it.
			return alert.getMessage();
		});
	}

	static void press(Object owner, String button) throws Exception {
		// button is the name of a PushButton field on owner, found as in field.
		PushButton pushButton = field(owner, button);
		ui(() -> {
			pushButton.press();
			return null;
		});
	}
}
