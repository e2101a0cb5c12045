/*
 * Tests a wrong PIN: its alert must carry the localized INCORRECT_PIN text, and the PIN pane must
 * stay visible. The right PIN then lets the signer finish with exit status 0.
 */
package br.com.mivovia.assinador.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import br.com.mivovia.assinatura.keyStoreLoader.KeyStoreLoaderException;
import br.com.mivovia.exception.SystemTypedException;
import br.com.mivovia.testsupport.Stubs;
import br.com.mivovia.testsupport.Ui;

import java.io.File;
import java.util.concurrent.Future;

import org.junit.Test;

public class WrongPinTest {

	@Test
	public void aWrongPinShowsItsMessageAndThePinPaneStaysForTheRightOne() throws Throwable {
		Desktop.home(Ui.SOFTHSM);
		File folder = Desktop.documents();
		try (Stubs.Server server = new Stubs.Server(Desktop.TOKEN, folder.getPath())) {
			Future<Void> user = Ui.later(() -> {
				MainWindow window = Desktop.window(MainWindow.class);
				Desktop.pin(window, "9999");
				// Desktop.closeAlert returns the alert's text, compared here with the message
				// built from the same error code.
				assertEquals(new SystemTypedException(KeyStoreLoaderException.INCORRECT_PIN).getLocalizedMessage(), Desktop.closeAlert());
				InsertPinPane pinPane = Desktop.field(window, "insertPinPane");
				assertTrue(Desktop.ui(pinPane::isVisible));
				Desktop.pin(window, "1234");
				return null;
			});
			assertEquals(0, Stubs.exitOf(() -> SignerDesktopApplication.main(new String[] { Desktop.argument(server.port) })));
			user.get();
		}
		// c.odt comes last in name order, so its signature shows the run got through the whole
		// list.
		assertTrue(new File(folder, "c.odt.p7s").isFile());
	}
}
