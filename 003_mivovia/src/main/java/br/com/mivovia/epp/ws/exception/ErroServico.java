/*
 * Contract for a service error that exposes a code and a message as strings.
 */
package br.com.mivovia.epp.ws.exception;

public interface ErroServico {

	public String getCode();
	
	public String getMessage();
	
}
