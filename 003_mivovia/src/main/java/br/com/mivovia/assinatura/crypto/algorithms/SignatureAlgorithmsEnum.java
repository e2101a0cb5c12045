package br.com.mivovia.assinatura.crypto.algorithms;

/**
 * Um algoritmo de assinatura: a cifra e o resumo, pelos OIDs que o gerador CMS recebe.
 */
public enum SignatureAlgorithmsEnum {
	SHA256_WITH_RSA("1.2.840.113549.1.1.1", DigestAlgorithmsEnum.SHA256);

	private final String cipherOID;
	private final DigestAlgorithm digestAlgorithm;

	private SignatureAlgorithmsEnum(String cipherOID, DigestAlgorithm digestAlgorithm) {
		this.cipherOID = cipherOID;
		this.digestAlgorithm = digestAlgorithm;
	}

	public String getCipherOID() {
		return cipherOID;
	}

	public String getHashOID() {
		return digestAlgorithm.getHashAlgorithmOID();
	}

	public DigestAlgorithm getDigestAlgorithm() {
		return digestAlgorithm;
	}
}
