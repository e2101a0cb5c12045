/*
 * Tests choosing the token library through the file browser sheet. The signer is started with
 * Desktop.argument(1) and waits for a PIN. The test presses the select button and picks
 * Ui.SOFTHSM. It then expects the pane's pkcs11Library label to show that path and the JSON
 * configuration under the returned home folder to hold it.
 */
package br.com.mivovia.assinador.gui;

import static org.junit.Assert.assertTrue;

import br.com.mivovia.testsupport.Ui;

import java.io.File;
import java.nio.file.Files;

import org.apache.pivot.wtk.FileBrowserSheet;
import org.apache.pivot.wtk.Label;
import org.junit.Test;

public class LibraryChoiceTest {

	@Test
	public void theLibraryChosenInTheFileBrowserIsStoredAndShown() throws Exception {
		File home = Desktop.home(null);
		SignerDesktopApplication.main(new String[] { Desktop.argument(1) });
		MainWindow window = Desktop.window(MainWindow.class);
		Desktop.awaitStatus(window, ApplicationStatus.WAITING_PIN_NUMBER);
		SelectLibraryPane pane = Desktop.field(window, "selectLibraryPane");
		Desktop.press(pane, "selectLibraryButton");
		FileBrowserSheet sheet = Desktop.window(FileBrowserSheet.class);
		File library = new File(Ui.SOFTHSM);
		// As for a user: the sheet slides open first, and its OK stays off until the folder is read.
		Thread.sleep(1000);
		// Selecting and closing repeat inside Desktop.await until the sheet reports closed or
		// closing, so a close that did not take is simply tried again.
		Desktop.await("the choice accepted", () -> {
			sheet.setSelectedFile(library);
			sheet.close(true);
			return !sheet.isOpen() || sheet.isClosing();
		});
		Label shown = Desktop.field(pane, "pkcs11Library");
		Desktop.await("library shown", () -> Ui.SOFTHSM.equals(shown.getText()));
		String stored = new String(Files.readAllBytes(new File(home, ".infox/certificado-digital.json").toPath()), "UTF-8");
		// The match is on exact JSON text, a colon followed by one space, so any change in how the
		// configuration is formatted breaks it.
		assertTrue(stored, stored.contains("\"pkcs11Library\": \"" + Ui.SOFTHSM + "\""));
	}
}
