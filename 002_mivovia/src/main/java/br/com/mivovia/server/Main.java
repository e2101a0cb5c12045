/*
 * Builds a signature connection from the first argument, signs, then responds; any failure, even a
 * missing argument, is logged and the exit status stays 0.
 */
package br.com.mivovia.server;

import br.com.mivovia.connection.SignatureConnection;
import br.com.mivovia.engine.util.LogUtil;

public class Main {
	public static void main(String[] args) {
		try {
			SignatureConnection signatureConnection = new SignatureConnection(args[0]);
			signatureConnection.sign();
			signatureConnection.sendResponse();
		} catch (Exception e) {
			LogUtil.log(e.getMessage());
		}
		System.exit(0);
	}
}
