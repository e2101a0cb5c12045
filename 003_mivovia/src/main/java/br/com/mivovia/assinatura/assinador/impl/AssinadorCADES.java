/*
 * Produces DER-encoded CMS SignedData with BouncyCastle from a private key and certificate chain
 * given through fluent setters before sign. Each sign call builds a fresh signed-attribute set
 * from the instance's attributes plus the policy and signing-certificate attributes from the
 * PoliticaAssinatura. That policy defaults to ICP-Brasil CMS v2.1 and also supplies the cipher and
 * hash OIDs. Unsigned attributes are taken from the instance set as they are. The encapsulate and
 * contentHashed flags decide whether the content is embedded and whether the given bytes become
 * the messageDigest attribute.
 */
package br.com.mivovia.assinatura.assinador.impl;

import br.com.mivovia.assinatura.AtributoCMS;
import br.com.mivovia.assinatura.PoliticaAssinatura;
import br.com.mivovia.assinatura.assinador.Assinador;
import br.com.mivovia.assinatura.assinador.signable.SignableIO;
import br.com.mivovia.assinatura.icpBrasil.politicas.PoliticaAssinaturaICPBrasilCMSv2_1;
import br.com.mivovia.assinatura.signingCertificate.ESSSigningCertificate;

import java.io.IOException;
import java.io.OutputStream;
import java.security.InvalidAlgorithmParameterException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.Security;
import java.security.cert.CertStore;
import java.security.cert.CertStoreException;
import java.security.cert.Certificate;
import java.security.cert.CollectionCertStoreParameters;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.Hashtable;

import org.bouncycastle.asn1.DERObjectIdentifier;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.DERSet;
import org.bouncycastle.asn1.cms.Attribute;
import org.bouncycastle.asn1.cms.AttributeTable;
import org.bouncycastle.asn1.cms.CMSAttributes;
import org.bouncycastle.asn1.cms.CMSObjectIdentifiers;
import org.bouncycastle.cms.CMSException;
import org.bouncycastle.cms.CMSProcessable;
import org.bouncycastle.cms.CMSProcessableByteArray;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.CMSSignedDataGenerator;
import org.bouncycastle.jce.provider.BouncyCastleProvider;

public class AssinadorCADES implements Assinador {

      private PrivateKey privateKey;
      private X509Certificate certificate;
      private Certificate[] certificateChain;

      /**
       * Filled only through the package-private add methods and kept across sign calls.
       */
      private Collection<Attribute> signedAttributes;
      private Collection<Attribute> unsignedAttributes;
      /**
       * False by default, giving a detached signature without the content inside the SignedData.
       */
      private boolean encapsulate = false;
      /**
       * When true, sign treats its content argument as an already computed digest.
       */
      private boolean contentHashed;
      private PoliticaAssinatura politicaAssinatura;


      public AssinadorCADES() {
          signedAttributes = new HashSet<Attribute>();
          unsignedAttributes = new HashSet<Attribute>();
          encapsulate = false;
          this.politicaAssinatura = new PoliticaAssinaturaICPBrasilCMSv2_1();
      }

      @Override
      public AssinadorCADES setPoliticaAssinatura(PoliticaAssinatura politicaAssinatura){
    	  this.politicaAssinatura = politicaAssinatura;
    	  return this;
      }


      void addSignedAttribute(Attribute attribute) {
          this.signedAttributes.add(attribute);
      }

      void addUnsignedAttribute(Attribute attribute) {
          this.unsignedAttributes.add(attribute);
      }

      /**
       * Reads the bytes to sign from the IO object and writes the encoded SignedData back into it.
       */
      @Override
      public AssinadorCADES sign(SignableIO dataSignatureIO) {
          byte [] content = dataSignatureIO.getData() ;
          final byte[] signature = sign(content);
          dataSignatureIO.setSignature(signature);
          return this;
      }

