/*
 * Mutable holder of proxy settings: whether to use the system proxy (true by default), whether the
 * HTTP proxy serves all protocols, one address for each of HTTP, HTTPS and FTP, and the non-proxy
 * host lists for HTTP and FTP. Every field starts non-null: addresses are an empty host with port
 * 0, and the host lists are empty. A getter returns null only after a setter was given null.
 */
package br.com.mivovia.assinador.configuracao;

/**
 * As configurações de proxy: o do sistema, ou um manual por protocolo ou o de HTTP para todos.
 */
public class Proxy {

    private boolean useSystemProxy = true;
    private boolean useHttpProxyForAllProtocols;
    private Address httpProxyAddress = new Address("", 0);
    private Address httpsProxyAddress = new Address("", 0);
    private Address ftpProxyAddress = new Address("", 0);
    private NonProxyHosts httpNonProxyHosts = new NonProxyHosts(new String[0]);
    private NonProxyHosts ftpNonProxyHosts = new NonProxyHosts(new String[0]);

    public Proxy() {
    }

    /**
     * Shallow copy: the Address and NonProxyHosts objects stay shared with the source. Address has
     * only final fields and NonProxyHosts clones its array, so a later setter on either Proxy
     * leaves the other unchanged.
     */
    public Proxy(Proxy proxy) {
        this.useSystemProxy = proxy.useSystemProxy;
        this.useHttpProxyForAllProtocols = proxy.useHttpProxyForAllProtocols;
        this.httpProxyAddress = proxy.httpProxyAddress;
        this.httpsProxyAddress = proxy.httpsProxyAddress;
        this.ftpProxyAddress = proxy.ftpProxyAddress;
        this.httpNonProxyHosts = proxy.httpNonProxyHosts;
        this.ftpNonProxyHosts = proxy.ftpNonProxyHosts;
    }

    public boolean isUseSystemProxy() {
        return useSystemProxy;
    }

    public void setUseSystemProxy(boolean useSystemProxy) {
        this.useSystemProxy = useSystemProxy;
    }

    public boolean isUseHttpProxyForAllProtocols() {
        return useHttpProxyForAllProtocols;
    }

    public void setUseHttpProxyForAllProtocols(boolean useHttpProxyForAllProtocols) {
        this.useHttpProxyForAllProtocols = useHttpProxyForAllProtocols;
    }

    public Address getHttpProxyAddress() {
        return httpProxyAddress;
    }

    public void setHttpProxyAddress(Address httpProxyAddress) {
        this.httpProxyAddress = httpProxyAddress;
    }

    public Address getHttpsProxyAddress() {
        return httpsProxyAddress;
    }

    public void setHttpsProxyAddress(Address httpsProxyAddress) {
        this.httpsProxyAddress = httpsProxyAddress;
    }

    public Address getFtpProxyAddress() {
        return ftpProxyAddress;
    }

    public void setFtpProxyAddress(Address ftpProxyAddress) {
        this.ftpProxyAddress = ftpProxyAddress;
    }

    public NonProxyHosts getHttpNonProxyHosts() {
        return httpNonProxyHosts;
    }

    public void setHttpNonProxyHosts(NonProxyHosts httpNonProxyHosts) {
        this.httpNonProxyHosts = httpNonProxyHosts;
    }

    public NonProxyHosts getFtpNonProxyHosts() {
        return ftpNonProxyHosts;
    }

    public void setFtpNonProxyHosts(NonProxyHosts ftpNonProxyHosts) {
        this.ftpNonProxyHosts = ftpNonProxyHosts;
    }
}
