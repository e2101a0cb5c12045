package br.com.mivovia.assinador.configuracao;

/**
 * Os hosts acessados sem proxy, no formato das propriedades *.nonProxyHosts do Java.
 */
public class NonProxyHosts {

    private final String[] hosts;

    public NonProxyHosts(String[] hosts) {
        this.hosts = hosts.clone();
    }

    /**
     * The hosts joined with '|', e.g. "localhost|*.gov.br".
     */
    @Override
    public String toString() {
        return String.join("|", hosts);
    }
}
