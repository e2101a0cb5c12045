package br.com.mivovia.assinatura;

import br.com.mivovia.assinatura.crypto.algorithms.SignatureAlgorithmsEnum;
import br.com.mivovia.assinatura.signingCertificate.ESSSigningCertificate;

import java.security.cert.X509Certificate;

/**
 * Uma política de assinatura: o atributo que a identifica, o algoritmo que ela exige, o atributo do
 * certificado do assinante e a validação de uma assinatura feita sob ela.
 */
public interface PoliticaAssinatura extends AtributoCMS {

	ESSSigningCertificate createCertificadoAssinatura(X509Certificate certificate);

	SignatureAlgorithmsEnum getSignatureAlgorithm();

	/**
	 * Throws a RuntimeException when the signature of the content does not hold under the policy.
	 */
	void validate(byte[] content, byte[] contentSigned);
}
