package br.com.mivovia.engine.certificate;

import static org.junit.Assert.assertTrue;

import br.com.mivovia.testsupport.Stubs;

import org.junit.Test;

public class KeyStoreActionTest {

	@Test
	public void mainReadsThePkcs12FileAndPrintsTheCertificate() throws Throwable {
		String subject = Stubs.pfx();
		String printed = Stubs.printedBy(() -> KeyStoreAction.main(new String[0]));
		assertTrue(printed.contains(subject));
		assertTrue(printed.contains(PrivateKeyAndCertChain.class.getName()));
	}
}
