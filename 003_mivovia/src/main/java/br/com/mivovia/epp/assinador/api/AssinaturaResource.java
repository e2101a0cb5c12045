package br.com.mivovia.epp.assinador.api;

import javax.ws.rs.POST;
import javax.ws.rs.core.Response;

/**
 * Informação de retorno ao processo de assinatura
 * 
 */

public interface AssinaturaResource {

	/**
	 * Posts the signature as the request body; callers read the outcome from the Response status.
	 */
	@POST
	Response assinar(Assinatura assinatura);
}
