package br.com.mivovia.certificado.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * O pedido de assinatura recebido na linha de comando.
 */
public class CertificateSignatureConfigBean {
	private String token;
	private String url;
	private List<String> md5s = new ArrayList<String>();

	public String getToken() {
		return token;
	}

	public String getUrl() {
		return url;
	}

	public List<String> getMd5s() {
		return md5s;
	}
}
