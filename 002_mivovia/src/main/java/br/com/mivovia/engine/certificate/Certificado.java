package br.com.mivovia.engine.certificate;

import java.security.PrivateKey;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

/**
 * Um certificado do token com a sua chave privada; o nome do titular é o que a lista de escolha
 * mostra.
 */
public class Certificado {

	private final Certificate[] certChain;
	private final PrivateKey privateKey;

	/**
	 * @throws CertificadoException quando o certificado não está dentro da sua validade hoje
	 */
	public Certificado(Certificate[] certChain, PrivateKey privateKey) throws CertificadoException {
		try {
			((X509Certificate) certChain[0]).checkValidity();
		} catch (CertificateException e) {
			throw new CertificadoException("Certificado fora da validade: " + e.getMessage(), e);
		}
		this.certChain = certChain;
		this.privateKey = privateKey;
	}

	public PrivateKey getPrivateKey() {
		return privateKey;
	}

	public Certificate[] getCertChain() {
		return certChain;
	}

	@Override
	public String toString() {
		return ((X509Certificate) certChain[0]).getSubjectX500Principal().getName();
	}
}
