package br.com.mivovia.engine.certificate;

import java.security.GeneralSecurityException;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.cert.CertPath;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateExpiredException;
import java.security.cert.CertificateFactory;
import java.security.cert.CertificateNotYetValidException;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

public class CertificadoService {

	private static final long serialVersionUID =  1L;
	
	// Nome padrão para certificados X509 (v.3)
	private static final String X509_CERTIFICATE_TYPE = "X.509";
	
	// Codificação padrão para cadeias de certificação 
	// é a codificação "PkiPath", implementada em sub-classes de CertPath
	private static final String CERTIFICATION_CHAIN_ENCODING = "PkiPath"; 
	
	// Algoritmo para gerar assinatura digital de documentos.
	// o padrão para assinatura digital é SHA1withRSA
	private static final String DIGITAL_SIGNATURE_ALGORITHM_NAME ="SHA1withRSA";

        private static Date dataAtual = null;
	/**
	 * Assina o documento contido no array de bytes recebido usando a chave privada e retorna a cadeia de certificados e a assinatura.
	 * 
	 * @param aDocumentToSign Array de bytes que representa o documento a ser assinado.
	 * @param privateKeyAndCertChain Chave privada e cadeia de certificação que a valida.
	 * 								O primeiro certificado (posição 0) deve ser o certificado do assinador do documento, ou seja, o certificado que corresponde a chave privada. 
	 * @return Retorna um objeto do tipo {@link CertificationChainAndSignatureBase64} que contem a cadeia de certificação codificada em Base64 e a assinatura também codificada em Base64
	 * @throws DocumentSignException em caso de erros relacionados à assinatura do documento.
	 */
	public static CertificationChainAndSignatureBase64 signDocument(byte[] aDocumentToSign, PrivateKeyAndCertChain privateKeyAndCertChain) 
			throws DocumentSignException, CertificadoException {
		try {
		   validaCertificado(privateKeyAndCertChain.getCertificationChain());
		} catch (DocumentSignException e) {
		   throw new DocumentSignException("Certificado inválido: " + e.getMessage(), e);
		}
		PrivateKey privateKey  = privateKeyAndCertChain.getPrivateKey();

		if (privateKey == null) {
			String errorMessage = "Não foi encontrada uma chave privada no smart card.";
			throw new DocumentSignException(errorMessage);
		}
		
		Certificate[] certChain = privateKeyAndCertChain.getCertificationChain();
		
		if (certChain == null) {
			String errorMessage = "Não foi encontrado o certificado no smart card.";
			throw new DocumentSignException (errorMessage);
			
		}

		String certChainBase64 = null;
		String signatureBase64 = null;
		byte[] digitalSignature = null;		
		
		try {
			// Codifica em Base64 a cadeia de certificação
			certChainBase64 = encodeX509CertChainToBase64(certChain);
		} catch (CertificateException cee) {
			String errorMessage = "Certificado inválido no smart card.";
			throw new DocumentSignException (errorMessage);
			
		}
		
		try {
			// Assina o documento com a chave privada contida no smart card
			// digitalSignature é um array de bytes contendo a assinatura digital 
			// para o array de bytes aDocument 
			digitalSignature = signDocument(aDocumentToSign, privateKey);

			// Codifica em Base64 o array de bytes digitalSignature
			signatureBase64  = Base64.encodeBytes(digitalSignature);
		  
		} catch (GeneralSecurityException gsex) {
			String errorMessage = "Erro ao assinar documento.\nDetalhes: " + gsex.getMessage();
			throw new DocumentSignException(errorMessage, gsex);
		}
		
		// Verifica a assinatura do documento
		// com base no array de bytes digitalSignature gerado anteriormente
		// e no primeiro certificado da cadeia
		try {
			boolean valid = DigitalSignatureUtils.verifyDocumentSignature(aDocumentToSign, (X509Certificate)certChain[0], digitalSignature);
			if (!valid) {
				throw new DocumentSignException("Erro ao validar a assinatura do documento.");
			}
		} catch (GeneralSecurityException e) {
			throw new DocumentSignException("Erro ao validar a assinatura do documento: " + KeyStoreAction.getCausaErro(e), e);
		}
				
		return new CertificationChainAndSignatureBase64(certChainBase64, signatureBase64);
	}
	
	/**
	 * Codifica os certificados do array em Base64. 
	 * 
	 * @param aCertificationChain Array contendo a lista de certificados em um cadeia de certificação. 
	 *                            Normalmente a cadeia de certificação de uma chave privada.
	 * @return A cadeia de certificados codificada em Base64.
	 * @throws CertificateException Caso ocorra algum problema com os certificados.
	 */
	public static String encodeX509CertChainToBase64(Certificate[] aCertificationChain) throws CertificateException {
		// Cria uma lista com o array de certificados.
		List<Certificate> certList = Arrays.asList(aCertificationChain);

		// Obtém uma instância de CertificateFactory para a manipulação de certificados X.509 (v.3) .
		CertificateFactory certFactory = CertificateFactory.getInstance(X509_CERTIFICATE_TYPE);

		// Cria a cadeia de certificação a partir do array de certificados
		CertPath certPath = certFactory.generateCertPath(certList);

		// Obtém os bytes obtidos a través da codificação PkiPath
		byte[] certPathEncoded = certPath.getEncoded(CERTIFICATION_CHAIN_ENCODING);
		
		return Base64.encodeBytes(certPathEncoded);
	}
	
	/**
	 * Assina o documento. 
	 * 
	 * @param aDocument Array de bytes que corresponde ao documento binário que será assinado.
	 * @param aPrivateKey Chave privada usada para assinar o documento.
	 * @return Um array de bytes que corresponde à assinatura digital do documento. 
	 */
	private static byte[] signDocument(byte[] aDocument, PrivateKey aPrivateKey) throws GeneralSecurityException {
		// Obtém uma instância de Signature baseado no algoritmo SHA1withRSA
		Signature signatureAlgorithm = Signature.getInstance(DIGITAL_SIGNATURE_ALGORITHM_NAME);

		// Inicializa o objeto para assinatura e fornece a chave privada
		signatureAlgorithm.initSign(aPrivateKey);
			
		// Atualiza / atribui o documento (em forma de bytes) que será assinado
		signatureAlgorithm.update(aDocument);
			
		// Assina o documento
		return signatureAlgorithm.sign();
	}
	
    private static void validaCertificado(Certificate[] mCertificationChain) throws DocumentSignException{
        X509Certificate c = (X509Certificate) mCertificationChain[0];
        try {
            if(dataAtual!=null){
                c.checkValidity(dataAtual);
            }
        } catch (CertificateExpiredException ex) {
            throw new DocumentSignException("A validade deste certificado expirou.", ex);
        } catch (CertificateNotYetValidException ex) {
            throw new DocumentSignException("Este certificado ainda n\u00e1o est\u00e1 valido.", ex);
        }
    }
	
}
