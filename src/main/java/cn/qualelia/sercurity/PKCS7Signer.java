/*
 * Wraps Bouncy Castle CMS for two uses, chosen by constructor. The signing constructor builds a
 * generator with an RSA signer over the first certificate and adds the whole chain; update()
 * collects content in memory, and getSignedData() signs it in one go. The parsing constructor
 * keeps the decoded SignedData. The content to check is then gathered with update() or, when
 * embedded, with updateWithContent(), and verify() checks each signer against its certificate
 * found in the data. Each mode's methods rely on fields that only its own constructor sets.
 */
package cn.qualelia.sercurity;

import java.io.ByteArrayOutputStream;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.Provider;
import java.security.SignatureException;
import java.security.cert.CRLException;
import java.security.cert.Certificate;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cert.jcajce.JcaCertStore;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cms.CMSException;
import org.bouncycastle.cms.CMSProcessableByteArray;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.CMSSignedDataGenerator;
import org.bouncycastle.cms.CMSSignerDigestMismatchException;
import org.bouncycastle.cms.SignerInformation;
import org.bouncycastle.cms.jcajce.JcaSignerInfoGeneratorBuilder;
import org.bouncycastle.cms.jcajce.JcaSimpleSignerInfoVerifierBuilder;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.operator.OperatorCreationException;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.operator.jcajce.JcaDigestCalculatorProviderBuilder;

/**
 * PKCS#7签名数据(CMS SignedData)：签名时用私钥和证书链对update送入的数据签名，getSignedData给出编码；
 * 解析时读出证书和签名者，isDetached为真时用update送入原文，否则用updateWithContent取内含原文，再verify。
 */
public class PKCS7Signer {
	/**
	 * Passed explicitly to every builder and converter, so that exact provider instance does the
	 * work.
	 */
	private static final Provider BC = new BouncyCastleProvider();

	/**
	 * Content builds up across update() and updateWithContent() calls and is never reset, so
	 * signing and verifying use every byte fed since construction.
	 */
	private final ByteArrayOutputStream content = new ByteArrayOutputStream();
	private CMSSignedDataGenerator generator = null;
	private boolean detached;
	private CMSSignedData signedData = null;

	/**
	 * 签名
	 * @param alg 摘要算法：MD2，MD5，SHA1
	 * @param isDetached 为真时签名数据不含原文
	 */
	public PKCS7Signer(PrivateKey key, Certificate[] chain, String alg, boolean isDetached)
			throws NoSuchAlgorithmException, InvalidKeyException, CertificateEncodingException {
		detached = isDetached;
		try {
			generator = new CMSSignedDataGenerator();
			// alg names only the digest: "SHA1" becomes "SHA1withRSA". The signer certificate is
			// chain[0], so the chain must start with the signer and hold X509 certificates.
			generator.addSignerInfoGenerator(new JcaSignerInfoGeneratorBuilder(
					new JcaDigestCalculatorProviderBuilder().setProvider(BC).build())
					.build(new JcaContentSignerBuilder(alg + "withRSA").setProvider(BC).build(key), (X509Certificate) chain[0]));
			generator.addCertificates(new JcaCertStore(Arrays.asList(chain)));
		} catch (OperatorCreationException e) {
			// A builder failure caused by a bad key is rethrown as that InvalidKeyException; any
			// other cause is reported as an unknown algorithm.
			if (e.getCause() instanceof InvalidKeyException) {
				throw (InvalidKeyException) e.getCause();
			}
			throw new NoSuchAlgorithmException(e.getMessage());
		} catch (CMSException e) {
			throw new CertificateEncodingException(e.getMessage());
		}
	}

	/**
	 * 解析签名数据
	 */
	public PKCS7Signer(byte[] data) throws CertificateException, CRLException, NoSuchProviderException, NoSuchAlgorithmException {
		try {
			signedData = new CMSSignedData(data);
		} catch (CMSException e) {
			throw new CertificateException("bad PKCS#7 data: " + e.getMessage());
		}
		// Detached means the encoding carried no content, so the data to check must come from
		// update().
		detached = signedData.getSignedContent() == null;
	}

