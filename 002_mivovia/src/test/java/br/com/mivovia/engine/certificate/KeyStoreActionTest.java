/*
 * Checks that KeyStoreAction.main reads the PKCS#12 key pair made by Stubs.pfx and prints its
 * subject and a PrivateKeyAndCertChain. It also checks that createKeyStoreActionUsingNativeAPI,
 * run once per library path, loads a provider for that exact path and can sign one byte.
 */
package br.com.mivovia.engine.certificate;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import br.com.mivovia.testsupport.Stubs;
import br.com.mivovia.testsupport.Ui;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.concurrent.Future;

import org.junit.Test;

public class KeyStoreActionTest {

	@Test
	public void mainReadsThePkcs12FileAndPrintsTheCertificate() throws Throwable {
		String subject = Stubs.pfx();
		String printed = Stubs.printedBy(() -> KeyStoreAction.main(new String[0]));
		assertTrue(printed.contains(subject));
		assertTrue(printed.contains(PrivateKeyAndCertChain.class.getName()));
	}

	/** A library chosen after another one (here a copy of SoftHSM's) is the one that loads and signs. */
	@Test
	public void aSecondLibraryChosenIsTheOneThatLoadsAndSigns() throws Exception {
		Stubs.token(false);
		// The copy is written to the working directory and replaced on every run, giving a second
		// path to the same library.
		File copy = new File("libsofthsm2-copia.so");
		Files.copy(Paths.get(Ui.SOFTHSM), copy.toPath(), StandardCopyOption.REPLACE_EXISTING);
		for (String library : new String[] { copy.getAbsolutePath(), Ui.SOFTHSM }) {
			Future<Void> user = Ui.later(() -> {
				Ui.pin(library, "1234");
				return null;
			});
			KeyStoreAction action = KeyStoreAction.createKeyStoreActionUsingNativeAPI(null);
			user.get();
			// Provider info must end with the path picked on this pass, so a provider left over
			// from the previous pass would fail this check.
			assertTrue(action.getKeyStore().getProvider().getInfo().endsWith(library));
			assertNotNull(CertificadoService.signDocument(new byte[] { 1 }, action.getPrivateKeyAndCertChain()));
		}
	}
}
