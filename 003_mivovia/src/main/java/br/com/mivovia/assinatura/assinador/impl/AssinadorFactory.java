package br.com.mivovia.assinatura.assinador.impl;

import br.com.mivovia.assinatura.assinador.Assinador;

public final class AssinadorFactory {

	private AssinadorFactory() {
	}

	/**
	 * A new CAdES signer under the ICP-Brasil policy on each call.
	 */
	public static Assinador getDefault() {
		return new AssinadorCADES();
	}
}
