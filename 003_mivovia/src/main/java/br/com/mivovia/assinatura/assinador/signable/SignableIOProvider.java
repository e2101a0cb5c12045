package br.com.mivovia.assinatura.assinador.signable;

import java.util.List;

/**
 * Fornece os objetos a assinar.
 */
public interface SignableIOProvider {

	List<SignableIO> getDocumentSignatureIOList();
}
