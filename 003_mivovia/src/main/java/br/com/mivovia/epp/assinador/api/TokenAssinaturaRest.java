package br.com.mivovia.epp.assinador.api;

import javax.ws.rs.Path;
import javax.ws.rs.PathParam;

/**
 * Interface de serviço para montar um proxy de serviço para o token de
 * assinatura
 * 
 */

@Path("tokenAssinatura")
public interface TokenAssinaturaRest {

	/**
	 * The token is a path segment, so requests go to tokenAssinatura/{token}.
	 */
	@Path("{token}")
	public TokenAssinaturaResource getTokenAssinaturaResource(
			@PathParam("token") String token);

}
