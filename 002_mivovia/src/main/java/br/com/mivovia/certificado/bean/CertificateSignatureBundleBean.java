/*
 * Groups a request token, a status and a list of signature entries; the list starts empty, and
 * callers add entries through the getter, which hands out the field itself.
 */
package br.com.mivovia.certificado.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * A resposta enviada à url do pedido.
 */
public class CertificateSignatureBundleBean {
	private String token;
	private CertificateSignatureBundleStatus status;
	private List<CertificateSignatureBean> signatureBeanList = new ArrayList<CertificateSignatureBean>();

	public void setToken(String token) {
		this.token = token;
	}

	public void setStatus(CertificateSignatureBundleStatus status) {
		this.status = status;
	}

	public List<CertificateSignatureBean> getSignatureBeanList() {
		return signatureBeanList;
	}
}
