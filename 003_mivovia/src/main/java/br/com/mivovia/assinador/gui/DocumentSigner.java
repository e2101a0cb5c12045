/*
 * Signing entry points: one takes no document, and the others take a SignableIO, optionally with
 * content that is already hashed.
 */
package br.com.mivovia.assinador.gui;

import br.com.mivovia.assinatura.assinador.signable.SignableIO;

public interface DocumentSigner {
	void sign();
	void sign(SignableIO documentSignatureIO);
	void sign(SignableIO documentSignatureIO, boolean contentHashed);
}
