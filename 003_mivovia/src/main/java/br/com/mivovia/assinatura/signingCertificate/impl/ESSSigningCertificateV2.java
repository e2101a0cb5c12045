/*
 * Builds the ASN.1 value of a signing-certificate attribute for one X.509 certificate. It hashes
 * the certificate's DER encoding with SHA-256 and pairs the hash with the issuer name and serial
 * number in an ESSCertIDv2. It then wraps that in a sequence inside a set. getASN1Set takes both
 * the hash and the declared algorithm identifier from getAlgorithm, so the two always agree.
 * getDERObjectIdentifier supplies the fixed attribute type that goes with the set.
 */
package br.com.mivovia.assinatura.signingCertificate.impl;

import br.com.mivovia.assinatura.crypto.algorithms.DigestAlgorithm;
import br.com.mivovia.assinatura.crypto.algorithms.DigestAlgorithmsEnum;
import br.com.mivovia.assinatura.signingCertificate.ESSSigningCertificate;

import java.security.cert.CertificateEncodingException;
import java.security.cert.X509Certificate;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1Set;
import org.bouncycastle.asn1.DERInteger;
import org.bouncycastle.asn1.DERObjectIdentifier;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.DERSet;
import org.bouncycastle.asn1.ess.ESSCertIDv2;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.asn1.x509.GeneralName;
import org.bouncycastle.asn1.x509.GeneralNames;
import org.bouncycastle.asn1.x509.IssuerSerial;
import org.bouncycastle.asn1.x509.X509Name;
import org.bouncycastle.jce.PrincipalUtil;

/**
 * Um elemento SigningCertificate que pode receber o Digest SHA256
 */
public class ESSSigningCertificateV2 implements ESSSigningCertificate {

    /**
     * Attribute type identifier, turned into an object identifier on each call to
     * getDERObjectIdentifier.
     */
    private static final String OID = "1.2.840.113549.1.9.16.2.47";
    /**
     * Changing this digest changes both the computed hash and the OID written into the
     * AlgorithmIdentifier, since both are read through getAlgorithm.
     */
    private static final DigestAlgorithm ALGORITHM = DigestAlgorithmsEnum.SHA256;
    /**
     * Set once by the constructor and not checked; a null certificate makes getASN1Set fail with a
     * NullPointerException at getEncoded.
     */
    private X509Certificate certificate;

    public ESSSigningCertificateV2(X509Certificate certificate) {
        this.certificate = certificate;
    }
    
    

    @Override
    public ASN1Set getASN1Set() {
        
        byte[] certHash;
        X509Name dirName;
        try {
            // The hash covers the whole DER encoding of the certificate, so any change to its
            // bytes yields a different certificate ID.
            certHash = getAlgorithm().digest(certificate.getEncoded());
            // The issuer as the certificate encodes it, paired with the serial number to identify
            // the certificate.
            dirName = PrincipalUtil.getIssuerX509Principal(certificate);
        } catch (CertificateEncodingException ex) {
            // Rethrown unchecked, so getASN1Set declares no checked exception.
            throw new RuntimeException(ex);
        }
        
            GeneralName name = new GeneralName(
                    dirName);
            GeneralNames issuer = new GeneralNames(name);
            // Serial as a DER INTEGER; with the issuer name it identifies the certificate apart
            // from the hash.
            DERInteger serial = new DERInteger (certificate.getSerialNumber());
            IssuerSerial issuerSerial = new IssuerSerial(issuer, serial);
        String algorithmHashOID = getAlgorithm().getHashAlgorithmOID();
        // Built from the OID string alone, with no algorithm parameters.
        AlgorithmIdentifier algorithmId = new AlgorithmIdentifier(algorithmHashOID);
        ESSCertIDv2 essCertIDv2 = new ESSCertIDv2(algorithmId, certHash, issuerSerial);
        
        // One set holding one sequence: the certificate ID wrapped in a sequence, and no policies.
        return new DERSet(new DERSequence(new ASN1Encodable[]{
                new DERSequence(essCertIDv2)}));
    }

    @Override
    public DigestAlgorithm getAlgorithm() {
        return ALGORITHM;
    }
    
    @Override
    public DERObjectIdentifier getDERObjectIdentifier(){
        // A new identifier object is created on every call.
        return new DERObjectIdentifier(OID);
    }

}