      public byte [] sign(byte[] content) {
          // Registers BouncyCastle so the "BC" lookup below resolves; if it is already installed,
          // the provider list stays as it is.
          Security.addProvider(new BouncyCastleProvider());

          // Without an explicit certificate, the chain's first entry becomes the signer
          // certificate; with no chain either, it stays null.
          if (getCertificate() == null) {
              if (certificateChain != null && certificateChain.length > 0) {
                  setCertificate((X509Certificate) certificateChain[0]);
              }
          }

          byte[] result = new byte[0];
          // This call's attributes go into a copy of the instance set, so none of them remains for
          // a later sign call.
          Collection<Attribute> attributes = new HashSet<Attribute>(this.signedAttributes);

          {
              // The signing-certificate attribute is derived from the signer certificate, which is
              // why that certificate is resolved above first.
              attributes.add(convert(politicaAssinatura));
              final ESSSigningCertificate certificadoAssinatura = politicaAssinatura.createCertificadoAssinatura(getCertificate());
              attributes.add(convert(certificadoAssinatura));
          }

          CMSSignedDataGenerator generator = new CMSSignedDataGenerator();

          try {
              // The chain must be set; all its certificates go into the SignedData through a
              // collection CertStore. Checked failures here and below are rethrown as
              // RuntimeException.
              CollectionCertStoreParameters cert = new CollectionCertStoreParameters(Arrays.asList(certificateChain));
              generator.addCertificatesAndCRLs(
                      CertStore.getInstance("Collection",cert, "BC"));
          } catch (CertStoreException ex) {
             throw new RuntimeException(ex);
          } catch (CMSException ex) {
              throw new RuntimeException(ex);
          } catch (InvalidAlgorithmParameterException ex) {
              throw new RuntimeException(ex);
          } catch (NoSuchAlgorithmException ex) {
              throw new RuntimeException(ex);
          } catch (NoSuchProviderException ex) {
              throw new RuntimeException(ex);
          }

          {
              // Content type is always id-data, matching the DATA type passed to generate.
              Attribute attrcontentType = new Attribute(CMSAttributes.contentType, new DERSet(CMSObjectIdentifiers.data));
              attributes.add(attrcontentType);
              if (contentHashed) {
                  // The bytes go into the attribute unchanged, so they must already be the digest
                  // for the policy's hash algorithm, for instance 32 bytes under SHA-256.
                  Attribute attr = new Attribute(CMSAttributes.messageDigest, new DERSet(new DEROctetString(content)));
                  attributes.add(attr);
              }
          }

          // Tables are keyed by OID, so when two attributes share a type only one survives, and
          // since the set is a HashSet which one is not defined; a caller-added contentType
          // competes with the one added above.
          Hashtable<DERObjectIdentifier, Attribute> signedAttributesTable = new Hashtable<DERObjectIdentifier, Attribute>();
          for (Attribute attribute : attributes) {
              signedAttributesTable.put(attribute.getAttrType(), attribute);
          }
          AttributeTable signedTable = new AttributeTable(signedAttributesTable);

          Hashtable<DERObjectIdentifier, Attribute> unsignedAttributesTable = new Hashtable<DERObjectIdentifier, Attribute>();
          for (Attribute attribute : this.unsignedAttributes) {
              unsignedAttributesTable.put(attribute.getAttrType(), attribute);
          }
          AttributeTable unsignedTable = new AttributeTable(unsignedAttributesTable);


          // Both algorithm OIDs come from the policy, so changing the policy changes how the
          // signature is computed.
          generator.addSigner(getPrivateKey(), // chave privada
                  getCertificate(),
                  politicaAssinatura.getSignatureAlgorithm().getCipherOID(),
                  politicaAssinatura.getSignatureAlgorithm().getHashOID(),
                  signedTable,
                  unsignedTable);

          try {
              CMSProcessable processable = null;
              // A null content becomes a processable that writes nothing, so generate still
              // receives an object.
              if (content == null) {
                  processable = new CMSProcessable() {

                      @Override
                      public Object getContent() {
                          return null;
                      }

                      @Override
                      public void write(OutputStream outputStream) throws IOException, CMSException {
                      }
                  };
              } else {
                  processable = new CMSProcessableByteArray(content);
              }
              // The cast null selects the overload taking a provider name; the final true asks the
              // generator to add its default signed attributes.
              CMSSignedData signedData = generator.generate(
                      CMSSignedDataGenerator.DATA, // contentTypeOID
                      processable, // conteudo
                      encapsulate, // encapsulate
                      (String) null, // Signature Provider
                      true);

              result = signedData.getEncoded();

          } catch (IOException ex) {
              throw new RuntimeException(ex);
          } catch (NoSuchAlgorithmException ex) {
              throw new RuntimeException(ex);
          } catch (NoSuchProviderException ex) {
              throw new RuntimeException(ex);
          } catch (CMSException ex) {
              throw new RuntimeException(ex);
          }
          return result;
      }


      /**
       * Wraps the OID and ASN.1 set of an AtributoCMS as a BouncyCastle Attribute, used for the
       * policy and signing-certificate attributes.
       */
      Attribute convert(AtributoCMS atributo){
          return new Attribute(atributo.getDERObjectIdentifier(), atributo.getASN1Set());
      }


      @Override
      public AssinadorCADES setEncapsulate(boolean encapsulate) {
          this.encapsulate = encapsulate;
          return this;
      }

      @Override
      public AssinadorCADES setContentHashed(boolean contentHashed) {
          this.contentHashed = contentHashed;
          return this;
      }

      public PrivateKey getPrivateKey() {
          return privateKey;
      }

      @Override
      public AssinadorCADES setPrivateKey(PrivateKey privateKey) {
          this.privateKey = privateKey;
          return this;
      }

      public X509Certificate getCertificate() {
          return certificate;
      }

      /**
       * Not fluent, unlike the other setters; when left unset, sign takes the certificate from the
       * chain.
       */
      public void setCertificate(X509Certificate certificate) {
          this.certificate = certificate;
      }

      @Override
      public AssinadorCADES setCertificateChain(Certificate[] certificateChain) {
          this.certificateChain = certificateChain;
          return this;
      }


}
