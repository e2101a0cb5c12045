package br.com.mivovia.assinatura.assinador.signable;

/**
 * O que se assina: dá os dados e recebe a assinatura.
 */
public interface SignableIO {

	byte[] getData();

	void setSignature(byte[] signature);

	/**
	 * True when getData gives the content's digest rather than the content.
	 */
	boolean isHash();

	boolean isAppendSignature();
}
