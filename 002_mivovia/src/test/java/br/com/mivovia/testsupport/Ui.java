/*
 * Drives Swing dialogs as a simulated user, on one background thread, while the test thread runs
 * the program. Steps submitted through later run one after another on that thread. await and
 * message poll the open windows every 100 ms for up to 600 rounds, about a minute, before failing.
 * find walks the component tree, and every change to components goes through invokeAndWait on the
 * event dispatch thread. pin waits for the DialogoEscolhaProvider dialog, fills its first combo
 * box editor and first password field, then presses "Continua".
 */
package br.com.mivovia.testsupport;

import br.com.mivovia.engine.certificate.DialogoEscolhaProvider;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPasswordField;
import javax.swing.SwingUtilities;

/**
 * Plays the user: finds the windows the program opens and fills them, from a thread of its own.
 */
public final class Ui {

	public static final String SOFTHSM = "/usr/lib/softhsm/libsofthsm2.so";

	/**
	 * A single thread, so steps from separate later calls never overlap and run in submission
	 * order.
	 */
	private static final ExecutorService USER = Executors.newSingleThreadExecutor();

	private Ui() {
	}

	/** Runs the user's steps on another thread while the test thread runs the program. */
	public static <T> Future<T> later(Callable<T> steps) {
		return USER.submit(steps);
	}

	public static <T extends Window> T await(Class<T> type) throws InterruptedException {
		for (int i = 0; i < 600; i++) {
			for (Window window : Window.getWindows()) {
				// Window.getWindows also lists hidden and disposed windows, so only one on screen
				// counts; the first showing match in that list wins.
				if (type.isInstance(window) && window.isShowing()) {
					return type.cast(window);
				}
			}
			Thread.sleep(100);
		}
		throw new AssertionError("no " + type.getSimpleName() + " shown");
	}

	/**
	 * Depth-first and pre-order: a matching container comes before its matching descendants, and
	 * an empty container gives an empty list.
	 */
	public static <T extends Component> List<T> find(Container container, Class<T> type) {
		List<T> found = new ArrayList<T>();
		for (Component component : container.getComponents()) {
			if (type.isInstance(component)) {
				found.add(type.cast(component));
			}
			// Every Swing component is a Container, so this descends into nearly every node, not
			// only panels.
			if (component instanceof Container) {
				found.addAll(find((Container) component, type));
			}
		}
		return found;
	}

	/**
	 * Blocks until the action has run; calling it from the event dispatch thread itself fails.
	 */
	public static void onEdt(Runnable action) throws Exception {
		SwingUtilities.invokeAndWait(action);
	}

	public static void click(Container container, String text) throws Exception {
		for (AbstractButton button : find(container, AbstractButton.class)) {
			// Exact, case-sensitive match on the label; buttons with null text never match. Only
			// the first match is clicked.
			if (text.equals(button.getText())) {
				onEdt(button::doClick);
				return;
			}
		}
		throw new AssertionError("no button " + text);
	}

	public static void close(Window window) throws Exception {
		// Sends the same event as the title-bar close button, so the window's closing listeners
		// and default close operation run.
		onEdt(() -> window.dispatchEvent(new WindowEvent(window, WindowEvent.WINDOW_CLOSING)));
	}

	/** Answers the library and PIN dialog with SoftHSM's library and the given PIN. */
	public static void pin(String pin) throws Exception {
		pin(SOFTHSM, pin);
	}

	public static void pin(String library, String pin) throws Exception {
		DialogoEscolhaProvider dialog = await(DialogoEscolhaProvider.class);
		onEdt(() -> {
			// get(0) throws IndexOutOfBoundsException if the dialog has no combo box or password
			// field.
			find(dialog, JComboBox.class).get(0).getEditor().setItem(library);
			find(dialog, JPasswordField.class).get(0).setText(pin);
		});
		click(dialog, "Continua");
	}

	public static void cancelPin() throws Exception {
		click(await(DialogoEscolhaProvider.class), "Cancela");
	}

	/** Reads and closes the message the program shows. */
	public static String message() throws Exception {
		JDialog dialog = null;
		// Stops after the round that found a dialog, which still sleeps once. If several dialogs
		// hold a JOptionPane, the last one listed wins.
		for (int i = 0; i < 600 && dialog == null; i++) {
			for (Window window : Window.getWindows()) {
				if (window instanceof JDialog && window.isShowing() && !find((JDialog) window, JOptionPane.class).isEmpty()) {
					dialog = (JDialog) window;
				}
			}
			Thread.sleep(100);
		}
		if (dialog == null) {
			throw new AssertionError("no message shown");
		}
		// getMessage returns Object, so String.valueOf turns it into text, giving "null" for a
		// null message.
		String text = String.valueOf(find(dialog, JOptionPane.class).get(0).getMessage());
		click(dialog, "OK");
		return text;
	}
}
