package br.com.mivovia.core.mail;

/**
 * Interface para armazenar os tipos de MIME
 * 
 */
public interface MimeType {

	/**
	 * Recomendado para corpos de e-mail
	 */
	String TEXT_PLAIN = "text/plain"; 

	/**
	 * Recomendado para corpos de e-mail com marcação HTML
	 */
	String TEXT_HTML = "text/html";

	/**
	 * Recomendado para anexos
	 */
	String APPLICATION_XML = "application/xml";

}
