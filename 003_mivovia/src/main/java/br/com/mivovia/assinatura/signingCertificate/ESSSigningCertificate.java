package br.com.mivovia.assinatura.signingCertificate;

import br.com.mivovia.assinatura.AtributoCMS;
import br.com.mivovia.assinatura.crypto.algorithms.DigestAlgorithm;

/**
 * O atributo signingCertificate: identifica o certificado do assinante pelo seu resumo.
 */
public interface ESSSigningCertificate extends AtributoCMS {

	DigestAlgorithm getAlgorithm();
}
