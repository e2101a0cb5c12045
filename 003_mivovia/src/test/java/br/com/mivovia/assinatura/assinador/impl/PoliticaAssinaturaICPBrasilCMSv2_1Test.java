package br.com.mivovia.assinatura.assinador.impl;

import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import br.com.mivovia.assinatura.icpBrasil.politicas.PoliticaAssinaturaICPBrasilCMSv2_1;
import br.com.mivovia.testsupport.Stubs;

import java.io.FileInputStream;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.cert.Certificate;
import java.util.Date;
import java.util.GregorianCalendar;

import org.bouncycastle.asn1.DERSet;
import org.bouncycastle.asn1.cms.Attribute;
import org.bouncycastle.asn1.cms.CMSAttributes;
import org.bouncycastle.asn1.cms.Time;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The ICP-Brasil AD-RB v2.1 policy's check of the signatures that AssinadorCADES makes.
 */
public class PoliticaAssinaturaICPBrasilCMSv2_1Test {

	private static final byte[] CONTENT = "contrato de prestação de serviços".getBytes();
	private static final PoliticaAssinaturaICPBrasilCMSv2_1 POLITICA = new PoliticaAssinaturaICPBrasilCMSv2_1();

	private static PrivateKey key;
	private static Certificate[] chain;

	@BeforeClass
	public static void key() throws Exception {
		Stubs.pfx();
		KeyStore pkcs12 = KeyStore.getInstance("PKCS12");
		try (FileInputStream in = new FileInputStream("C:\\jbdevstudio\\workspace\\certTeste.pfx")) {
			pkcs12.load(in, "123456".toCharArray());
		}
		key = (PrivateKey) pkcs12.getKey("teste", "123456".toCharArray());
		chain = pkcs12.getCertificateChain("teste");
	}

	private static byte[] sign(Date signingTime) {
		AssinadorCADES assinador = new AssinadorCADES().setPrivateKey(key).setCertificateChain(chain);
		if (signingTime != null) {
			assinador.addSignedAttribute(new Attribute(CMSAttributes.signingTime, new DERSet(new Time(signingTime))));
		}
		return assinador.sign(CONTENT);
	}

	@Test
	public void acceptsASignatureMadeWithinThePolicyPeriod() {
		POLITICA.validate(CONTENT, sign(new GregorianCalendar(2020, 6, 1).getTime()));
	}

	@Test
	public void rejectsOneMadeTodayATamperedContentAndBytesThatAreNoPkcs7() {
		byte[] today = sign(null);
		assertTrue(assertThrows(RuntimeException.class, () -> POLITICA.validate(CONTENT, today)).getMessage().contains("signingTime"));

		byte[] inPeriod = sign(new GregorianCalendar(2020, 6, 1).getTime());
		byte[] tampered = CONTENT.clone();
		tampered[0] ^= 1;
		assertTrue(assertThrows(RuntimeException.class, () -> POLITICA.validate(tampered, inPeriod)).getMessage().contains("messageDigest"));

		assertTrue(assertThrows(RuntimeException.class, () -> POLITICA.validate(CONTENT, CONTENT)).getMessage().contains("PKCS7"));
	}
}
