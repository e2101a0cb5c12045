/*
 * Drives AssinaturaController directly, with the test instance as its messages handler. Every
 * status the controller reports goes into STATUSES, and every message key goes into MESSAGES. With
 * a fresh home and no stored library, signing with a PIN leaves the status at WAITING_PIN_NUMBER
 * and adds no message.
 */
package br.com.mivovia.assinador.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.apache.pivot.wtk.MessageType;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The controller as MainWindow drives it.
 */
public class AssinaturaControllerTest implements MessagesHandler {

	/**
	 * Static and shared by all tests in the class, so statuses and messages pile up across tests.
	 */
	private static final AssinaturaController CONTROLLER = new AssinaturaController();
	private static final List<ApplicationStatus> STATUSES = new ArrayList<>();
	private static final List<String> MESSAGES = new ArrayList<>();

	@BeforeClass
	public static void setUp() throws Exception {
		// A fresh temporary home with no PKCS#11 library stored.
		Desktop.home(null);
		CONTROLLER.setMessagesHandler(new AssinaturaControllerTest());
		CONTROLLER.getStatusListeners().add(STATUSES::add);
	}

	@Override
	public void addMessage(String messageLocalizationKey) {
		MESSAGES.add(messageLocalizationKey);
	}

	@Override
	public void addMessage(MessageType messageType, String messageLocalizationKey) {
		// The message type and title are dropped; only the localization key is recorded for
		// comparison.
		addMessage(messageLocalizationKey);
	}

	@Override
	public void addMessage(MessageType messageType, String title, String messageLocalizationKey) {
		addMessage(messageLocalizationKey);
	}

	private static ApplicationStatus sign(String pin) {
		CONTROLLER.setPassword(pin);
		CONTROLLER.sign();
		// The last status reported so far. If no status was ever reported, get(-1) throws.
		return STATUSES.get(STATUSES.size() - 1);
	}

	@Test
	public void a_withoutALibraryItWaitsForOne() {
		assertEquals(ApplicationStatus.WAITING_PIN_NUMBER, sign("1234"));
		assertTrue(MESSAGES.isEmpty());
	}
}
