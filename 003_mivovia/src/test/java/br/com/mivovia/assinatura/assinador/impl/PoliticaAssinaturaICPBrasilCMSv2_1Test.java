/*
 * Tests the ICP-Brasil policy's validate against CAdES signatures from AssinadorCADES. Every test
 * signs with the key and chain loaded once from a PKCS#12 store. A signature with a fixed signing
 * time inside the policy period must pass. A signature without one, content changed after signing,
 * or bytes that are not PKCS#7 must fail with a message naming the failed check. A signer reused
 * after signing a precomputed digest must still put the new content's digest in its next
 * signature. Two signed attributes are also decoded and checked.
 */
package br.com.mivovia.assinatura.assinador.impl;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import br.com.mivovia.assinatura.icpBrasil.politicas.PoliticaAssinaturaICPBrasilCMSv2_1;
import br.com.mivovia.testsupport.Stubs;

import java.io.FileInputStream;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.Date;
import java.util.GregorianCalendar;

import org.bouncycastle.asn1.DERObjectIdentifier;
import org.bouncycastle.asn1.DERSet;
import org.bouncycastle.asn1.cms.Attribute;
import org.bouncycastle.asn1.cms.AttributeTable;
import org.bouncycastle.asn1.cms.CMSAttributes;
import org.bouncycastle.asn1.cms.Time;
import org.bouncycastle.asn1.esf.SignaturePolicyIdentifier;
import org.bouncycastle.asn1.ess.SigningCertificateV2;
import org.bouncycastle.cms.CMSProcessableByteArray;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.SignerInformation;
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
		// Stubs.pfx() runs before the PKCS#12 file is opened.
		Stubs.pfx();
		KeyStore pkcs12 = KeyStore.getInstance("PKCS12");
		try (FileInputStream in = new FileInputStream("C:\\jbdevstudio\\workspace\\certTeste.pfx")) {
			pkcs12.load(in, "123456".toCharArray());
		}
		key = (PrivateKey) pkcs12.getKey("teste", "123456".toCharArray());
		// The chain starts with the signer's own certificate, which the last test compares by
		// issuer.
		chain = pkcs12.getCertificateChain("teste");
	}

	private static AssinadorCADES signer(Date signingTime) {
		AssinadorCADES assinador = new AssinadorCADES().setPrivateKey(key).setCertificateChain(chain);
		// With null the test adds no signingTime attribute itself.
		if (signingTime != null) {
			assinador.addSignedAttribute(new Attribute(CMSAttributes.signingTime, new DERSet(new Time(signingTime))));
		}
		return assinador;
	}

	private static byte[] sign(Date signingTime) {
		return signer(signingTime).sign(CONTENT);
	}

	@Test
	public void acceptsASignatureMadeWithinThePolicyPeriod() {
		POLITICA.validate(CONTENT, sign(new GregorianCalendar(2020, 6, 1).getTime()));
	}

	@Test
	public void rejectsOneMadeTodayATamperedContentAndBytesThatAreNoPkcs7() {
		byte[] today = sign(null);
		// Without a signing time of the test's choosing, the signature is refused, and the message
		// must name signingTime.
		assertTrue(assertThrows(RuntimeException.class, () -> POLITICA.validate(CONTENT, today)).getMessage().contains("signingTime"));

		byte[] inPeriod = sign(new GregorianCalendar(2020, 6, 1).getTime());
		byte[] tampered = CONTENT.clone();
		// Flipping the low bit of the first byte turns 'c' (0x63) into 'b' (0x62), so the
		// content's digest no longer matches the signed messageDigest attribute.
		tampered[0] ^= 1;
		assertTrue(assertThrows(RuntimeException.class, () -> POLITICA.validate(tampered, inPeriod)).getMessage().contains("messageDigest"));

		// The content itself is passed as the signature, and it is not a PKCS#7 structure.
		assertTrue(assertThrows(RuntimeException.class, () -> POLITICA.validate(CONTENT, CONTENT)).getMessage().contains("PKCS7"));
	}

	@Test
	public void aSecondSignatureBySameSignerHoldsItsOwnDigest() throws Exception {
		AssinadorCADES assinador = signer(new GregorianCalendar(2020, 6, 1).getTime());
		// The first signature is over a SHA-256 digest passed in with setContentHashed(true), and
		// its result is thrown away.
		assinador.setContentHashed(true).sign(MessageDigest.getInstance("SHA-256").digest("outro documento".getBytes()));
		// This signature passes only if its messageDigest is of CONTENT and not carried over from
		// the previous one.
		POLITICA.validate(CONTENT, assinador.setContentHashed(false).sign(CONTENT));
	}

	/** The policy hash names a digest; the signing certificate names the issuer as the certificate encodes it, and no policies. */
	@Test
	public void thePolicyAndSigningCertificateAttributesAreWellFormed() throws Exception {
		// The content is passed apart from the signature, as detached content, and only the first
		// signer is checked.
		SignerInformation signer = (SignerInformation) new CMSSignedData(new CMSProcessableByteArray(CONTENT), sign(null)).getSignerInfos()
				.getSigners().iterator().next();
		AttributeTable signed = signer.getSignedAttributes();
		// The policy attribute is looked up under the identifier the policy itself reports.
		SignaturePolicyIdentifier policy = SignaturePolicyIdentifier.getInstance(signed.get(POLITICA.getDERObjectIdentifier()).getAttrValues().getObjectAt(0));
		assertEquals("2.16.840.1.101.3.4.2.1", policy.getSignaturePolicyId().getSigPolicyHash().getHashAlgorithm().getObjectId().getId());
		SigningCertificateV2 signingCertificate = SigningCertificateV2
				.getInstance(signed.get(new DERObjectIdentifier("1.2.840.113549.1.9.16.2.47")).getAttrValues().getObjectAt(0));
		assertNull(signingCertificate.getPolicies());
		// The issuer name must be byte-equal to the certificate's own DER encoding, so a
		// re-encoded name with the same meaning still fails.
		assertArrayEquals(((X509Certificate) chain[0]).getIssuerX500Principal().getEncoded(),
				signingCertificate.getCerts()[0].getIssuerSerial().getIssuer().getNames()[0].getName().getDERObject().getEncoded());
	}
}
