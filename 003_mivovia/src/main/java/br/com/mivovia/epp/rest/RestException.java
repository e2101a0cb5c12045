package br.com.mivovia.epp.rest;

import br.com.mivovia.epp.ws.exception.ErroServicoImpl;

/**
 * Um erro do assinador, informado ao serviço REST como código e mensagem.
 */
public class RestException extends ErroServicoImpl {

	public RestException(String code, String message) {
		super(code, message);
	}
}
