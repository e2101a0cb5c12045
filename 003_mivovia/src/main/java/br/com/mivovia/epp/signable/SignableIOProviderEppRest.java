/*
 * Supplies signable objects fetched from a REST signing service, reached through a base URL and an
 * access token. fetch builds a proxy chain from tokenAssinatura to the token's resource to
 * assinavel and lists the signables. It wraps each one in a SignableIOEppRest that holds its own
 * proxy to the same resource. getDocumentSignatureIOList fetches again on every call, replacing
 * the held list. The base URL and token must be set through the two-argument or configuration
 * constructor, since the no-argument constructor leaves both null.
 */
package br.com.mivovia.epp.signable;

import br.com.mivovia.assinatura.assinador.signable.SignableIO;
import br.com.mivovia.assinatura.assinador.signable.SignableIOProvider;
import br.com.mivovia.connection.RestClientFactory;
import br.com.mivovia.epp.assinador.api.Assinavel;
import br.com.mivovia.epp.assinador.api.AssinavelResource;
import br.com.mivovia.epp.assinador.api.ConfiguracoesAssinador;
import br.com.mivovia.epp.assinador.api.TokenAssinaturaResource;
import br.com.mivovia.epp.assinador.api.TokenAssinaturaRest;

import java.util.ArrayList;
import java.util.List;

import javax.ws.rs.WebApplicationException;

/**
 * Implementação de acesso a recursos Rest para SignableIOProvider da classe {@linkplain SignableIO}
 * 
 */

public class SignableIOProviderEppRest implements SignableIOProvider {

	private String baseURL;
	private String token;
	/**
	 * Starts empty and is replaced as a whole by each fetch.
	 */
	private List<SignableIO> objetosAssinaveis = new ArrayList<SignableIO>();
	
	public SignableIOProviderEppRest() {
		super();
	}
	
	public SignableIOProviderEppRest(String url, String token) {
			this();
		this.baseURL = url;
		this.token = token;
	}
	
	public SignableIOProviderEppRest(ConfiguracoesAssinador configuration) {
		this();
		this.baseURL = configuration.getUrl();
		this.token = configuration.getToken();
	}
	
	/**
	 * Método que armazena a lista de objetos assinaveis obtida através do serviço REST fornecido
	 * 
	 */
	public void fetch() throws WebApplicationException {
		// Reset before the remote call, so a failing listing leaves an empty or partly filled
		// list, not the previous one.
		this.objetosAssinaveis = new ArrayList<SignableIO>();
		try {
			List<Assinavel> listarAssinaveis = getAssinavelResource().listarAssinaveis();
			for(Assinavel documento : listarAssinaveis){
				objetosAssinaveis.add(createProxyAssinavel(documento));
			}
		} catch (WebApplicationException e) {
			throw e;
		}
	}
	
	/**
	 * Cria o proxy do Assinavel vindo do serviço REST
	 */
	private SignableIO createProxyAssinavel(Assinavel assinavel){
		// Each wrapper gets a freshly built proxy chain rather than a shared one.
		return new SignableIOEppRest(assinavel, getAssinavelResource());
	}
	
	/**
	 * Obtem o recurso Rest pelo token de acesso
	 */
	private AssinavelResource getAssinavelResource(){
		// The request path is composed from the interface annotations: tokenAssinatura, then the
		// token value, then assinavel.
		TokenAssinaturaRest tokenAssinaturaRest = RestClientFactory.create(TokenAssinaturaRest.class, baseURL);
        TokenAssinaturaResource tokenAssinaturaResource = tokenAssinaturaRest.getTokenAssinaturaResource(token);
        return tokenAssinaturaResource.getAssinavelResource();
	}

	@Override
	public List<SignableIO> getDocumentSignatureIOList() {
		// Every call hits the service again, so repeated calls return new wrapper objects.
		fetch();
		return objetosAssinaveis;
	}
	


}
