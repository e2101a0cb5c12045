package br.com.mivovia.epp.assinador.api;

/**
 * A assinatura de um documento, enviada ao serviço REST.
 */
public class Assinatura {

	private final byte[] assinatura;

	public Assinatura(byte[] assinatura) {
		this.assinatura = assinatura;
	}

	public byte[] getAssinatura() {
		return assinatura;
	}
}
