/*
 * Holds an error code and message set once by the constructor; there are no setters, so both
 * getters return the values given at construction.
 */
package br.com.mivovia.epp.ws.exception;

public class ErroServicoImpl implements ErroServico {
	
	private String code;
	private String message;
	
	public ErroServicoImpl(String codigo, String mensagem) {
		this.code = codigo;
		this.message = mensagem;
	}
	
	@Override
	public String getCode() {
		return code;
	}

	@Override
	public String getMessage() {
		return message;
	}

}
