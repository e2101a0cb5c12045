/*
 * Exercises SmartCardSigner against a single-certificate token built once for the class, with
 * methods run in name order. The first test gives a wrong PIN and then the right one and expects
 * canSign to succeed. The second gives a library that fails three times and expects a
 * CertificateException. The last signs two HTML strings and checks which bytes were signed.
 */
package br.com.mivovia.engine.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import br.com.mivovia.engine.certificate.CertificationChainAndSignatureBase64;
import br.com.mivovia.l10n.I10n;
import br.com.mivovia.testsupport.Stubs;
import br.com.mivovia.testsupport.Ui;

import java.nio.charset.StandardCharsets;
import java.util.concurrent.Future;

import javax.security.cert.CertificateException;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The retry loop of canSign and the rules of signDocuments. The wrong PIN goes first: once logged
 * in, the token takes any PIN.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class SmartCardSignerTest {

	@BeforeClass
	public static void token() throws Exception {
		Stubs.token(false);
	}

	@Test
	public void a_wrongPinShowsTheMessageAndAsksAgain() throws Exception {
		Future<String> user = Ui.later(() -> {
			Ui.pin("0000");
			String message = Ui.message();
			Ui.pin("1234");
			return message;
		});
		assertTrue(new SmartCardSigner(false, false, false).canSign());
		assertTrue(user.get().contains(I10n.Message.INCORRECT_PIN));
	}

	@Test
	public void b_aLibraryThatFailsThreeTimesIsTooManyAttempts() throws Exception {
		Future<Void> user = Ui.later(() -> {
			for (int i = 0; i < 3; i++) {
				Ui.pin("/nao/existe/libpkcs11.so", "1234");
				Ui.message();
			}
			return null;
		});
		// assertThrows runs canSign and returns the thrown exception so its message can be
		// checked; user.get afterwards waits on the future for the three answers.
		CertificateException failure = assertThrows(CertificateException.class, () -> new SmartCardSigner(false, false, false).canSign());
		assertEquals("user.tooMuchFailedAttempts", failure.getMessage());
		user.get();
	}

	@Test
	public void d_plainTextIsSignedWithoutItsLineBreaksAndEmptyHtmlNotAtAll() throws Exception {
		SmartCardSigner signer = new SmartCardSigner(false, false, false);
		Future<Void> user = Ui.later(() -> {
			Ui.pin("1234");
			return null;
		});
		assertTrue(signer.canSign());
		user.get();
		// Markup whose only content is a non-breaking space and a line break counts as empty, so
		// nothing is signed and null comes back.
		assertNull(signer.signDocuments("<p>&nbsp;</p>\r\n"));
		// The Java literal holds a backslash, the characters 015, then CR LF; the bytes verified
		// below show that both the escaped sequence and the real line break are dropped before
		// signing.
		CertificationChainAndSignatureBase64 signed = signer.signDocuments("<p>linha 1\\015\r\nlinha 2</p>");
		assertTrue(Stubs.verifies(signed.getCertificationChain(), "<p>linha 1linha 2</p>".getBytes(StandardCharsets.UTF_8),
				signed.getSignature()));
	}
}
