/*
 * Builds the signature policy identifier attribute for CMS/PKCS7 signatures and checks a detached
 * PKCS7 signature against this policy. getASN1Set and getAttribute assemble the identifier from a
 * fixed policy OID, the stored hash bytes labelled with the hash OID of getSignatureAlgorithm, and
 * one qualifier from SIGNATURE_POLICY_QUALIFIER_URL. validate parses the package with the caller's
 * content and then checks, for the first signer only, the contentType, the digest algorithm and
 * messageDigest, the signature itself, the signingTime window and the presence of a
 * signingCertificate attribute. Every failed check throws an unchecked exception, so a normal
 * return means all checks passed.
 */
package br.com.mivovia.assinatura.icpBrasil.politicas;

import br.com.mivovia.assinatura.crypto.algorithms.SignatureAlgorithmsEnum;
import br.com.mivovia.assinatura.icpBrasil.PoliticaAssinaturaICPBrasil;
import br.com.mivovia.assinatura.signingCertificate.ESSSigningCertificate;
import br.com.mivovia.assinatura.signingCertificate.impl.ESSSigningCertificateV2;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PublicKey;
import java.security.Security;
import java.security.cert.CertStore;
import java.security.cert.CertStoreException;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Objects;

import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.ASN1Set;
import org.bouncycastle.asn1.DERObjectIdentifier;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.DERSet;
import org.bouncycastle.asn1.DERUTCTime;
import org.bouncycastle.asn1.cms.Attribute;
import org.bouncycastle.asn1.cms.AttributeTable;
import org.bouncycastle.asn1.cms.CMSAttributes;
import org.bouncycastle.asn1.cms.ContentInfo;
import org.bouncycastle.asn1.esf.OtherHashAlgAndValue;
import org.bouncycastle.asn1.esf.SigPolicyQualifierInfo;
import org.bouncycastle.asn1.esf.SigPolicyQualifiers;
import org.bouncycastle.asn1.esf.SignaturePolicyId;
import org.bouncycastle.asn1.esf.SignaturePolicyIdentifier;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.cms.CMSException;
import org.bouncycastle.cms.CMSProcessable;
import org.bouncycastle.cms.CMSProcessableByteArray;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.SignerInformation;
import org.bouncycastle.cms.SignerInformationStore;
import org.bouncycastle.jce.provider.BouncyCastleProvider;

/**
 * Esta classe implementa a Pol&iacute;tica de Assinaturas para a ICP-Brasil na
 * vers&atilde;o 2.1.
 */
public class PoliticaAssinaturaICPBrasilCMSv2_1 implements PoliticaAssinaturaICPBrasil {
	/**
	 * Raw bytes placed as the policy hash value in the identifier built by getASN1Set, labelled
	 * with the hash algorithm of getSignatureAlgorithm.
	 */
	private static final byte[] SIGNATURE_POLICY_ID_HASH = { -17, -65, -67, 87, -55, -118, 67, 19, -17, -65, -67, 19,
			-17, -65, -67, -17, -65, -67, 101, 67, -45, -128, 36, 88, -17, -65, -67, 124, -17, -65, -67, 22, -17, -65,
			-67, 50, -17, -65, -67, -17, -65, -67, 77, -17, -65, -67, 38, 37, 18, -17, -65, -67, -17, -65, -67 };
	
	/**
	 * Nests SignaturePolicyIdentifier around SignaturePolicyId (OID, hash algorithm and value,
	 * qualifiers) and wraps it in a one-element DER set, the value form a CMS Attribute takes. A
	 * new structure is built on each call.
	 */
	@Override
	public ASN1Set getASN1Set() {
		DERObjectIdentifier sigPolicyId = new DERObjectIdentifier("2.16.76.1.7.1.1.2.1");
		// The identifier carries only the hash OID of getSignatureAlgorithm while the bytes are
		// fixed, so the two have to be changed together.
		OtherHashAlgAndValue otherHashAlg = new OtherHashAlgAndValue(new AlgorithmIdentifier(getSignatureAlgorithm().getHashOID()), new DEROctetString(SIGNATURE_POLICY_ID_HASH));
		List<SigPolicyQualifierInfo> sigPolicyQualifierInfos = new ArrayList<>();
		sigPolicyQualifierInfos.add(SIGNATURE_POLICY_QUALIFIER_URL.getSigPolicyQualifierInfo());
		// The qualifier list holds exactly one entry here, so the array has length one.
		SigPolicyQualifiers sigPolicyQualifiers = new SigPolicyQualifiers(sigPolicyQualifierInfos.toArray(new SigPolicyQualifierInfo[sigPolicyQualifierInfos.size()]));
		SignaturePolicyId signaturePolicyId = new SignaturePolicyId(sigPolicyId, otherHashAlg, sigPolicyQualifiers);
		SignaturePolicyIdentifier signaturePolicyIdentifier = new SignaturePolicyIdentifier(signaturePolicyId);
		return new DERSet(signaturePolicyIdentifier);
	}
	

