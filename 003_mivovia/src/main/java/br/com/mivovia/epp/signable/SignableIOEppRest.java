package br.com.mivovia.epp.signable;

import br.com.mivovia.assinatura.assinador.signable.SignableIO;
import br.com.mivovia.epp.assinador.api.Assinatura;
import br.com.mivovia.epp.assinador.api.Assinavel;
import br.com.mivovia.epp.assinador.api.AssinavelResource;
import br.com.mivovia.epp.rest.RestException;
import br.com.mivovia.log.LogProvider;
import br.com.mivovia.log.Logging;

import javax.ws.rs.WebApplicationException;
import javax.ws.rs.core.Response;

/**
 * Objeto assinável mapeado para ENTIDADE {@linkplain SignableIO}
 * 
 */

public class SignableIOEppRest implements SignableIO {
	
	private static final LogProvider LOG = Logging.getLogProvider(SignableIOEppRest.class);
	
	private Assinavel assinavel;
	private AssinavelResource assinavelResource;

	public SignableIOEppRest(Assinavel assinavel, AssinavelResource assinavelResource) {
		super();
		this.assinavel = assinavel;
		this.assinavelResource = assinavelResource;
	}

	@Override
	public byte[] getData() {
		// Asks the server for the SHA-256 on every call; nothing is cached.
		return assinavelResource.getSHA256(assinavel.getUuid());
	}

	@Override
	public void setSignature(byte[] signature) {
		Assinatura assinatura = new Assinatura(signature);
		// Failures, an error status among them, are not rethrown: they are reported to the server as
		// CE0001 and logged, so the caller sees none. If erro itself fails, that exception does
		// propagate.
		try {
			Response response = assinavelResource.getAssinaturaResource(assinavel.getUuid()).assinar(assinatura);
			LOG.debug(String.format("[ %d ] %s", response.getStatus(), response.getStatusInfo()));
			if (response.getStatusInfo().getFamily() != Response.Status.Family.SUCCESSFUL) {
				throw new WebApplicationException(response);
			}
		} catch (Exception e) {
			RestException erro = new RestException("CE0001", String.format("%s : %s", e.getClass().getName(), e.getMessage()));
			assinavelResource.erro(assinavel.getUuid(), erro);
			LOG.error(String.format("Erro ao tentar assinar objeto %s", assinavel.getUuid().toString()), e);
		}
	}

	@Override
	public boolean isHash() {
		// The signer gets a digest, not the document itself.
		return true;
	}

	@Override
	public boolean isAppendSignature() {
		return false;
	}

}
