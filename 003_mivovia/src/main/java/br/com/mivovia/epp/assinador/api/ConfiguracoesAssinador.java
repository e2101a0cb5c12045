package br.com.mivovia.epp.assinador.api;

/**
 * O argumento do assinador: o endereço do serviço REST e o token de assinatura.
 */
public class ConfiguracoesAssinador {

	private String url;
	private String token;

	public String getUrl() {
		return url;
	}

	public String getToken() {
		return token;
	}
}
