package br.com.mivovia.epp.assinador.api;

import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;

/**
 * Interface para implementar proxy de serviço para o token de assinatura
 * 
 */

public interface TokenAssinaturaResource {

	@GET
	@Path("status")
	String getStatus();
	
	@POST
	@Path("cancelado")
	void processamentoCancelado();

	/**
	 * No HTTP method here, so this returns a sub-resource client under "assinavel".
	 */
	@Path("assinavel")
	AssinavelResource getAssinavelResource();
}
