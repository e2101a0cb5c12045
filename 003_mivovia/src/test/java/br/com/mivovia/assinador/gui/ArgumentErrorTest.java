/*
 * Runs the desktop application's main with no argument and with malformed JSON, and checks that
 * the alert shown has the expected text and that closing it gives 0 from Stubs.exitOf.
 */
package br.com.mivovia.assinador.gui;

import static org.junit.Assert.assertEquals;

import br.com.mivovia.l10n.LocaleUtils;
import br.com.mivovia.testsupport.Stubs;
import br.com.mivovia.testsupport.Ui;

import java.util.concurrent.Future;

import org.junit.Test;

public class ArgumentErrorTest {

	private static void assertErrorWindowThenExit(String expected, String... args) throws Throwable {
		// The alert is closed from the user thread because main runs on the test thread; the
		// Future yields the alert's text.
		Future<String> user = Ui.later(Desktop::closeAlert);
		assertEquals(0, Stubs.exitOf(() -> SignerDesktopApplication.main(args)));
		assertEquals(expected, user.get());
	}

	@Test
	public void noArgumentAndAJsonThatIsNoneShowTheirTextAndClosingExits() throws Throwable {
		Desktop.home(null);
		assertErrorWindowThenExit("Informe as configurações do assinador (url e token) como argumento.");
		// "{url:" is cut-off JSON, so the expected text is the localized message under that key.
		assertErrorWindowThenExit(LocaleUtils.getLocalizedMessage("JsonSyntaxException.SignerDesktopApplication.main"), "{url:");
	}
}
