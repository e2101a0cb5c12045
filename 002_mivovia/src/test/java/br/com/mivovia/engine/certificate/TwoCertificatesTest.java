/*
 * Runs the command-line signer through MainTest.run on a token rebuilt with two certificates once
 * per class. One test selects the entry containing Dois in the chooser's first combo box and
 * checks that the posted signature comes from that certificate; the other expects the posted
 * status ERROR.
 */
package br.com.mivovia.engine.certificate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import br.com.mivovia.l10n.I10n;
import br.com.mivovia.server.MainTest;
import br.com.mivovia.testsupport.Stubs;
import br.com.mivovia.testsupport.Ui;

import com.google.gson.JsonObject;

import java.util.Base64;
import java.util.concurrent.Callable;

import javax.swing.JComboBox;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The command-line signer on a token with two certificates: the chooser decides which one signs.
 */
public class TwoCertificatesTest {

	/**
	 * Base64 of sixteen zero bytes, the size of an MD5 digest; the signature is later verified
	 * over those same zero bytes.
	 */
	private static final String MD5 = Base64.getEncoder().encodeToString(new byte[16]);

	@BeforeClass
	public static void token() throws Exception {
		Stubs.token(true);
	}

	private static JsonObject sign(Callable<Void> user) throws Throwable {
		// Appends an md5s array with that one entry to the request JSON that MainTest.run builds,
		// so the fragment must start with a comma.
		return MainTest.run(",\"md5s\":[\"" + MD5 + "\"]", user);
	}

	@Test
	public void theChosenCertificateSigns() throws Throwable {
		JsonObject bundle = sign(() -> {
			Ui.pin("1234");
			JDialogEscolher chooser = Ui.await(JDialogEscolher.class);
			Ui.onEdt(() -> {
				JComboBox<?> certificados = Ui.find(chooser, JComboBox.class).get(0);
				assertEquals(2, certificados.getItemCount());
				// Each match moves the selection, so the last entry containing Dois ends up
				// selected.
				for (int i = 0; i < certificados.getItemCount(); i++) {
					if (certificados.getItemAt(i).toString().contains("Dois")) {
						certificados.setSelectedIndex(i);
					}
				}
			});
			Ui.click(chooser, "Continua");
			return null;
		});
		assertEquals("SUCCESS", bundle.get("status").getAsString());
		JsonObject signature = bundle.getAsJsonArray("signatureBeanList").get(0).getAsJsonObject();
		String certChain = signature.get("certChain").getAsString();
		// getName gives the subject in RFC 2253 form, with no spaces after the commas, which is
		// the form this string must match.
		assertEquals("CN=Assinante Dois,O=Mivovia,C=BR", Stubs.signer(certChain).getSubjectX500Principal().getName());
		assertTrue(Stubs.verifies(certChain, new byte[16], signature.get("signature").getAsString()));
	}

	@Test
	public void closingTheChooserCancelsTheAttempt() throws Throwable {
		JsonObject bundle = sign(() -> {
			Ui.pin("1234");
			Ui.close(Ui.await(JDialogEscolher.class));
			assertTrue(Ui.message().contains(I10n.Message.USER_HAS_CANCELED_THE_OPERATION));
			Ui.cancelPin();
			Ui.message();
			return null;
		});
		assertEquals("ERROR", bundle.get("status").getAsString());
	}
}
