/*
 * Starts listening for connections, and logs any exception it throws instead of rethrowing it.
 */
package br.com.mivovia.server;

import br.com.mivovia.connection.ConnectionHandler;
import br.com.mivovia.exception.ExceptionHandler;

public class Main {
	
	public static void main(String[] args) {
		
		try {
			ConnectionHandler.startListening();
		} catch (Exception ex) {
			new ExceptionHandler(Main.class, ex);
		}
	}
}
