/*
 * Immutable pair of proxy host and port; Proxy uses empty host and port 0 as its defaults.
 */
package br.com.mivovia.assinador.configuracao;

/**
 * Host e porta de um proxy.
 */
public class Address {

    private final String host;
    private final int port;

    public Address(String host, int port) {
        this.host = host;
        this.port = port;
    }

    public String getHost() {
        return host;
    }

    public int getPort() {
        return port;
    }
}