	/**
	 * Pairs getDERObjectIdentifier as the attribute type with the set from getASN1Set, giving a
	 * ready-made CMS Attribute.
	 */
	public Attribute getAttribute() {
		return new Attribute(getDERObjectIdentifier(), getASN1Set());
	}


	/**
	 * Attribute type OID under which getAttribute publishes the policy set; a new object is
	 * returned on each call.
	 */
	@Override
	public DERObjectIdentifier getDERObjectIdentifier () {
		return new DERObjectIdentifier("1.2.840.113549.1.9.16.2.15");
	}


	/**
	 * Wraps the signer certificate in the V2 form of the ESS signing-certificate structure.
	 */
	@Override
	public ESSSigningCertificate createCertificadoAssinatura(X509Certificate certificate) {
		return new ESSSigningCertificateV2(certificate);
	}


	/**
	 * The same algorithm supplies the hash OID in getASN1Set and the digest algorithm that
	 * validate requires and recomputes.
	 */
	@Override
	public SignatureAlgorithmsEnum getSignatureAlgorithm() {
		return SignatureAlgorithmsEnum.SHA256_WITH_RSA;
	}


	/**
	 * Preconditions: content must be non-null (an empty array passes) and contentSigned non-empty,
	 * both checked before parsing. Checked exceptions from BouncyCastle are rethrown as
	 * RuntimeException, and missing attributes surface as NullPointerException carrying the
	 * messages passed to Objects.requireNonNull.
	 */
	@Override
	public void validate(byte[] content, byte[] contentSigned) {
		if(content == null) {
			throw new RuntimeException("Conte\u00fado nulo");
		}
		if(contentSigned == null || contentSigned.length == 0) {
			throw new RuntimeException("Bytes inv\u00e1lidos para um pacote PKCS7");
		}
		X509Certificate certificate = null;
		PublicKey publicKey = null;
		CMSSignedData signedData = null;
		try {
			// Passing the content separately treats the package as a detached signature over these
			// bytes; malformed bytes raise CMSException, reported with the same message as empty
			// input.
			signedData = new CMSSignedData(new CMSProcessableByteArray(Objects.requireNonNull(content)), contentSigned);
		} catch (CMSException exception) {
			throw new RuntimeException("Bytes inv\u00e1lidos para um pacote PKCS7",exception);
		}
		
		SignerInformationStore signerInformationStore = signedData.getSignerInfos();
		// Only the first signer is validated; an empty signer store makes next() throw
		// NoSuchElementException.
		SignerInformation signerInformation = (SignerInformation)signerInformationStore.getSigners().iterator().next();
		
		//obtém o certificado que assinou o pacote PKCS7
		try {
			// Registers BouncyCastle so the "BC" name used below resolves; Security.addProvider
			// returns -1 and changes nothing when that name is already installed, so repeated
			// calls do not stack copies.
			Security.addProvider(new BouncyCastleProvider());
			CertStore certs = signedData.getCertificatesAndCRLs("Collection","BC");
			
			// Selects certificates embedded in the package that match the signer identifier; when
			// none match, certificate and publicKey stay null.
			Collection<? extends Certificate> collCertificados = certs.getCertificates(signerInformation.getSID());
			if(!collCertificados.isEmpty()) {
				certificate = (X509Certificate)collCertificados.iterator().next();
				
				// Obtém a chave pública do certificado
				publicKey = certificate.getPublicKey();
			}
		} catch (NoSuchAlgorithmException exception) {
			throw new RuntimeException(exception);
		} catch (NoSuchProviderException exception) {
			throw new RuntimeException(exception);
		} catch (CMSException exception) {
			throw new RuntimeException(exception);
		} catch (CertStoreException exception) {
			throw new RuntimeException(exception);
		}
		
		
		// obtém atributos assinados
		AttributeTable signedAttributesTable = signerInformation.getSignedAttributes();
		
		//valida o content-type
		Attribute attributeContentType = Objects.requireNonNull(signedAttributesTable.get(CMSAttributes.contentType),"Pacote PKCS7 n\u00e3o possui atributo CMS contentType");
		// Only the first contentType value is checked, and it must equal the data content type OID
		// held in ContentInfo.data.
		if(!attributeContentType.getAttrValues().getObjectAt(0).equals(ContentInfo.data)) {
			throw new RuntimeException("atributo CMS contentType n\u00e3o \u00e9 do tipo data");
		}
		
		// valida o resumo e o message-digest
		byte[] hashContentSigned;
		try {
			// When the parsed data returns signed content, its bytes replace the caller's array
			// for hashing; a null result keeps the caller's bytes.
			CMSProcessable contentProcessable =  signedData.getSignedContent();
			if(contentProcessable != null) {
				content = (byte[])contentProcessable.getContent();
			}
		} catch (Exception e) {
			throw new RuntimeException(e);
		}		
		
		// messageDigest holds the digest the signer computed over the content; its first value is
		// decoded as an octet string.
		Attribute attributeMessageDigest = Objects.requireNonNull(signedAttributesTable.get(CMSAttributes.messageDigest),"Pacote PKCS7 n\u00e3o possui atributo CMS messageDigest");
		Object der = attributeMessageDigest.getAttrValues().getObjectAt(0).getDERObject();
		ASN1OctetString octeto = ASN1OctetString.getInstance(der);
		hashContentSigned = octeto.getOctets();
		
		//vamos conferir se estes dados são equivalentes ao hash gerado no pacote
		if(!Objects.equals(getSignatureAlgorithm().getDigestAlgorithm().getHashAlgorithmOID(), signerInformation.getDigestAlgorithmID().getObjectId().toString())) {
			throw new RuntimeException("Algoritmo de resumo inv\u00e1lido para esta pol\u00edtica");
		}

		// Before this, the signer's digest algorithm OID was compared as a string with the
		// policy's, so a package hashed with any other algorithm is refused before recomputing.
		// For a SHA-256 digest, both arrays must hold the same 32 bytes; MessageDigest.isEqual
		// returns false on any differing byte or length.
		byte[] hashContent = getSignatureAlgorithm().getDigestAlgorithm().digest(content);
		if(!MessageDigest.isEqual(hashContentSigned, hashContent)) {
			throw new RuntimeException("Valor do atributo CMS messageDigest difere do hash gerado pelo conte\u00fado");
		}
		
		//validar assinatura PKCS7
		try {
			// Verifies with the public key found above through the BC provider; a false result and
			// a CMSException both end as "Assinatura inválida".
			boolean verified = signerInformation.verify(publicKey,"BC");
			if(!verified) {
				throw new RuntimeException("Assinatura inv\u00e1lida");
			}
		} catch (NoSuchAlgorithmException e) {
			throw new RuntimeException(e);
		} catch (NoSuchProviderException e) {
			throw new RuntimeException(e);
		} catch (CMSException exception) {
			throw new RuntimeException("Assinatura inv\u00e1lida", exception);
		}
		
		Date dataSigner = null;
		//valida o SigningTime
		try {
			// Any failure in this block, such as an absent attribute, a value that is not a DERSet
			// holding a DERUTCTime, or a null date, is swallowed and leaves dataSigner null, which
			// the check after the block reports with one message.
			Attribute attributeSigningTime = signedAttributesTable.get(CMSAttributes.signingTime);
			ASN1Set valorDateSigner = attributeSigningTime.getAttrValues();
			DERSet derSet = (DERSet)valorDateSigner.getDERObject();
			DERUTCTime time = (DERUTCTime)derSet.getObjectAt(0);
			dataSigner = Objects.requireNonNull(time.getAdjustedDate(), "Existe atributo signingTime no pacote PKCS7, mas est\u00e1 com valor nulo");
		}catch(Throwable e) {}
		Objects.requireNonNull(dataSigner, "Pacote PKCS7 n\u00e3o possui atributo CMS signingTime v\u00e1lido");
		//valida a data de assinatura 
		Calendar calendar = GregorianCalendar.getInstance();
		// Calendar months are zero-based, so each month argument is one less than the month shown
		// in the error messages below.
		calendar.set(2012, 02, 06, 0, 0, 0);
		Date firstDate= calendar.getTime();
		
		// Reusing the calendar does not alter firstDate, because getTime already returned a
		// separate Date.
		calendar.set(2023, 05, 21, 23, 59, 59);

		Date lastDate = calendar.getTime();
		// Both bounds are inclusive: a signingTime equal to either limit passes, since only before
		// and after reject.
		if(dataSigner.before(firstDate)) {
			throw new RuntimeException("Atributo CMS signingTime inv\u00e1lido. N\u00e3o \u00e9 v\u00e1lido para datas anteriores a 03/06/2012");
		}
		if(dataSigner.after(lastDate)) {
			throw new RuntimeException("Atributo CMS signingTime inv\u00e1lido. N\u00e3o \u00e9 v\u00e1lido para datas posteriores a 06/21/2023");
		}
			
		//obtém o atributo signingCertificate para validar o certificado se for necessário
		Attribute signedSigningCertificate = signedAttributesTable.get(new DERObjectIdentifier("1.2.840.113549.1.9.16.2.47"));
		// Only the presence of this attribute is enforced; its values are fetched but not
		// inspected, and the method then returns normally.
		Objects.requireNonNull(signedSigningCertificate, "O Atributo signingCertificate n\u00e3o pode ser nulo.").getAttrValues();
			
	}


}