	public void update(byte[] data, int offset, int len) {
		content.write(data, offset, len);
	}

	/**
	 * 以签名数据内含的原文作为待验证的数据
	 */
	public void updateWithContent() throws SignatureException {
		try {
			// Copies the embedded content into the buffer update() fills. With detached data
			// getSignedContent() is null, and the resulting exception becomes a
			// SignatureException.
			signedData.getSignedContent().write(content);
		} catch (Exception e) {
			throw new SignatureException("no content in the signed data: " + e);
		}
	}

	public boolean isDetached() {
		return detached;
	}

	/**
	 * 签名数据的DER编码
	 */
	public byte[] getSignedData() {
		try {
			// Each call signs the current buffer afresh; the second argument embeds the content
			// unless detached.
			return generator.generate(new CMSProcessableByteArray(content.toByteArray()), !detached).getEncoded();
		} catch (Exception e) {
			throw new IllegalStateException("PKCS#7 signing failed: " + e.getMessage(), e);
		}
	}

	public Certificate[] getCertificates() throws CertificateException {
		// A null selector matches every certificate in the data.
		Collection holders = signedData.getCertificates().getMatches(null);
		List certs = new ArrayList();
		for (Object holder : holders) {
			certs.add(toCertificate((X509CertificateHolder) holder));
		}
		return (Certificate[]) certs.toArray(new Certificate[certs.size()]);
	}

	/**
	 * 第一个签名者的证书，没有签名者或其证书时为null
	 */
	public Certificate getSignerCertificate() throws CertificateException {
		Collection signers = signedData.getSignerInfos().getSigners();
		// Only the first signer in the collection is considered.
		X509CertificateHolder holder = signers.isEmpty() ? null : signerHolder((SignerInformation) signers.iterator().next());
		return holder == null ? null : toCertificate(holder);
	}

	/**
	 * 用update送入的数据验证每个签名者的签名；数据不符或签名者证书缺失时为false
	 */
	public boolean verify() throws SignatureException, InvalidKeyException {
		try {
			// Rebuilds the signed data around the buffered content, so signatures are checked
			// against what was fed in. For embedded content the buffer must be filled too, or the
			// digests will not match.
			CMSSignedData data = new CMSSignedData(new CMSProcessableByteArray(content.toByteArray()), signedData.toASN1Structure());
			Collection signers = data.getSignerInfos().getSigners();
			for (Object o : signers) {
				SignerInformation signer = (SignerInformation) o;
				X509CertificateHolder holder = signerHolder(signer);
				if (holder == null || !signer.verify(new JcaSimpleSignerInfoVerifierBuilder().setProvider(BC).build(holder))) {
					return false;
				}
			}
			// Data with no signers gives false rather than passing with nothing checked.
			return !signers.isEmpty();
		} catch (CertificateException e) {
			throw new InvalidKeyException(e.getMessage());
		} catch (OperatorCreationException e) {
			throw new InvalidKeyException(e.getMessage());
		} catch (CMSSignerDigestMismatchException e) {
			// A digest mismatch means the content differs, so it is a false result, not an error;
			// this catch must stay before CMSException, its superclass.
			return false;
		} catch (CMSException e) {
			throw new SignatureException(e.getMessage());
		}
	}

	private X509CertificateHolder signerHolder(SignerInformation signer) {
		// Searches the certificates of the originally parsed data and uses the first one matching
		// the signer's identifier.
		Collection matches = signedData.getCertificates().getMatches(signer.getSID());
		return matches.isEmpty() ? null : (X509CertificateHolder) matches.iterator().next();
	}

	private static Certificate toCertificate(X509CertificateHolder holder) throws CertificateException {
		return new JcaX509CertificateConverter().setProvider(BC).getCertificate(holder);
	}
}
