/*
 * Checks a SHA1withRSA signature over a document against the public key of an X.509 certificate. A
 * false result means the bytes do not match; an unusable key or algorithm raises a
 * GeneralSecurityException instead.
 */
package br.com.mivovia.engine.certificate;

import java.security.GeneralSecurityException;
import java.security.Signature;
import java.security.cert.X509Certificate;

public final class DigitalSignatureUtils {

	private static final String DIGITAL_SIGNATURE_ALGORITHM_NAME = "SHA1withRSA";

	private DigitalSignatureUtils() {
	}

	/**
	 * Confere a assinatura do documento com a chave pública do certificado.
	 */
	public static boolean verifyDocumentSignature(byte[] aDocument, X509Certificate aCertificate, byte[] aSignature)
			throws GeneralSecurityException {
		Signature signatureAlgorithm = Signature.getInstance(DIGITAL_SIGNATURE_ALGORITHM_NAME);
		signatureAlgorithm.initVerify(aCertificate.getPublicKey());
		signatureAlgorithm.update(aDocument);
		return signatureAlgorithm.verify(aSignature);
	}
}
