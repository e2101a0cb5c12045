package br.com.mivovia.epp.assinador.api;

import br.com.mivovia.epp.rest.RestException;

import java.util.List;
import java.util.UUID;

import javax.ws.rs.Consumes;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.core.MediaType;

/**
 * Os documentos a assinar de um token de assinatura.
 */
@Produces(MediaType.APPLICATION_JSON)
@Consumes(MediaType.APPLICATION_JSON)
public interface AssinavelResource {

	@GET
	List<Assinavel> listarAssinaveis();

	/**
	 * O SHA-256 do conteúdo do documento, em bytes.
	 */
	@GET
	@Path("{uuid}/sha256")
	@Produces(MediaType.APPLICATION_OCTET_STREAM)
	byte[] getSHA256(@PathParam("uuid") UUID uuid);

	@Path("{uuid}/assinatura")
	AssinaturaResource getAssinaturaResource(@PathParam("uuid") UUID uuid);

	@POST
	@Path("{uuid}/erro")
	void erro(@PathParam("uuid") UUID uuid, RestException erro);
}
