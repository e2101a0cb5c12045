/*
 * Reads a JSON signing request, signs it with the smart card and posts the result back as JSON.
 * The constructor parses the config and seeds the shared bundle with its token. sign() fills the
 * bundle's signature list and sets its status. sendResponse() serializes the bundle through
 * getBundleJson() and POSTs it to the config URL, going through an HTTP proxy when the default
 * ProxySelector names one. Calling sendResponse() before sign() sends a bundle that sign() has not
 * yet filled.
 */
package br.com.mivovia.connection;

import br.com.mivovia.certificado.bean.CertificateSignatureBean;
import br.com.mivovia.certificado.bean.CertificateSignatureBundleBean;
import br.com.mivovia.certificado.bean.CertificateSignatureBundleStatus;
import br.com.mivovia.certificado.bean.CertificateSignatureConfigBean;
import br.com.mivovia.engine.certificate.CertificationChainAndSignatureBase64;
import br.com.mivovia.engine.controller.SmartCardSigner;

import com.google.gson.Gson;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.net.URISyntaxException;
import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpHost;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.EntityBuilder;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ssl.SSLConnectionSocketFactory;

import org.apache.http.entity.ContentType;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.impl.client.HttpClients;

public class SignatureConnection {
	private CertificateSignatureBundleBean bundle;
	private SmartCardSigner smartCardSigner;
	private CertificateSignatureConfigBean config;

	public SignatureConnection(String data) {
		this.config = new Gson().fromJson(data, CertificateSignatureConfigBean.class);
		this.bundle = new CertificateSignatureBundleBean();
		// Copies the request token into the bundle so that it appears in the JSON that
		// sendResponse() posts.
		this.bundle.setToken(this.config.getToken());
		smartCardSigner = new SmartCardSigner(false, true, false);
	}

	/**
	 * Signs one document digest and appends a bean holding that digest with the Base64 chain and
	 * signature, so each document entry in the posted list names the digest it covers.
	 */
	private void signDocument(String md5) {
		CertificationChainAndSignatureBase64 certificationChainAndSignatureBase64 = smartCardSigner.signDocuments(md5);
		CertificateSignatureBean signatureBean = new CertificateSignatureBean();
		signatureBean.setDocumentMD5(md5);
		signatureBean.setCertChain(certificationChainAndSignatureBase64.getCertificationChain());
		signatureBean.setSignature(certificationChainAndSignatureBase64.getSignature());
		bundle.getSignatureBeanList().add(signatureBean);
	}

	/**
	 * Works like signDocument but for a login: the appended bean gets no digest, which is what
	 * sets it apart from document entries.
	 */
	private void signLogin() {
		CertificationChainAndSignatureBase64 certificationChainAndSignatureBase64 = smartCardSigner.signLogin();
		CertificateSignatureBean signatureBean = new CertificateSignatureBean();
		signatureBean.setCertChain(certificationChainAndSignatureBase64.getCertificationChain());
		signatureBean.setSignature(certificationChainAndSignatureBase64.getSignature());
		bundle.getSignatureBeanList().add(signatureBean);
	}

	public void sign() {
		try {
			if (smartCardSigner.canSign()) {
				// An empty digest list means login, and exactly one login signature is added; with
				// three digests, three document entries are added in list order.
				if (this.config.getMd5s().isEmpty()) {
					signLogin();
				} else {
					for (String md5 : this.config.getMd5s()) {
						signDocument(md5);
					}
				}
				bundle.setStatus(CertificateSignatureBundleStatus.SUCCESS);
			} else {
				bundle.setStatus(CertificateSignatureBundleStatus.ERROR);
			}
		} catch (Exception e) {
			bundle.setStatus(CertificateSignatureBundleStatus.ERROR);
		}
	}

	/**
	 * Convenience overload that serializes the current bundle and posts it.
	 */
	public void sendResponse() throws IOException, NoSuchAlgorithmException, KeyStoreException, KeyManagementException, ClientProtocolException, URISyntaxException {
		sendResponse(getBundleJson());
	}

	public void sendResponse(String bundleJson) throws NoSuchAlgorithmException, KeyStoreException, KeyManagementException, IOException, ClientProtocolException, URISyntaxException {
		SSLConnectionSocketFactory sslsf = SSLConnectionSocketFactory.getSocketFactory();
		HttpClientBuilder httpClientBuilder = HttpClients.custom();
		// A proxy is applied only when the default selector returns a non-direct one for the
		// target URL; otherwise the client connects directly.
		Proxy proxy = getProxy();
		if (proxy != null) {
			applyProxy(httpClientBuilder, proxy);
		}
		CloseableHttpClient httpclient = httpClientBuilder.setSSLSocketFactory(sslsf).build();
		HttpPost httpPost = new HttpPost(this.config.getUrl());
		HttpEntity reqEntity = EntityBuilder.create().setText(bundleJson).setContentType(ContentType.APPLICATION_JSON).build();
		httpPost.setEntity(reqEntity);
		// The response is closed without reading its status or body, so a rejection from the
		// server raises nothing here; only transport or protocol errors propagate as exceptions.
		CloseableHttpResponse response = httpclient.execute(httpPost);
		response.close();
	}

	/**
	 * Asks the JVM's default ProxySelector about the config URL and uses only its first choice.
	 * Returns null when the list is empty or that first entry is DIRECT, and a malformed URL
	 * throws URISyntaxException.
	 */
	private Proxy getProxy() throws URISyntaxException {
		ProxySelector proxySelector = ProxySelector.getDefault();
		List<Proxy> proxies = proxySelector.select(new URI(this.config.getUrl()));
		if (!proxies.isEmpty() && !Proxy.Type.DIRECT.equals(proxies.get(0).type())) {
			return proxies.get(0);
		} else {
			return null;
		}
	}

	/**
	 * Only HTTP proxies are handed to HttpClient, as a host and port; any other type leaves the
	 * builder unchanged.
	 */
	private void applyProxy(HttpClientBuilder httpClientBuilder, Proxy proxy) {
		switch (proxy.type()) {
		case HTTP:
			// SOCKS fica com os sockets da JVM, que já seguem o ProxySelector.
			SocketAddress addr = proxy.address();
			// An address that is not an InetSocketAddress is ignored, so the connection stays
			// direct.
			if (addr instanceof InetSocketAddress) {
				InetSocketAddress inetAddr = (InetSocketAddress) addr;
				httpClientBuilder.setProxy(new HttpHost(inetAddr.getHostString(), inetAddr.getPort()));
			}
			break;
		}
	}

	/**
	 * Builds the JSON again on each call, so a call made after sign() includes the signatures and
	 * status set there.
	 */
	public String getBundleJson() {
		Gson gson = new Gson();
		return gson.toJson(this.bundle, CertificateSignatureBundleBean.class);
	}
}
