package br.com.mivovia.assinatura.assinador;

import br.com.mivovia.assinatura.PoliticaAssinatura;
import br.com.mivovia.assinatura.assinador.signable.SignableIO;

import java.security.PrivateKey;
import java.security.cert.Certificate;

/**
 * Assina o conteúdo de um SignableIO e entrega a assinatura a ele; configurado em cadeia.
 */
public interface Assinador {

	Assinador setPoliticaAssinatura(PoliticaAssinatura politicaAssinatura);

	Assinador setEncapsulate(boolean encapsulate);

	/**
	 * With true, the data is already the content's digest.
	 */
	Assinador setContentHashed(boolean contentHashed);

	Assinador setPrivateKey(PrivateKey privateKey);

	/**
	 * The chain starts with the signer's certificate.
	 */
	Assinador setCertificateChain(Certificate[] certificateChain);

	Assinador sign(SignableIO dataSignatureIO);
}
