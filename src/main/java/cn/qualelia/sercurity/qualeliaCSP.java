/*
 * Implements an Android certificate and key service on top of BouncyCastle: trusted certificates
 * and private-key identities live in one BKS keystore file in the app's private storage, and the
 * class builds key pairs and PKCS#10 requests, RSA-encrypts, signs and verifies raw or PKCS#7
 * data, and sends HTTP(S) requests through a socket factory built from the same keystore. One
 * instance comes from GetSingleton, while the keystore is a static field loaded once per process
 * from that file, or created empty, and written back in full after every import or delete. Most
 * public methods first ask the license manager and return ERR_VERIFY_FAILED when unlicensed, then
 * report an error code, usually paired with a result through Pair.create. Identities whose
 * certificate subject contains "CN=AndroidTemp" are kept out of listing, export, encryption and
 * signing. InitializeSSL must run before the HTTP methods, because it builds the connection
 * manager, parameters and context they share.
 */
package cn.qualelia.sercurity;

import android.content.Context;

import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.DERSet;
import org.bouncycastle.asn1.pkcs.Attribute;
import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.bouncycastle.asn1.x509.GeneralName;
import org.bouncycastle.asn1.x509.GeneralNames;
import org.bouncycastle.asn1.x509.X509Extension;
import org.bouncycastle.asn1.x509.X509Extensions;
import org.bouncycastle.asn1.x509.X509Name;
import org.bouncycastle.jce.PKCS10CertificationRequest;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.util.encoders.Base64;
import org.bouncycastle.x509.X509V3CertificateGenerator;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Security;
import java.security.Signature;
import java.security.SignatureException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CRLException;
import java.security.cert.Certificate;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.crypto.Cipher;
import javax.security.auth.x500.X500Principal;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.CredentialsProvider;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.params.ConnManagerPNames;
import org.apache.http.conn.params.ConnPerRouteBean;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.impl.client.BasicCredentialsProvider;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;

public class qualeliaCSP extends CSPBase{
	/**
	 * Returned by the licensed operations when licenseManager.isLicensed() is false; InitializeSSL
	 * also starts from this value and returns it in that case.
	 */
	public final static int ERR_VERIFY_FAILED = -3;
	/**
	 * Returned when a keystore or PKCS#12 key cannot be recovered with the supplied password, that
	 * is, on UnrecoverableKeyException.
	 */
	public final static int ERR_PASSWORD_ERROR = -4;
	/**
	 * Created lazily by GetSingleton and cleared by releaseProvider.
	 */
	private static qualeliaCSP instance = null;
    /**
     * Static, so it outlives the instance: a new instance made after releaseProvider reuses the
     * store already in memory, because the constructor loads it only while this field is null.
     * Every mutation persists it to the private file QualeliaKeyStore.
     */
    private static KeyStore keyStore = null;
    /**
     * Asked by most public methods before any work; GetSingleton replaces it with the manager for
     * the latest context.
     */
    private LicenseManager licenseManager = null;
    /**
     * Used to open and write the keystore file and to fetch the keystore password through CallJNI;
     * GetSingleton refreshes it on every call.
     */
    private Context context = null;
    
    /**
     * These three fields are set only by InitializeSSL and are shared by every HTTP request; until
     * then they are null.
     */
    private ClientConnectionManager connectionManager = null;
    private HttpParams httpParams = null;
    private HttpContext httpContext = null;
    
	/**
	 * Loads the native library before anything else, ahead of the CallJNI.getKeyStorePassword
	 * calls that open the keystore below.
	 */
	private qualeliaCSP(Context context) {
		licenseManager = null;
		
    	CallJniLoader.loadNativeLibrary(context);
    	
    	if(this.context == null){
    		this.context = context;	
    	}
    	
    	if(licenseManager == null){
    		licenseManager = LicenseManager.getInstance(context);
    	}
    	
        if(keyStore == null){
        	// Removes and re-adds the BouncyCastle provider so a fresh instance is registered
        	// under the name that the BKS keystore, certificate factories and key generators
        	// request. The presence check only prints a stack trace, and construction goes on
        	// either way.
        	Security.removeProvider(BouncyCastleProvider.PROVIDER_NAME);
        	Security.addProvider(new BouncyCastleProvider());
        	try {
    			if (Security.getProvider(BouncyCastleProvider.PROVIDER_NAME) == null)
    				throw new Exception("Can't load BouncyCastle!");
    		} catch (Exception e) {
    			e.printStackTrace();
    		}
        	
        	FileInputStream is = null;
        	try {
				// An existing file is opened with the keystore password; otherwise load(null, ...)
				// initializes an empty store that the first store() call writes out. Failures are
				// only printed, and the static field keeps whatever instance getInstance returned.
				keyStore = KeyStore.getInstance("BKS",BouncyCastleProvider.PROVIDER_NAME);
				if(fileExists("QualeliaKeyStore")){
					is = this.context.openFileInput("QualeliaKeyStore");
					keyStore.load(is, CallJNI.getKeyStorePassword(this.context).toCharArray());
				}else{
					keyStore.load(null, CallJNI.getKeyStorePassword(this.context).toCharArray());
				}
			} catch (KeyStoreException e) {
				e.printStackTrace();
			} catch (NoSuchProviderException e) {
				e.printStackTrace();
			} catch (NoSuchAlgorithmException e) {
				e.printStackTrace();
			} catch (CertificateException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}finally{
				if(is != null){
					try {
						is.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
        }
	}
	
	/**
	 * Creates the instance on first use. Later calls keep the instance and the static keystore but
	 * swap in the new context and its license manager, so the most recent caller's context is the
	 * one used for files and passwords.
	 */
	public static qualeliaCSP GetSingleton(Context context) {
		if (instance == null){
        	instance = new qualeliaCSP(context);
		}else{
			instance.context = context;
			instance.licenseManager = LicenseManager.getInstance(context);
		}
    		
		return instance;
	}

	/**
	 * Builds a PKCS#7 signer for the key and chain and feeds it the whole data array in one
	 * update. Any exception is printed and becomes a null return, which Sign reports as
	 * ERR_UNKNOWN.
	 */
	private static PKCS7Signer createSigner(byte[] data, PrivateKey key, Certificate[] chain, String alg, boolean isDetached) {
		PKCS7Signer signer = null;
		try {
			signer = new PKCS7Signer(key, chain, alg, isDetached);
			signer.update(data, 0, data.length);
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
			signer = null;
		} catch (Exception e) {
			e.printStackTrace();
			signer = null;
		}
		return signer;
	}

	/**
	 * Returns the singleton only when the requested name equals getProviderName() and an instance
	 * exists; in every other case it returns null.
	 */
	@Override
	public Object getProvider(String providerName) {
		if (getProviderName().equals(providerName) && instance != null)
			return instance;
		else
			return null;
	}

	@Override
	public String getProviderName() {
		return "QualeliaProvider";
	}

	/**
	 * Drops the singleton when handed a qualeliaCSP. The static keystore and the BouncyCastle
	 * registration stay in place, so the next GetSingleton builds an instance without reloading
	 * the file.
	 */
	@Override
	public void releaseProvider(Object provider) {
		if (provider != null && provider instanceof qualeliaCSP) {
			if (instance != null) {
				instance = null;
			}
		}		
	}

	/**
	 * Generates a key pair with BouncyCastle and returns two KeyObjects, public first and private
	 * second, each holding the key object itself. Only KEY_RSA maps to an algorithm name, and
	 * keySize goes to the generator unchanged, for example 2048 for a 2048-bit modulus.
	 */
	@Override
	public Pair generatekey(int keySize, Struct.KEY_TYPE keyType) {
        KeyPairGenerator kpg = null;
        
		if(!licenseManager.isLicensed()){
			return Pair.create(ERR_VERIFY_FAILED, null);
		}
        try {
        	String alg = null;
	        switch (keyType) {
			case KEY_RSA:
				alg = "RSA";
				break;
			default:
				break;
			}

	        kpg = KeyPairGenerator.getInstance(alg,BouncyCastleProvider.PROVIDER_NAME);
        } catch (NoSuchAlgorithmException e) {
	        e.printStackTrace();
        }catch (NoSuchProviderException e) {
	        e.printStackTrace();
        }
        // If the lookup above failed, its exceptions were only printed, so kpg is still null here
        // and this call throws NullPointerException out of the method.
        kpg.initialize(keySize, new SecureRandom());
        KeyPair kp = kpg.generateKeyPair();
        
   		KeyObject pub = new KeyObject(KeyObject.TYPE_OBJECT, KeyObject.KEY_TYPE_PUBLICKEY);
   		pub.setObjectData(kp.getPublic());
   		
   		KeyObject pri = new KeyObject(KeyObject.TYPE_OBJECT, KeyObject.KEY_TYPE_PRIVATEKEY);
   		pri.setObjectData(kp.getPrivate());
   		
   		KeyObject[] keyObjectarray = {pub, pri};
        return Pair.create(ERR_OK, keyObjectarray);
	}

	/**
	 * Builds a DER-encoded PKCS#10 request signed with SHA256withRSA. Both KeyObjects must be
	 * object-type keys of the matching kind, or the result is ERR_UNKNOWN with a null request. The
	 * subject map supplies both the DN and the e-mail for the alternative name.
	 */
	@Override
	public Pair GenerateCSRDER(Map Subject,
	        KeyObject PublicKey, KeyObject PrivateKey) {
		if(!licenseManager.isLicensed()){
			return Pair.create(ERR_VERIFY_FAILED, null);
		}        
        byte[] csr = null;
        int errorCode = ERR_UNKNOWN;
        if (PublicKey != null && PublicKey.getKeyType() == KeyObject.KEY_TYPE_PUBLICKEY && PublicKey.getDataType() == KeyObject.TYPE_OBJECT
        		&& PrivateKey != null && PrivateKey.getKeyType() == KeyObject.KEY_TYPE_PRIVATEKEY && PrivateKey.getDataType() == KeyObject.TYPE_OBJECT) {
			// The emailAddress value becomes an rfc822Name inside a non-critical subjectAltName
			// extension, carried in the pkcs-9 extensionRequest attribute of the request.
			GeneralName EmailName = new GeneralName(GeneralName.rfc822Name, (String) Subject
			        .get("emailAddress"));
			GeneralNames SubjectAltName = new GeneralNames(EmailName);
			
			Vector oidNames = new Vector();
			Vector values = new Vector();
			oidNames.add(X509Extensions.SubjectAlternativeName);
			values.add(new X509Extension(false, derOctets(SubjectAltName)));
	
			X509Extensions extensions = new X509Extensions(oidNames, values);
	
			Attribute attribute = new Attribute(PKCSObjectIdentifiers.pkcs_9_at_extensionRequest, new DERSet(
			        extensions));
	
			String subject = null;
			String Name = null;
			// Maps each remaining known key to its DN short name and appends NAME=value in the
			// map's iteration order, skipping unknown keys. For example, commonName=Bob and
			// countryName=US give "CN=Bob,C=US," before the trailing comma is cut. Values go in as
			// they are, so they must not contain commas or equals signs.
			Iterator SubjectIter = Subject.keySet().iterator();
			while (SubjectIter.hasNext()) {
				String key = (String) SubjectIter.next();
				if (key.equals("emailAddress"))
					continue;

				if (key.equals("countryName"))
					Name = "C";
				else if (key.equals("commonName"))
					Name = "CN";
				else if (key.equals("localityName"))
					Name = "L";
				else if (key.equals("stateOrProvinceName"))
					Name = "ST";
				else if (key.equals("streetAddress"))
					Name = "STREET";
				else if (key.equals("organizationName"))
					Name = "O";
				else if (key.equals("organizationalUnitName"))
					Name = "OU";
				else
					continue;
				
				subject = (subject == null ? "" : subject) + Name + "=" + (String) Subject.get(key) + ",";
			}
			// Drops the trailing comma. At least one recognized key is required: with none,
			// subject is still null here and this throws NullPointerException.
			subject = subject.substring(0, subject.length()-1);
			
			try {
				// The signature and provider exceptions below are only printed, leaving errorCode
				// at ERR_UNKNOWN and csr null.
				PKCS10CertificationRequest req = new PKCS10CertificationRequest("SHA256withRSA", new X500Principal(subject), (PublicKey)PublicKey.getObjectData(), new DERSet(attribute), 
						(PrivateKey)PrivateKey.getObjectData());
				
				csr = req.getEncoded();
				errorCode = ERR_OK;
			} catch (InvalidKeyException e) {
				e.printStackTrace();
			} catch (NoSuchAlgorithmException e) {
				e.printStackTrace();
			} catch (NoSuchProviderException e) {
				e.printStackTrace();
			} catch (SignatureException e) {
				e.printStackTrace();
			} 
			
        }  
        return Pair.create(errorCode, csr);
	}
	
	/**
	 * Builds the same request as the key-pair overload, but takes the public key from the X.509
	 * certificate in certData, so the request reuses that certificate's key. The private key must
	 * still be an object-type private key.
	 */
	@Override
	public Pair GenerateCSRDER(Map Subject,
			byte[] certData, KeyObject PrivateKey) {
		if(!licenseManager.isLicensed()){
			return Pair.create(ERR_VERIFY_FAILED, null);
		}
		byte[] csr = null;
        int errorCode = ERR_UNKNOWN;
        
        if (certData == null || PrivateKey == null || PrivateKey.getKeyType() != KeyObject.KEY_TYPE_PRIVATEKEY || PrivateKey.getDataType() != KeyObject.TYPE_OBJECT) {
        	return Pair.create(errorCode, csr);
        }       
        
		GeneralName EmailName = new GeneralName(GeneralName.rfc822Name, (String) Subject
		        .get("emailAddress"));
		GeneralNames SubjectAltName = new GeneralNames(EmailName);
		
		Vector oidNames = new Vector();
		Vector values = new Vector();
		oidNames.add(X509Extensions.SubjectAlternativeName);
		values.add(new X509Extension(false, derOctets(SubjectAltName)));

		X509Extensions extensions = new X509Extensions(oidNames, values);

		Attribute attribute = new Attribute(PKCSObjectIdentifiers.pkcs_9_at_extensionRequest, new DERSet(
		        extensions));

		String subject = null;
		String Name = null;
		// The subject string is assembled exactly as in the key-pair overload, with the same need
		// for at least one recognized key.
		Iterator SubjectIter = Subject.keySet().iterator();
		while (SubjectIter.hasNext()) {
			String key = (String) SubjectIter.next();
			if (key.equals("emailAddress"))
				continue;

			if (key.equals("countryName"))
				Name = "C";
			else if (key.equals("commonName"))
				Name = "CN";
			else if (key.equals("localityName"))
				Name = "L";
			else if (key.equals("stateOrProvinceName"))
				Name = "ST";
			else if (key.equals("streetAddress"))
				Name = "STREET";
			else if (key.equals("organizationName"))
				Name = "O";
			else if (key.equals("organizationalUnitName"))
				Name = "OU";
			else
				continue;
			
			subject = (subject == null ? "" : subject) + Name + "=" + (String) Subject.get(key) + ",";
		}
		subject = subject.substring(0, subject.length()-1);
		
		ByteArrayInputStream bais = null;
		try {
			// certData is parsed by the BouncyCastle CertificateFactory; a malformed encoding ends
			// in a printed CertificateException and ERR_UNKNOWN.
			CertificateFactory cf = CertificateFactory.getInstance("X.509",BouncyCastleProvider.PROVIDER_NAME);
			bais = new ByteArrayInputStream(certData);
			Certificate certificate = cf.generateCertificate(bais);			
			
			PKCS10CertificationRequest req = new PKCS10CertificationRequest("SHA256withRSA", new X500Principal(subject), certificate.getPublicKey(), new DERSet(attribute), 
					(PrivateKey)PrivateKey.getObjectData());
			
			csr = req.getEncoded();
			errorCode = ERR_OK;
		} catch (InvalidKeyException e) {
			e.printStackTrace();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (NoSuchProviderException e) {
			e.printStackTrace();
		} catch (SignatureException e) {
			e.printStackTrace();
		} catch(CertificateException e){
			e.printStackTrace();
		} finally{
			if(bais != null){
				try {
					bais.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}		
        return Pair.create(errorCode, csr);
	}

	/**
	 * Parses certData as one X.509 certificate, stores it as a trusted entry and writes the
	 * keystore file. ERR_OK comes only after the file has been written.
	 */
	@Override
	public int importTrustCertificate(byte [] certData ,  String alias ) {
		int errorCode = ERR_UNKNOWN;
		if(!licenseManager.isLicensed()){
			return ERR_VERIFY_FAILED;
		}
		FileOutputStream fos = null;
		ByteArrayInputStream bais = null;
		try {
			CertificateFactory cf = CertificateFactory.getInstance("X.509",BouncyCastleProvider.PROVIDER_NAME);
			bais = new  ByteArrayInputStream(certData);
			X509Certificate certificate = (X509Certificate)cf.generateCertificate(bais);
            if (certificate != null){
            	// Without an alias, the subject CN is used: a subject "CN=Root CA, O=Acme" gives
            	// "Root CA". A subject without a CN keeps the whole DN string as its alias.
            	if (alias == null || alias.length() == 0) { 
        			alias   =   certificate.getSubjectDN().getName(); 
            	    if(alias.indexOf("CN=") != -1) { 
            	    	alias   =   alias.substring(alias.indexOf("CN=")+3,alias.length()); 
            	        if(alias.indexOf(",") != -1) { 
            	        	alias   =   alias.substring(0,alias.indexOf(",")); 
            	        } 	      
            	     } 
        		 } 
            	
            	// An existing trusted entry under this alias is replaced; if the alias names a key
            	// entry, KeyStore throws KeyStoreException and nothing is written.
            	keyStore.setCertificateEntry(alias, certificate);            	
            	// MODE_PRIVATE truncates the file, and store() writes every entry held in memory,
            	// not only the new one, under the keystore password.
            	fos = context.openFileOutput("QualeliaKeyStore", android.content.Context.MODE_PRIVATE);            	
            	keyStore.store(fos, CallJNI.getKeyStorePassword(context).toCharArray());
                
                errorCode = ERR_OK;                
            }  
		} catch (CertificateException e) {
			e.printStackTrace();
		} catch (NoSuchProviderException e) {
			e.printStackTrace();
		} catch (KeyStoreException e) {
			e.printStackTrace();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}finally{
			if(bais != null){
				try {
					bais.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if(fos != null){
				try {
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		
		return errorCode;
	}

	/**
	 * Lists the aliases of trusted-certificate entries only. An empty keystore gives ERR_UNKNOWN
	 * with a null list rather than an empty one, while a store holding only identities gives
	 * ERR_OK with an empty list.
	 */
	@Override
	public Pair getTrustCertificateNames() {
		int errorCode = ERR_UNKNOWN;
		List Alias = null;
		if(!licenseManager.isLicensed()){
			return Pair.create(ERR_VERIFY_FAILED, null);
		}
		if(keyStore != null){
			try {
				if(keyStore.size() > 0){
					Enumeration<String> e = keyStore.aliases();
					Alias = new ArrayList<String>();
					while (e.hasMoreElements()) {
	                    String alias = e.nextElement();
	                    if(keyStore.isCertificateEntry(alias))
	                    	Alias.add(alias);
					}
					errorCode = ERR_OK;
				}
			} catch (KeyStoreException e) {
				e.printStackTrace();
			}
		}
		
		return Pair.create(errorCode, Alias);
	}
	
	/**
	 * Filters trusted certificates by the optional criteria in queryData and returns the matching
	 * aliases. Criteria are checked in the order subjectname, issue, serialnumber, Validity,
	 * noafter, nobefore, each only while the certificate still matches, so all present criteria
	 * must hold. Absent keys impose nothing, and an empty map returns every trusted alias.
	 */
	@Override
	public Pair queryTrustCertificateNames(Map queryData) {
		int errorCode = ERR_UNKNOWN;
		List Alias = null;
		if(!licenseManager.isLicensed()){
			return Pair.create(ERR_VERIFY_FAILED, null);
		}
		if(keyStore != null){
			try {
				if(keyStore.size() > 0){
					Enumeration e = keyStore.aliases();
					Alias = new ArrayList<String>();
					while (e.hasMoreElements()) {
	                    String alias = (String)e.nextElement();
	                    if(keyStore.isCertificateEntry(alias)){
	                    	boolean isChoose = true;
	                    	X509Certificate certificate = (X509Certificate)keyStore.getCertificate(alias);	                    	
	                    	// subjectname maps DN attribute names to required values. The DN text
	                    	// is cut at each '=' and ',', so "CN=Bob,O=Acme" gives {CN=Bob,
	                    	// O=Acme}; text after a comma stays in the next key, so "CN=Bob,
	                    	// O=Acme" yields the key " O" with a leading space.
	                    	if( queryData.containsKey( "subjectname" ) ){
			        			String subject = certificate.getSubjectDN().getName();
			        			Map map = new HashMap();
			        			while(subject.indexOf("=") != -1){
			        				map.put(subject.substring(0, subject.indexOf("=")) , subject.indexOf(",") == -1 ? subject.substring(subject.indexOf("=") + 1) : subject.substring(subject.indexOf("=") + 1, subject.indexOf(",")));
			        				subject = subject.indexOf(",") == -1 ? "" : subject.substring(subject.indexOf(",")+1);
			        			}
			        			
			        			Map checkMap = (Map)queryData.get( "subjectname" );
			        			
			        			Iterator i = checkMap.entrySet().iterator();
			        			while(i.hasNext()){
			        				Map.Entry en = (Map.Entry)i.next();			        				
			        				// Every entry of the check map must be present with an equal
			        				// string value. One miss rejects the certificate, and an empty
			        				// check map accepts it.
			        				if(!(map.containsKey(en.getKey()) && ((String)map.get(en.getKey())).equals(en.getValue()))){
			        					isChoose = false;
			        					break;
			        				}
			        			}
			        			
		        			}
	                    	if(isChoose){
			        			// issue is matched the same way, against the issuer DN.
			        			if( queryData.containsKey( "issue" ) ){		        			
				        			String issue = certificate.getIssuerDN().getName();
				        			Map map = new HashMap();
				        			while(issue.indexOf("=") != -1){
				        				map.put(issue.substring(0, issue.indexOf("=")) , issue.indexOf(",") == -1 ? issue.substring(issue.indexOf("=") + 1) : issue.substring(issue.indexOf("=") + 1, issue.indexOf(",")));
				        				issue = issue.indexOf(",") == -1 ? "" : issue.substring(issue.indexOf(",")+1);
				        			}
				        			
				        			Map checkMap = (Map)queryData.get( "issue" );
				        			
				        			Iterator i = checkMap.entrySet().iterator();
				        			while(i.hasNext()){
				        				Map.Entry en = (Map.Entry)i.next();			        				
				        				if(!(map.containsKey(en.getKey()) && ((String)map.get(en.getKey())).equals(en.getValue()))){
				        					isChoose = false;
				        					break;
				        				}
				        			}
		        				}
		        			}
		        			
		        			if(isChoose){
		        				if( queryData.containsKey( "serialnumber" ) ){   //序列号
		        					
		        					// serialnumber must be a BigInteger and must equal the
		        					// certificate's serial number exactly.
		        					BigInteger serialnumber = (BigInteger)queryData.get( "serialnumber" );
		        					
		        					if( serialnumber.compareTo( certificate.getSerialNumber() ) != 0 ){
		        						isChoose = false;
		        					}                        
			        			}
		        			}
		        			
		        			if(isChoose){
			        			if( queryData.containsKey( "Validity" ) ){   //有效期
			        				
			        				Map validityMap = (Map)queryData.get( "Validity" );
			        				
			        				if(validityMap.containsKey("BeginNumber") && validityMap.containsKey("EndNumber") ){	//包含有效天数区间	       
			        					Date notAfter = certificate.getNotAfter();	        					
			        					// Validity takes Integer BeginNumber and EndNumber and
			        					// keeps certificates whose remaining days fall in that
			        					// inclusive range. Days are whole UTC day numbers
			        					// subtracted, so expiry 10.5 days ahead gives 10 or 11,
			        					// depending on where midnight falls, and an expired
			        					// certificate gives a negative count. With only one bound
			        					// present the criterion is ignored.
			        					int days = (int)(notAfter.getTime()/24/60/60/1000) - (int)(Calendar.getInstance().getTime().getTime()/24/60/60/1000);
			        					
			        					isChoose = ((Integer)validityMap.get("BeginNumber")).compareTo(days) <= 0 && ((Integer)validityMap.get("EndNumber")).compareTo(days) >= 0;	
			        				}
			        			}
		        			}
		        			
		        			if(isChoose){
			        			if( queryData.containsKey( "noafter" ) ){   //有效期止
			        				
			        				Map validityMap = (Map)queryData.get( "noafter" );
			        				
			        				if(validityMap.containsKey("BeginDate") && validityMap.containsKey("EndDate") ){
			        					Date notAfter = certificate.getNotAfter();	        					
				        				
			        					// noafter takes Date BeginDate and EndDate and keeps
			        					// certificates whose expiry lies between them, both ends
			        					// included; nobefore below applies the same test to the
			        					// start of validity.
			        					isChoose = ((Date)validityMap.get("BeginDate")).compareTo(notAfter) <= 0 && ((Date)validityMap.get("EndDate")).compareTo(notAfter) >= 0;	
			        				}
			        			}
		        			}
		        			
		        			if(isChoose){
			        			if( queryData.containsKey( "nobefore" ) ){   //有效期始
			        				
			        				Map validityMap = (Map)queryData.get( "nobefore" );
			        				
			        				if(validityMap.containsKey("BeginDate") && validityMap.containsKey("EndDate") ){
			        					Date notBefore = certificate.getNotBefore();	        					
				        				
			        					isChoose = ((Date)validityMap.get("BeginDate")).compareTo(notBefore) <= 0 && ((Date)validityMap.get("EndDate")).compareTo(notBefore) >= 0;	
			        				}
			        			}
		        			}
		        			
		        			if(isChoose)
		        				Alias.add(alias);
	                    }
					}
					// Set even when nothing matched, so ERR_OK can come with an empty list.
					errorCode = ERR_OK;
				}
			} catch (KeyStoreException e) {
				e.printStackTrace();
			}
		}
		
		return Pair.create(errorCode, Alias);
	}

	/**
	 * Returns the stored Certificate only when alias is a trusted entry; key entries, unknown
	 * aliases and an empty store give ERR_UNKNOWN with null.
	 */
	@Override
	public Pair getTrustCertificateObj(String alias) {
		Object data = null;
		int errorCode = ERR_UNKNOWN;
		if(!licenseManager.isLicensed()){
			return Pair.create(ERR_VERIFY_FAILED, data);
		}
		if(keyStore != null){
			try {
				if(keyStore.size() > 0){
					if(keyStore.isCertificateEntry(alias)){
						data = keyStore.getCertificate(alias);
						errorCode = ERR_OK;
					}
				}
			} catch (KeyStoreException e) {
				e.printStackTrace();
			}
 
		}
		return Pair.create(errorCode, data);
	}
	
	/**
	 * Collects every trusted certificate into an array in the keystore's alias order; as with the
	 * name list, an empty store gives ERR_UNKNOWN and null.
	 */
	@Override
	public Pair getTrustCertificates() {
		Certificate[] certificates = null;
		int errorCode = ERR_UNKNOWN;
		if(!licenseManager.isLicensed()){
			return Pair.create(ERR_VERIFY_FAILED, certificates);
		}
		if(keyStore != null){
			try {
				if(keyStore.size() > 0){
					Enumeration e = keyStore.aliases();
					List list = new ArrayList<Certificate>();					

                    while (e.hasMoreElements()) {
                        String alias = (String) e.nextElement();
                        if(keyStore.isCertificateEntry(alias)){
                           list.add(keyStore.getCertificate(alias));
                        }
                    }
					certificates = new Certificate[list.size()];
					for(int i = 0; i < list.size(); i++){
						certificates[i] = (Certificate)list.get(i);
					}
					errorCode = ERR_OK;
				}
			} catch (KeyStoreException e) {
				e.printStackTrace();
			}
		}
		return Pair.create(errorCode, certificates);
	}
	
	/**
	 * Applies the same six criteria and matching rules as queryTrustCertificateNames, but returns
	 * the matching certificates as an array instead of their aliases.
	 */
	@Override
	public Pair queryTrustCertificates(Map queryData) {
		Certificate[] certificates = null;
		int errorCode = ERR_UNKNOWN;
		
		
		if(!licenseManager.isLicensed()){
			return Pair.create(ERR_VERIFY_FAILED, certificates);
		}
		if(keyStore != null){
			try {
				if(keyStore.size() > 0){
					Enumeration e = keyStore.aliases();
					List list = new ArrayList<Certificate>();					
			
                    while (e.hasMoreElements()) {
                        String alias = (String) e.nextElement();
                        if(keyStore.isCertificateEntry(alias)){
                        	boolean isChoose = true;
                        	X509Certificate certificate = (X509Certificate)keyStore.getCertificate(alias);
                        	if( queryData.containsKey( "subjectname" ) ){
			        			String subject = certificate.getSubjectDN().getName();
			        			Map map = new HashMap();
			        			while(subject.indexOf("=") != -1){
			        				map.put(subject.substring(0, subject.indexOf("=")) , subject.indexOf(",") == -1 ? subject.substring(subject.indexOf("=") + 1) : subject.substring(subject.indexOf("=") + 1, subject.indexOf(",")));
			        				subject = subject.indexOf(",") == -1 ? "" : subject.substring(subject.indexOf(",")+1);
			        			}
			        			
			        			Map checkMap = (Map)queryData.get( "subjectname" );
			        			
			        			Iterator i = checkMap.entrySet().iterator();
			        			while(i.hasNext()){
			        				Map.Entry en = (Map.Entry)i.next();			        				
			        				if(!(map.containsKey(en.getKey()) && ((String)map.get(en.getKey())).equals(en.getValue()))){
			        					isChoose = false;
			        					break;
			        				}
			        			}
			        			
		        			}
                        	if(isChoose){
			        			if( queryData.containsKey( "issue" ) ){		        			
				        			String issue = certificate.getIssuerDN().getName();
				        			Map map = new HashMap();
				        			while(issue.indexOf("=") != -1){
				        				map.put(issue.substring(0, issue.indexOf("=")) , issue.indexOf(",") == -1 ? issue.substring(issue.indexOf("=") + 1) : issue.substring(issue.indexOf("=") + 1, issue.indexOf(",")));
				        				issue = issue.indexOf(",") == -1 ? "" : issue.substring(issue.indexOf(",")+1);
				        			}
				        			
				        			Map checkMap = (Map)queryData.get( "issue" );
				        			
				        			Iterator i = checkMap.entrySet().iterator();
				        			while(i.hasNext()){
				        				Map.Entry en = (Map.Entry)i.next();			        				
				        				if(!(map.containsKey(en.getKey()) && ((String)map.get(en.getKey())).equals(en.getValue()))){
				        					isChoose = false;
				        					break;
				        				}
				        			}
		        				}
		        			}
		        			
		        			if(isChoose){
		        				if( queryData.containsKey( "serialnumber" ) ){   //序列号
		        					
		        					BigInteger serialnumber = (BigInteger)queryData.get( "serialnumber" );
		        					
		        					if( serialnumber.compareTo( certificate.getSerialNumber() ) != 0 ){
		        						isChoose = false;
		        					}                        
			        			}
		        			}
		        			
		        			if(isChoose){
			        			if( queryData.containsKey( "Validity" ) ){   //有效期
			        				
			        				Map validityMap = (Map)queryData.get( "Validity" );
			        				
			        				if(validityMap.containsKey("BeginNumber") && validityMap.containsKey("EndNumber") ){	//包含有效天数区间	       
			        					Date notAfter = certificate.getNotAfter();	        					
			        					int days = (int)(notAfter.getTime()/24/60/60/1000) - (int)(Calendar.getInstance().getTime().getTime()/24/60/60/1000);
			        					
			        					isChoose = ((Integer)validityMap.get("BeginNumber")).compareTo(days) <= 0 && ((Integer)validityMap.get("EndNumber")).compareTo(days) >= 0;	
			        				}
			        			}
		        			}
		        			
		        			if(isChoose){
			        			if( queryData.containsKey( "noafter" ) ){   //有效期止
			        				
			        				Map validityMap = (Map)queryData.get( "noafter" );
			        				
			        				if(validityMap.containsKey("BeginDate") && validityMap.containsKey("EndDate") ){
			        					Date notAfter = certificate.getNotAfter();	        					
				        				
			        					isChoose = ((Date)validityMap.get("BeginDate")).compareTo(notAfter) <= 0 && ((Date)validityMap.get("EndDate")).compareTo(notAfter) >= 0;	
			        				}
			        			}
		        			}
		        			
		        			if(isChoose){
			        			if( queryData.containsKey( "nobefore" ) ){   //有效期始
			        				
			        				Map validityMap = (Map)queryData.get( "nobefore" );
			        				
			        				if(validityMap.containsKey("BeginDate") && validityMap.containsKey("EndDate") ){
			        					Date notBefore = certificate.getNotBefore();	        					
				        				
			        					isChoose = ((Date)validityMap.get("BeginDate")).compareTo(notBefore) <= 0 && ((Date)validityMap.get("EndDate")).compareTo(notBefore) >= 0;	
			        				}
			        			}
		        			}
		        			
		        			if(isChoose)
		                    	list.add(certificate);
                        }
                    }
					certificates = new Certificate[list.size()];
					for(int i = 0; i < list.size(); i++){
						certificates[i] = (Certificate)list.get(i);
					}
					errorCode = ERR_OK;
				}
			} catch (KeyStoreException e) {
				e.printStackTrace();
			}
		}
		return Pair.create(errorCode, certificates);
	}	

	/**
	 * Removes only trusted-certificate entries, so an identity alias is left alone and reported as
	 * ERR_UNKNOWN. After a removal the whole keystore file is written again.
	 */
	@Override
	public int deleteTrustCertificate(String alias) {
		int errorCode = ERR_UNKNOWN;
		if(!licenseManager.isLicensed()){
			return ERR_VERIFY_FAILED;
		}
		FileOutputStream fos = null;
	    try {
	    	if(keyStore.isCertificateEntry(alias)){
				keyStore.deleteEntry(alias);
				fos = context.openFileOutput("QualeliaKeyStore", android.content.Context.MODE_PRIVATE);
			    keyStore.store(fos, CallJNI.getKeyStorePassword(context).toCharArray());
				errorCode = ERR_OK;
			}
		} catch (KeyStoreException e) {
			e.printStackTrace();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (CertificateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}finally{
			if(fos != null){
				try {
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return errorCode;
	}

	/**
	 * Stores a private key with a one-certificate chain as a key entry. With PFXData set, that
	 * array is parsed as a single X.509 certificate; without it, both KeyObjects must be valid
	 * object-type keys and a placeholder certificate is generated. The entry is protected by
	 * password, or by the keystore password when password is null, and the file is written.
	 */
	@Override
	public int importIdentity (
				 byte [] PFXData ,
				 KeyObject PublicKey,
				 KeyObject PrivateKey,
				 String alias ,
				 String password ) {
		int errorCode = ERR_UNKNOWN;
		if(!licenseManager.isLicensed()){
			return ERR_VERIFY_FAILED;
		}
		FileOutputStream fos = null;
		
		ByteArrayInputStream bais = null;
		try {
			
			KeyStore.PrivateKeyEntry keyEntry = null;
			// Rejects the keys-only path unless both the public and the private key are
			// object-type keys of the right kind.
			if (PFXData == null && (PublicKey == null || PublicKey.getKeyType() != KeyObject.KEY_TYPE_PUBLICKEY || PublicKey.getDataType() != KeyObject.TYPE_OBJECT
	        		|| PrivateKey.getKeyType() != KeyObject.KEY_TYPE_PRIVATEKEY || PrivateKey.getDataType() != KeyObject.TYPE_OBJECT)) {
				return ERR_UNKNOWN;
			}
			CertificateFactory cf = CertificateFactory.getInstance("X.509",BouncyCastleProvider.PROVIDER_NAME);
			Certificate certificate = null;
			if(PFXData != null){
				bais = new  ByteArrayInputStream(PFXData);
	            
	            certificate = cf.generateCertificate(bais);
			}else{
				// Builds the self-signed "CN=AndroidTemp" certificate that isTempIdentity later
				// detects. The serial is the current time in milliseconds, and validity runs from
				// one day back to 2*365 days ahead, 63,072,000,000 ms, which is computed in long
				// because it exceeds the int range.
				X509Name dnName = new X509Name("CN=AndroidTemp");
				
				X509V3CertificateGenerator certificateGenerator = new X509V3CertificateGenerator();
				
				certificateGenerator.setSerialNumber(BigInteger.valueOf(System.currentTimeMillis()));
				certificateGenerator.setSubjectDN(dnName);	    //set who this certificate belong to	(subject)
				certificateGenerator.setIssuerDN(dnName);   // set who create this certificate ( issuer)
				certificateGenerator.setNotAfter(new Date(System.currentTimeMillis() + (2L*365*24*60*60*1000)));
				certificateGenerator.setNotBefore(new Date(System.currentTimeMillis() - (24*60*60*1000)));
				certificateGenerator.setSignatureAlgorithm("SHA256WithRSAEncryption");
				certificateGenerator.setPublicKey((PublicKey)PublicKey.getObjectData());				
				
				certificate = certificateGenerator.generate((PrivateKey)PrivateKey.getObjectData(), BouncyCastleProvider.PROVIDER_NAME);
				// Placeholder entries are always protected by the keystore password, so
				// getIdentityObj(alias, null) can open them.
				password = null;
			}  
			if (certificate != null){
				// With no alias the subject CN is used, which for a placeholder certificate is
				// "AndroidTemp".
				if (alias == null || alias.length() == 0) { 
					alias   =   ((X509Certificate)certificate).getSubjectDN().getName(); 
				    if(alias.indexOf("CN=") != -1) { 
				    	alias   =   alias.substring(alias.indexOf("CN=")+3,alias.length()); 
				        if(alias.indexOf(",") != -1) { 
				        	alias   =   alias.substring(0,alias.indexOf(",")); 
				        } 	      
				     } 
				 }
				 	
				// When only a certificate was given, the private key is taken from an existing
				// identity named alias plus ".private", for example "bob.private" for "bob",
				// opened with the keystore password. That entry is deleted, and the file written,
				// before the new entry is stored; if it does not exist, the method returns
				// ERR_UNKNOWN.
				if(PrivateKey == null){
					Pair keyIdentity = getIdentityObj(alias + ".private", null);
					if(((Integer)keyIdentity.first).intValue() == ERR_OK){
						PrivateKey = ((Identity)keyIdentity.second).getPrivateKey(); 
						deleteIdentity(alias + ".private");
					}
					if(PrivateKey == null)
						return errorCode;
				}
				
				Certificate chain[] = new Certificate[1];
				chain[0] = certificate;
				
				keyEntry = new KeyStore.PrivateKeyEntry((PrivateKey)PrivateKey.getObjectData(), chain);						
						
				// setEntry replaces any existing entry under the alias.
				keyStore.setEntry(alias, keyEntry, new KeyStore.PasswordProtection(password == null ? CallJNI.getKeyStorePassword(context).toCharArray() : password.toCharArray()));
				
				fos = context.openFileOutput("QualeliaKeyStore", android.content.Context.MODE_PRIVATE);
				
                keyStore.store(fos, CallJNI.getKeyStorePassword(context).toCharArray());
				
				errorCode = ERR_OK;
			}
		} catch (CertificateException e) {
			e.printStackTrace();
		} catch (NoSuchProviderException e) {
			e.printStackTrace();
		}catch (KeyStoreException e) {
			e.printStackTrace();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (InvalidKeyException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (SignatureException e) {
			e.printStackTrace();
		}finally{
			if(bais != null){
				try {
					bais.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if(fos != null){
				try {
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return errorCode;
	}

	/**
	 * Copies each private-key entry of a PKCS#12 blob into the keystore. The same password opens
	 * the file and each key, and aliasPassword, or the keystore password when null, protects the
	 * copies. A key that will not open gives ERR_PASSWORD_ERROR, while a file that fails to load
	 * ends in a printed IOException and ERR_UNKNOWN.
	 */
	@Override
	public int importIdentity (
				 byte [] p12Data ,
				 String password ,
				 String alias ,
				 String aliasPassword ) {
		int errorCode = ERR_UNKNOWN;
		if(!licenseManager.isLicensed()){
			return ERR_VERIFY_FAILED;
		}
		FileOutputStream fos = null;
		ByteArrayInputStream bais = null;
		try {
			KeyStore p12 = KeyStore.getInstance("PKCS12", BouncyCastleProvider.PROVIDER_NAME);
			bais = new  ByteArrayInputStream(p12Data);
			p12.load(bais, password.toCharArray());
			
			Certificate certificate = null;
			Certificate chain[] = null;
			PrivateKey key = null;
			
			if(p12.size() > 0){
				Enumeration e = p12.aliases();                    
                while (e.hasMoreElements()) {
                    String aliasIn = (String) e.nextElement();
					certificate = p12.getCertificate(aliasIn);
					chain = p12.getCertificateChain(aliasIn);
					key = (PrivateKey) p12.getKey(aliasIn, password.toCharArray());					
					
					// When alias is empty it is taken from the first entry's CN, and once set it
					// is reused for every later entry, so a blob with several keys keeps only the
					// last one under that name.
					if (alias == null || alias.length() == 0) { 
						alias   =   ((X509Certificate)certificate).getSubjectDN().getName(); 
					    if(alias.indexOf("CN=") != -1) { 
					    	alias   =   alias.substring(alias.indexOf("CN=")+3,alias.length()); 
					        if(alias.indexOf(",") != -1) { 
					        	alias   =   alias.substring(0,alias.indexOf(",")); 
					        } 	      
					     } 
					 }
					  
					// Prefers the full chain and falls back to the single certificate as a
					// one-element chain. Entries without a key, such as plain certificate entries,
					// are skipped.
					if (key != null && chain != null){
						KeyStore.PrivateKeyEntry keyEntry = new KeyStore.PrivateKeyEntry(key, chain);						
								
						keyStore.setEntry(alias, keyEntry, new KeyStore.PasswordProtection(aliasPassword == null ? CallJNI.getKeyStorePassword(context).toCharArray() : aliasPassword.toCharArray()));
					}else if (key != null && certificate != null){
						Certificate mycert[] = new Certificate[1];
						mycert[0] = certificate;
						KeyStore.PrivateKeyEntry keyEntry = new KeyStore.PrivateKeyEntry(key, mycert);						
								
						keyStore.setEntry(alias, keyEntry, new KeyStore.PasswordProtection(aliasPassword == null ? CallJNI.getKeyStorePassword(context).toCharArray() : aliasPassword.toCharArray()));
					}
				}
				// The file is saved whenever the blob had at least one entry, even if none held a
				// key; an empty blob returns ERR_UNKNOWN.
				fos = context.openFileOutput("QualeliaKeyStore", android.content.Context.MODE_PRIVATE);
                keyStore.store(fos, CallJNI.getKeyStorePassword(context).toCharArray());
                errorCode = ERR_OK;
			}  
		} catch (KeyStoreException e) {
			e.printStackTrace();
		} catch (NoSuchProviderException e) {
			e.printStackTrace();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (CertificateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (UnrecoverableKeyException e) {
			errorCode = ERR_PASSWORD_ERROR;
			e.printStackTrace();
		} finally{
			if(bais != null){
				try {
					bais.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if(fos != null){
				try {
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		
		return errorCode;
	}

	/**
	 * Loads the key entry under alias into an Identity: the leaf certificate, the full chain, and
	 * a private-key KeyObject opened with password or, when that is null, the keystore password.
	 * Trusted-certificate aliases, unknown aliases and an empty store give ERR_UNKNOWN with null.
	 */
	@Override
	public Pair getIdentityObj(String alias, String password) {
		Identity pair = null;
		int errorCode = ERR_UNKNOWN;
		if(!licenseManager.isLicensed()){
			return Pair.create(ERR_VERIFY_FAILED, pair);
		}
		if(keyStore != null){
		    try {
		    	if(keyStore.size() > 0){
					if(keyStore.isKeyEntry(alias)){
						Certificate[] certificateChain = keyStore.getCertificateChain(alias);
						
		    			Certificate certobj = null;
		    			
		    			// Picks the leaf: if chain[0] verifies under chain[1]'s public key it is
		    			// the leaf, and an InvalidKeyException makes the last element the leaf,
		    			// reading the chain as reversed. Other verification errors, including a
		    			// signature mismatch, leave certobj null and the result ERR_UNKNOWN.
		    			if(certificateChain.length > 1){
		    				try {
								certificateChain[0].verify(certificateChain[1].getPublicKey());
								certobj = certificateChain[0];
							} catch (InvalidKeyException e) {
								certobj = certificateChain[certificateChain.length - 1];               							
							} catch (CertificateException e) {
								e.printStackTrace();
							} catch (NoSuchAlgorithmException e) {
								e.printStackTrace();
							} catch (SignatureException e) {
								e.printStackTrace();
							} catch (NoSuchProviderException e) {
								e.printStackTrace();
							}
		    			}else if(certificateChain.length > 0) {
		    				certobj = certificateChain[0];
		    			}
		    			
		    			if(certobj != null){
		    				pair = new Identity(certobj, certificateChain, new KeyObject(KeyObject.TYPE_OBJECT, KeyObject.KEY_TYPE_PRIVATEKEY));
		    				
		    				// A wrong password throws UnrecoverableKeyException here, after pair
		    				// was built, so the caller gets ERR_PASSWORD_ERROR together with an
		    				// Identity whose private key object was never filled.
		    				pair.getPrivateKey().setObjectData(keyStore.getKey(alias, password == null ? CallJNI.getKeyStorePassword(context).toCharArray() : password.toCharArray()));
							errorCode = ERR_OK;  
		    			}
						
					}
				}
			} catch (KeyStoreException e) {
				e.printStackTrace();
			} catch (NoSuchAlgorithmException e) {
				e.printStackTrace();
			} catch (UnrecoverableKeyException e) {
				errorCode = ERR_PASSWORD_ERROR;
				e.printStackTrace();
			}  
			   
		}
		return Pair.create(errorCode, pair);
	}	

	/**
	 * Lists key-entry aliases except placeholder identities. isTempIdentity opens each entry with
	 * the keystore password, so an entry protected by another password cannot be checked and is
	 * listed.
	 */
	@Override
	public Pair getIdentityNames() {
		int errorCode = ERR_UNKNOWN;
		List Alias = null;
		if(!licenseManager.isLicensed()){
			return Pair.create(ERR_VERIFY_FAILED, Alias);
		}
		if(keyStore != null){
			try {
				if(keyStore.size() > 0){
					Enumeration e = keyStore.aliases();
					Alias = new ArrayList<String>();
					while (e.hasMoreElements()) {
	                    String alias = (String)e.nextElement();
	                    if(keyStore.isKeyEntry(alias) && !isTempIdentity(alias))
	                    	Alias.add(alias);
					}
					errorCode = ERR_OK;
				}
			} catch (KeyStoreException e) {
				e.printStackTrace();
			}
		}
		
		return Pair.create(errorCode, Alias);
	}

	/**
	 * Filters non-placeholder identities with the same criteria and rules as
	 * queryTrustCertificateNames. Each one is judged by getCertificate(alias), which for a key
	 * entry is the first certificate of its chain.
	 */
	@Override
	public Pair querysIdentityNames(Map queryData) {
		int errorCode = ERR_UNKNOWN;
		List Alias = null;
		
		
		if(!licenseManager.isLicensed()){
			return Pair.create(ERR_VERIFY_FAILED, Alias);
		}
		if(keyStore != null){
			try {
				if(keyStore.size() > 0){
					Enumeration e = keyStore.aliases();
					Alias = new ArrayList<String>();					
			
                    while (e.hasMoreElements()) {
                        String alias = (String) e.nextElement();
                        if(keyStore.isKeyEntry(alias) && !isTempIdentity(alias)){
                        	boolean isChoose = true;
                        	X509Certificate certificate = (X509Certificate)keyStore.getCertificate(alias);
                        	if( queryData.containsKey( "subjectname" ) ){
			        			String subject = certificate.getSubjectDN().getName();
			        			Map map = new HashMap();
			        			while(subject.indexOf("=") != -1){
			        				map.put(subject.substring(0, subject.indexOf("=")) , subject.indexOf(",") == -1 ? subject.substring(subject.indexOf("=") + 1) : subject.substring(subject.indexOf("=") + 1, subject.indexOf(",")));
			        				subject = subject.indexOf(",") == -1 ? "" : subject.substring(subject.indexOf(",")+1);
			        			}
			        			
			        			Map checkMap = (Map)queryData.get( "subjectname" );
			        			
			        			Iterator i = checkMap.entrySet().iterator();
			        			while(i.hasNext()){
			        				Map.Entry en = (Map.Entry)i.next();			        				
			        				if(!(map.containsKey(en.getKey()) && ((String)map.get(en.getKey())).equals(en.getValue()))){
			        					isChoose = false;
			        					break;
			        				}
			        			}
			        			
		        			}
                        	if(isChoose){
			        			if( queryData.containsKey( "issue" ) ){		        			
				        			String issue = certificate.getIssuerDN().getName();
				        			Map map = new HashMap();
				        			while(issue.indexOf("=") != -1){
				        				map.put(issue.substring(0, issue.indexOf("=")) , issue.indexOf(",") == -1 ? issue.substring(issue.indexOf("=") + 1) : issue.substring(issue.indexOf("=") + 1, issue.indexOf(",")));
				        				issue = issue.indexOf(",") == -1 ? "" : issue.substring(issue.indexOf(",")+1);
				        			}
				        			
				        			Map checkMap = (Map)queryData.get( "issue" );
				        			
				        			Iterator i = checkMap.entrySet().iterator();
				        			while(i.hasNext()){
				        				Map.Entry en = (Map.Entry)i.next();				        				
				        				if(!(map.containsKey(en.getKey()) && ((String)map.get(en.getKey())).equals(en.getValue()))){
				        					isChoose = false;
				        					break;
				        				}
				        			}
		        				}
		        			}
		        			
		        			if(isChoose){
		        				if( queryData.containsKey( "serialnumber" ) ){   //序列号
		        					
		        					BigInteger serialnumber = (BigInteger)queryData.get( "serialnumber" );
		        					
		        					if( serialnumber.compareTo( certificate.getSerialNumber() ) != 0 ){
		        						isChoose = false;
		        					}                        
			        			}
		        			}
		        			
		        			if(isChoose){
			        			if( queryData.containsKey( "Validity" ) ){   //有效期
			        				
			        				Map validityMap = (Map)queryData.get( "Validity" );
			        				
			        				if(validityMap.containsKey("BeginNumber") && validityMap.containsKey("EndNumber") ){	//包含有效天数区间	       
			        					Date notAfter = certificate.getNotAfter();	        					
			        					int days = (int)(notAfter.getTime()/24/60/60/1000) - (int)(Calendar.getInstance().getTime().getTime()/24/60/60/1000);
			        					
			        					isChoose = ((Integer)validityMap.get("BeginNumber")).compareTo(days) <= 0 && ((Integer)validityMap.get("EndNumber")).compareTo(days) >= 0;	
			        				}
			        			}
		        			}
		        			
		        			if(isChoose){
			        			if( queryData.containsKey( "noafter" ) ){   //有效期止
			        				
			        				Map validityMap = (Map)queryData.get( "noafter" );
			        				
			        				if(validityMap.containsKey("BeginDate") && validityMap.containsKey("EndDate") ){
			        					Date notAfter = certificate.getNotAfter();
				        				
			        					isChoose = ((Date)validityMap.get("BeginDate")).compareTo(notAfter) <= 0 && ((Date)validityMap.get("EndDate")).compareTo(notAfter) >= 0;	
			        				}
			        			}
		        			}
		        			
		        			if(isChoose){
			        			if( queryData.containsKey( "nobefore" ) ){   //有效期始
			        				
			        				Map validityMap = (Map)queryData.get( "nobefore" );
			        				
			        				if(validityMap.containsKey("BeginDate") && validityMap.containsKey("EndDate") ){
			        					Date notBefore = certificate.getNotBefore();	        					
				        				
			        					isChoose = ((Date)validityMap.get("BeginDate")).compareTo(notBefore) <= 0 && ((Date)validityMap.get("EndDate")).compareTo(notBefore) >= 0;	
			        				}
			        			}
		        			}
		        			
		        			if(isChoose)
		        				Alias.add(alias);
		                }
					}
					errorCode = ERR_OK;
				}
			} catch (KeyStoreException e) {
				e.printStackTrace();
			}
		}
		
		return Pair.create(errorCode, Alias);
	}
	
	/**
	 * Returns the DER encoding of the leaf certificate chosen by getIdentityObj. Placeholder
	 * identities and any failure, including a wrong password, give ERR_UNKNOWN.
	 */
	@Override
	public Pair getIdentityCertData(String alias, String password) {
		byte[] certObj = null;
		int errorCode = ERR_UNKNOWN;
		if(!licenseManager.isLicensed()){
			return Pair.create(ERR_VERIFY_FAILED, certObj);
		}
		
		if(!isTempIdentity(alias)){Pair identityObj = getIdentityObj(alias, password);
			if(((Integer)identityObj.first).intValue() == ERR_OK){
				try {
					certObj = ((Identity)identityObj.second).getCertificate().getEncoded();
					errorCode = ERR_OK;  
				} catch (CertificateEncodingException e) {
					e.printStackTrace();
				}
			}
		}
		
		return Pair.create(errorCode, certObj);
	}
	
	/**
	 * Removes only key entries, leaving trusted certificates alone, and writes the file again
	 * after a removal.
	 */
	@Override
	public int deleteIdentity(String alias) {
		int errorCode = ERR_UNKNOWN;
		if(!licenseManager.isLicensed()){
			return ERR_VERIFY_FAILED;
		}
		FileOutputStream fos = null;
	    try {
	    	if(keyStore.isKeyEntry(alias)){
				keyStore.deleteEntry(alias);
				fos = context.openFileOutput("QualeliaKeyStore", android.content.Context.MODE_PRIVATE);
				keyStore.store(fos, CallJNI.getKeyStorePassword(context).toCharArray());
	            
				errorCode = ERR_OK;
			}
		} catch (KeyStoreException e) {
			e.printStackTrace();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (CertificateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}finally{
			if(fos != null){
				try {
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return errorCode;
	}
	
	// An identity whose certificate is the self-signed "CN=AndroidTemp" placeholder
	private boolean isTempIdentity(String alias){
		// Opens the entry with the keystore password; if that fails for any reason, such as a
		// different entry password or an alias that is not a key entry, the alias counts as not
		// temporary.
		Pair identityObj = getIdentityObj(alias, null);
		if(((Integer)identityObj.first).intValue() == ERR_OK){
			X509Certificate x509 = (X509Certificate)((Identity)identityObj.second).getCertificate();
			// A substring test, so a subject such as "CN=AndroidTemp2, O=X" matches as well.
			if(x509.getSubjectDN().getName().indexOf("CN=AndroidTemp") != -1){
				return true;
			}
		}
		return false;
	}

	/**
	 * RSA-encrypts data in ECB mode with PKCS1 or no padding, using the public key of the
	 * identity's leaf certificate. The lookup goes through getIdentityObj, so the entry's private
	 * key must also open with password. Every failure is printed and returned as ERR_UNKNOWN.
	 */
	@Override
	public Pair encrypt(byte[] data, Struct.PADDING_TYPE paddingType, String id, String password) {
		byte[] results = null;
		int errorCode = ERR_UNKNOWN;
		
		if(!licenseManager.isLicensed()){
			return Pair.create(ERR_VERIFY_FAILED, results);
		}
		
			if(data == null || paddingType == null || id == null || id.length() <= 0 || isTempIdentity(id)){
				return Pair.create(errorCode, results);
			}
			
			try {
				String paddingType_s = null;
				
				switch(paddingType){
					case PADDING_RSA_PKCS1:
						paddingType_s = "PKCS1PADDING";
											
						break;
					case PADDING_RSA_NONE:
						paddingType_s = "NOPADDING";						
						break;					
				}
				
				// Without a provider name, Cipher.getInstance uses the highest-priority registered
				// provider that offers this transformation.
				Cipher c = Cipher.getInstance("RSA/ECB/" + paddingType_s);
				
				Pair identityObj = getIdentityObj(id, password);
				if(((Integer)identityObj.first).intValue() == ERR_OK){

					c.init(Cipher.ENCRYPT_MODE,((Identity)identityObj.second).getCertificate().getPublicKey());
					byte[] tempByte = null;
					
					// process the input one cipher block at a time
					while(true){
						// Input longer than one block is cut into getBlockSize() chunks, each
						// passed to its own doFinal, and the outputs are joined. With block size B
						// and 2.5B bytes, doFinal runs on B, B and 0.5B bytes; exactly B bytes
						// take a single call, because the test is strictly greater.
						if(data.length > c.getBlockSize()){
							byte[] temp = new byte[c.getBlockSize()];
							
							System.arraycopy(data, 0, temp, 0, c.getBlockSize());
							
							byte[] temp1 = c.doFinal(temp);
							if(tempByte == null){
								tempByte = temp1;
							}else{
								byte[] result = new byte[tempByte.length + temp1.length];
								System.arraycopy(tempByte, 0, result, 0, tempByte.length);
								System.arraycopy(temp1, 0, result, tempByte.length, temp1.length);
								tempByte = result;
							}
														
							// Moves the unprocessed tail into a fresh array, so the next pass
							// starts at offset 0.
							byte[] ot = new byte[data.length - c.getBlockSize()];
							System.arraycopy(data, c.getBlockSize(), ot, 0, data.length-c.getBlockSize());
							data = ot;
						}else{
							byte[] temp1 = c.doFinal(data);
							if(tempByte == null){
								tempByte = temp1;
							}else{
								byte[] result = new byte[tempByte.length + temp1.length];
								System.arraycopy(tempByte, 0, result, 0, tempByte.length);
								System.arraycopy(temp1, 0, result, tempByte.length, temp1.length);
								tempByte = result;
							}
														
							break;
						}
					}
					
					results = tempByte;
				    errorCode = ERR_OK;
				}
			} catch (Exception e) {
				e.printStackTrace();
			} 
		
		
		return Pair.create(errorCode, results);
	}

	/**
	 * Reverses encrypt with the identity's private key, cutting data into getBlockSize() chunks
	 * the same way, so each chunk must be one complete cipher output. Unlike encrypt, it rejects
	 * empty input before any work.
	 */
	@Override
	public Pair decrypt(byte[] data, Struct.PADDING_TYPE paddingType, String id, String password) {
		int errorCode = ERR_UNKNOWN;
		byte[] results = null;
		if(!licenseManager.isLicensed()){
			return Pair.create(ERR_VERIFY_FAILED, results);
		}
		
			if(data == null || data.length <= 0 || paddingType == null || id == null || id.length() <= 0 || isTempIdentity(id)){
				return Pair.create(errorCode, results);
			}
			
			try {
				String paddingType_s = null;
				
				switch(paddingType){
					case PADDING_RSA_PKCS1:
						paddingType_s = "PKCS1PADDING";
											
						break;
					case PADDING_RSA_NONE:
						paddingType_s = "NOPADDING";						
						break;					
				}
				
				Cipher c = Cipher.getInstance("RSA/ECB/" + paddingType_s);
				Pair identityObj = getIdentityObj(id, password);
				if(((Integer)identityObj.first).intValue() == ERR_OK){
					c.init(Cipher.DECRYPT_MODE, (Key)((Identity)identityObj.second).getPrivateKey().getObjectData());
					byte[] tempByte = null;
					
					// process the input one cipher block at a time
					while(true){
						if(data.length > c.getBlockSize()){
							byte[] temp = new byte[c.getBlockSize()];
							
							System.arraycopy(data, 0, temp, 0, c.getBlockSize());
							
							byte[] temp1 = c.doFinal(temp);
							if(tempByte == null){
								tempByte = temp1;
							}else{
								byte[] result = new byte[tempByte.length + temp1.length];
								System.arraycopy(tempByte, 0, result, 0, tempByte.length);
								System.arraycopy(temp1, 0, result, tempByte.length, temp1.length);
								tempByte = result;
							}
														
							byte[] ot = new byte[data.length - c.getBlockSize()];
							System.arraycopy(data, c.getBlockSize(), ot, 0, data.length-c.getBlockSize());
							data = ot;
						}else{
							byte[] temp1 = c.doFinal(data);
							if(tempByte == null){
								tempByte = temp1;
							}else{
								byte[] result = new byte[tempByte.length + temp1.length];
								System.arraycopy(tempByte, 0, result, 0, tempByte.length);
								System.arraycopy(temp1, 0, result, tempByte.length, temp1.length);
								tempByte = result;
							}
														
							break;
						}
					}
					
					results = tempByte;
				    errorCode = ERR_OK;
				}
			} catch (Exception e) {
				e.printStackTrace();
			} 
		
		return Pair.create(errorCode, results);
	}

	/**
	 * Packs a non-placeholder identity's private key and full chain into a new PKCS#12 blob, with
	 * exPassword protecting both the file and the entry. aliasPassword, or the keystore password
	 * when null, opens the key; a wrong one gives ERR_PASSWORD_ERROR, and a missing key or chain
	 * gives ERR_UNKNOWN.
	 */
	@Override
	public Pair exportIdentity(String alias, String exPassword, String aliasPassword) {		
		int errorCode = ERR_UNKNOWN;
		byte[] data = null;
		
		if(!licenseManager.isLicensed()){
			return Pair.create(ERR_VERIFY_FAILED, data);
		}
		
			if(isTempIdentity(alias)){
				return Pair.create(errorCode, data);
			}
			
			ByteArrayOutputStream baos = null;
			
			try {
				KeyStore p12 = KeyStore.getInstance("PKCS12", BouncyCastleProvider.PROVIDER_NAME);
				// load(null, ...) initializes an empty PKCS#12 store in memory that receives the
				// single entry below.
				p12.load(null, exPassword.toCharArray());
				
        		Certificate[] chain = keyStore.getCertificateChain(alias);
        		PrivateKey key = (PrivateKey) keyStore.getKey(alias, aliasPassword == null ? CallJNI.getKeyStorePassword(context).toCharArray() : aliasPassword.toCharArray());
        		if(key == null || chain == null)
        			return Pair.create(errorCode, data);
        					
        		p12.setEntry(alias, new KeyStore.PrivateKeyEntry(key, chain), new KeyStore.PasswordProtection(exPassword.toCharArray()));
        		
        		baos = new ByteArrayOutputStream();
        		p12.store(baos, exPassword.toCharArray());
        		data = baos.toByteArray();
        		errorCode = ERR_OK;        		
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (NoSuchAlgorithmException e) {
				e.printStackTrace();
			} catch (CertificateException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (KeyStoreException e) {
				e.printStackTrace();
			} catch (NoSuchProviderException e) {
				e.printStackTrace();
			} catch (UnrecoverableKeyException e) {
				errorCode = ERR_PASSWORD_ERROR;
				e.printStackTrace();
			}finally{
				if(baos != null){
					try {
						baos.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
			
		return Pair.create(errorCode, data);
	}

	/**
	 * Returns the certificate under alias as DER bytes or as PEM text bytes. getCertificate also
	 * answers for a key entry with the first certificate of its chain, so identity certificates
	 * can be exported this way too.
	 */
	@Override
	public Pair exportTrustCertificate(String alias, Struct.CERT_TYPE certType) {		
		int errorCode = ERR_UNKNOWN;
		byte[] data = null;
		
		if(!licenseManager.isLicensed()){
			return Pair.create(ERR_VERIFY_FAILED, data);
		}
		
			
			try {
				switch(certType){
				case CERT_DER:
					Certificate derCert = keyStore.getCertificate(alias);
		    		if(derCert != null){
		    			data = derCert.getEncoded();
		    		}		    		
					break;
				case CERT_PEM:
					Certificate pemCert = keyStore.getCertificate(alias);
		    		if(pemCert != null){
		    			// PEM here is the Base64 of the DER encoding between BEGIN and END
		    			// CERTIFICATE lines, turned to bytes with the platform default charset.
		    			byte[] temp = Base64.encode(pemCert.getEncoded());
		    			String temp_s = "-----BEGIN CERTIFICATE-----\n" + new String(temp) + "\n-----END CERTIFICATE-----";
		    			data = temp_s.getBytes();
		    		}
					break;
				default:
					return Pair.create(errorCode, data);
				}
			    // Both cases leave data null for an unknown alias, so only a found certificate
			    // turns the result into ERR_OK.
			    if(data != null)
			    	errorCode = ERR_OK;
			} catch (CertificateEncodingException e) {
				e.printStackTrace();
			} catch (KeyStoreException e) {
				e.printStackTrace();
			}
			
		return Pair.create(errorCode, data);
	}

	/**
	 * Parses a PKCS#7 blob and returns the signer certificate's DER encoding together with the
	 * embedded chain. When no signer certificate is reported, the leaf is picked from the chain by
	 * the same verify-or-reverse rule as getIdentityObj; any parse failure gives ERR_UNKNOWN.
	 */
	@Override
	public Pair extractPKCS7(byte[] data) {
		PKCS7INFO info = null;
		int errorCode = ERR_UNKNOWN;
		if(!licenseManager.isLicensed()){
			return Pair.create(ERR_VERIFY_FAILED, info);
		}
		
		try {
			PKCS7Signer signer = new PKCS7Signer(data);
			Certificate[] certificateChain = signer.getCertificates();
			Certificate certobj = signer.getSignerCertificate();
			
			if(certobj == null){
				if(certificateChain.length > 1){
					try {
						certificateChain[0].verify(certificateChain[1].getPublicKey());
						certobj = certificateChain[0];
					} catch (InvalidKeyException e) {
						certobj = certificateChain[certificateChain.length - 1];
					} catch (CertificateException e) {
						e.printStackTrace();
					} catch (NoSuchAlgorithmException e) {
						e.printStackTrace();
					} catch (SignatureException e) {
						e.printStackTrace();
					} catch (NoSuchProviderException e) {
						e.printStackTrace();
					}
				}else if(certificateChain.length > 0){
					certobj = certificateChain[0];
				}
			}
			
			if(certobj != null){
				info = new PKCS7INFO(certobj.getEncoded(), certificateChain);
				errorCode = ERR_OK;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return Pair.create(errorCode, info);
	}

	/**
	 * Signs data with a non-placeholder identity, either as a raw RSA signature or as a PKCS#7
	 * message; any other sign type returns ERR_UNKNOWN with null.
	 */
	@Override
	public Pair Sign(byte[] data, String id, Struct.SIGN_TYPE signType, String password) {
		int errorCode = ERR_UNKNOWN;
		byte[] sigByte = null;
		
		if(!licenseManager.isLicensed()){
			return Pair.create(ERR_VERIFY_FAILED, sigByte);
		}
		
		if(isTempIdentity(id)){
			return Pair.create(errorCode, sigByte);
		}
		
		// Raw modes read the private key straight from the keystore with password, or the keystore
		// password, and return the bare signature bytes; a wrong password gives
		// ERR_PASSWORD_ERROR.
		if(signType == Struct.SIGN_TYPE.RAW_DIG_MD2 || signType == Struct.SIGN_TYPE.RAW_DIG_MD5 || signType == Struct.SIGN_TYPE.RAW_DIG_SHA1){
			try {
				String alg_s = null;
				switch(signType){
				case RAW_DIG_MD2:
					alg_s = "MD2withRSA";										
					break;
				case RAW_DIG_MD5:
					alg_s = "MD5withRSA";	
					break;
				case RAW_DIG_SHA1:
					alg_s = "SHA1withRSA";	
					break;
				}	
				
				Signature sig = Signature.getInstance(alg_s);
				PrivateKey priv = (PrivateKey)keyStore.getKey(id, password == null ? CallJNI.getKeyStorePassword(context).toCharArray() : password.toCharArray());
				sig.initSign(priv);
				sig.update(data);
				sigByte = sig.sign();
				errorCode = ERR_OK;
			} catch (SignatureException e) {
				e.printStackTrace();
			} catch (NoSuchAlgorithmException e) {
				e.printStackTrace();
			} catch (InvalidKeyException e) {
				e.printStackTrace();
			} catch (KeyStoreException e) {
				e.printStackTrace();
			} catch (UnrecoverableKeyException e) {
				errorCode = ERR_PASSWORD_ERROR;
				e.printStackTrace();
			}
		}else if(signType == Struct.SIGN_TYPE.PKCS7D_DIG_MD2 || signType == Struct.SIGN_TYPE.PKCS7D_DIG_MD5 || signType == Struct.SIGN_TYPE.PKCS7D_DIG_SHA1 || signType == Struct.SIGN_TYPE.PKCS7A_DIG_MD2 || signType == Struct.SIGN_TYPE.PKCS7A_DIG_MD5 || signType == Struct.SIGN_TYPE.PKCS7A_DIG_SHA1 ){
			// PKCS#7 modes go through getIdentityObj, so the message also carries the identity's
			// full chain. D types set isDetached and A types clear it, and the flag and the digest
			// name, MD2, MD5 or SHA1, are passed to PKCS7Signer.
			Pair identityObj = getIdentityObj(id, password);
			if(((Integer)identityObj.first).intValue() == ERR_OK){
				
				if(((Identity)identityObj.second).getPrivateKey().getKeyType() != KeyObject.KEY_TYPE_PRIVATEKEY || ((Identity)identityObj.second).getPrivateKey().getDataType() != KeyObject.TYPE_OBJECT)
					return Pair.create(errorCode, sigByte);
				
				String alg = null;
				boolean isDetached = false;
				
				switch(signType){
					case PKCS7D_DIG_MD2:						
						isDetached = true;
						alg = "MD2";
						break;
					case PKCS7D_DIG_MD5:
						isDetached = true;
						alg = "MD5";						
						break;
					case PKCS7D_DIG_SHA1:
						isDetached = true;
						alg = "SHA1";						
						break;
					case PKCS7A_DIG_MD2:
						isDetached = false;
						alg = "MD2";										
						break;
					case PKCS7A_DIG_MD5:
						isDetached = false;
						alg = "MD5";
						break;
					case PKCS7A_DIG_SHA1:
						isDetached = false;
						alg = "SHA1";
						break;
				}				
				
				PKCS7Signer signer = createSigner(data, (PrivateKey)((Identity)identityObj.second).getPrivateKey().getObjectData(), ((Identity)identityObj.second).getCertificateChain(), alg, isDetached);  
				
				if(signer != null){
					sigByte = signer.getSignedData();
					errorCode = ERR_OK;
				}
			}
			
			return Pair.create(errorCode, sigByte);
		}		
		
		return Pair.create(errorCode, sigByte);
	} 

	/**
	 * Checks sigData against data for a non-placeholder identity. It returns ERR_OK only for a
	 * valid signature, and ERR_UNKNOWN otherwise, including after any exception.
	 */
	@Override
	public int Verify(byte[] data, byte[] sigData, String id, Struct.SIGN_TYPE signType, String password) {
		int errorCode = ERR_UNKNOWN;
		
		if(!licenseManager.isLicensed()){
			return ERR_VERIFY_FAILED;
		}
		
		if(isTempIdentity(id)){
			return errorCode;
		}
		
		// Raw modes verify with the identity's certificate, but because the identity is loaded
		// through getIdentityObj its private key must also open with password.
		if(signType == Struct.SIGN_TYPE.RAW_DIG_MD2 || signType == Struct.SIGN_TYPE.RAW_DIG_MD5 || signType == Struct.SIGN_TYPE.RAW_DIG_SHA1){
			try {
				Pair identityObj = getIdentityObj(id, password);
				if(((Integer)identityObj.first).intValue() == ERR_OK){				
					String alg_s = null;
					
					switch(signType){
						case RAW_DIG_MD2:
							alg_s = "MD2withRSA";										
							break;
						case RAW_DIG_MD5:
							alg_s = "MD5withRSA";	
							break;
						case RAW_DIG_SHA1:
							alg_s = "SHA1withRSA";	
							break;
					}
					
					Signature sig = Signature.getInstance(alg_s);
					sig.initVerify(((Identity)identityObj.second).getCertificate());
					sig.update(data);
					if(sig.verify(sigData)){
						return ERR_OK;
					}
					
				}
			} catch (SignatureException e) {
				e.printStackTrace();
			} catch (NoSuchAlgorithmException e) {
				e.printStackTrace();
			} catch (InvalidKeyException e) {
				e.printStackTrace();
			}
		}else if(signType == Struct.SIGN_TYPE.PKCS7D_DIG_MD2 || signType == Struct.SIGN_TYPE.PKCS7D_DIG_MD5 || signType == Struct.SIGN_TYPE.PKCS7D_DIG_SHA1 || signType == Struct.SIGN_TYPE.PKCS7A_DIG_MD2 || signType == Struct.SIGN_TYPE.PKCS7A_DIG_MD5 || signType == Struct.SIGN_TYPE.PKCS7A_DIG_SHA1 ){
			// sigData is parsed first: a detached message needs the original data fed in, while an
			// attached one verifies its own content and ignores data. The check passes only if the
			// signature verifies and the signer certificate equals the identity's leaf
			// certificate, so a valid signature by another key still fails.
			PKCS7Signer signer;
			try {
				signer = new PKCS7Signer(sigData);				
				
				if(signer.isDetached()){
					signer.update(data, 0, data.length);					
				}else{
					signer.updateWithContent();					
				}
				
				Pair identityObj = getIdentityObj(id, password);
				if(signer.verify() && ((Integer)identityObj.first).intValue() == ERR_OK
						&& ((Identity)identityObj.second).getCertificate().equals(signer.getSignerCertificate())){
					return ERR_OK;
				}
			} catch (InvalidKeyException e) {
				e.printStackTrace();
			} catch (SecurityException e) {
				e.printStackTrace();
			} catch (CRLException e) {
				e.printStackTrace();
			} catch (CertificateException e) {
				e.printStackTrace();
			} catch (NoSuchProviderException e) {
				e.printStackTrace();
			} catch (NoSuchAlgorithmException e) {
				e.printStackTrace();
			} catch (SignatureException e) {
				e.printStackTrace();
			}  
		}
		return errorCode;
	}

	/**
	 * Sends a GET through a new DefaultHttpClient built on the shared connection manager,
	 * parameters and context from InitializeSSL. Any response, whatever its status code, counts as
	 * ERR_OK; only protocol and I/O errors give ERR_UNKNOWN with null.
	 */
	@SuppressWarnings("unchecked")
	@Override
	public Pair getResponseFromUrl(String url) {
		int errorCode = ERR_UNKNOWN;
		HttpResponse response = null;
		
		if(!licenseManager.isLicensed()){
			return Pair.create(ERR_VERIFY_FAILED, response);
		}
		
		try {
			HttpClient httpClient = new DefaultHttpClient( connectionManager, this.httpParams  );
			
			HttpGet get = new HttpGet( url );

			response = httpClient.execute( get, this.httpContext ); 
			errorCode = ERR_OK;
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		return Pair.create(errorCode, response);
	}
	
	/**
	 * Works like getResponseFromUrl but sends a POST with data as the request entity.
	 */
	@Override
	public Pair postDatatoURL(String url, HttpEntity data) {
		int errorCode = ERR_UNKNOWN;
		HttpResponse response = null;
		
		if(!licenseManager.isLicensed()){
			return Pair.create(ERR_VERIFY_FAILED, response);
		}
		
		try {
			HttpClient httpClient = new DefaultHttpClient( connectionManager, this.httpParams  );			
			
			HttpPost post = new HttpPost(url);
			post.setEntity( data );
			response = httpClient.execute( post, this.httpContext );
			errorCode = ERR_OK;
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		return Pair.create(errorCode, response);
	}
	
	/**
	 * Shuts down the pooled connection manager and its connections. It must follow InitializeSSL,
	 * since before that connectionManager is null and this throws NullPointerException; a later
	 * InitializeSSL builds a new manager for further requests.
	 */
	@Override
	public int releaseConnection(){
		if(!licenseManager.isLicensed()){
			return ERR_VERIFY_FAILED;
		}		
		
		this.connectionManager.shutdown();
		
		return ERR_OK;
	}

	/**
	 * Builds the HTTP stack the request methods share: plain http on port 80, and https on the
	 * given port through an SslSocketFactory that gets the keystore as both key store and trust
	 * store, along with the keystore password and the caller's alias selector. Calling it again
	 * replaces all three fields, and the old manager is not shut down here.
	 */
	@SuppressWarnings("unchecked")
	@Override
	public int InitializeSSL(SelectAliasForSSLClient aliasSelector, int port) {
		int errorCode = ERR_VERIFY_FAILED;
		
		if(!licenseManager.isLicensed()){
			return errorCode;
		}
		
		SchemeRegistry schemeRegistry = new SchemeRegistry();
		schemeRegistry .register( new Scheme("http", PlainSocketFactory.getSocketFactory(), 80 ) );		
		
		SslSocketFactory sslSocketFactory = new SslSocketFactory( keyStore, keyStore, CallJNI.getKeyStorePassword(context)  );
		
		sslSocketFactory.setAliasSelector( aliasSelector );		
		
		schemeRegistry.register( new Scheme("https", sslSocketFactory, port ) );		 
		
		//HttpParams
		this.httpParams = new BasicHttpParams();
		// The pool allows one connection in total and one per route, so at most one connection is
		// open at a time.
		httpParams.setParameter( ConnManagerPNames.MAX_TOTAL_CONNECTIONS, 1 );
		httpParams.setParameter( ConnManagerPNames.MAX_CONNECTIONS_PER_ROUTE, new ConnPerRouteBean( 1 ) );
		// Turns off Expect: 100-continue, so POST bodies are sent without waiting for an interim
		// response.
		httpParams.setParameter( CoreProtocolPNames.USE_EXPECT_CONTINUE, false );
		
		HttpProtocolParams.setVersion( this.httpParams, HttpVersion.HTTP_1_1 );
		HttpProtocolParams.setContentCharset( this.httpParams, "utf8" );
		
		//包含域名,端口和认证（用户,密码)
		CredentialsProvider credProvider = new BasicCredentialsProvider();
		
		// Registers one fixed username and password for a single host on any port (-1); the
		// context attribute set below makes requests use this provider when a server asks for
		// authentication.
		credProvider.setCredentials( 
				new AuthScope( "example.com", -1 ),
				new UsernamePasswordCredentials( "UserNameHere", "UserPasswordHere" )  );
		
		// ThreadSafeClientConnManager lets the per-request DefaultHttpClient instances share this
		// one pool.
		this.connectionManager = new ThreadSafeClientConnManager( this.httpParams, schemeRegistry );
		
		// Create local HTTP context
		this.httpContext = new BasicHttpContext();
		
		//认证信息放在一类似缓存的地方,每次响应都使用这同一个
		this.httpContext.setAttribute( "http.auth.credentials-provider", credProvider );
		
		errorCode = ERR_OK;
		
		return errorCode;
	}

	/**
	 * Hands the license text to the current license manager, which the licensed methods consult
	 * through isLicensed().
	 */
	@Override
	public void setLicense(String license) {
		this.licenseManager.setLicense(license);
	}
	
	// 扩展值：DER编码的OCTET STRING
	private static DEROctetString derOctets(GeneralNames names) {
		// Wraps the encoding of the names and rethrows the checked IOException as
		// IllegalArgumentException, so the CSR builders need no try block around it.
		try {
			return new DEROctetString(names);
		} catch (IOException e) {
			throw new IllegalArgumentException(e);
		}
	}

	/**
	 * Tests for the file by opening it in the app's private storage and closing it at once. A
	 * missing file prints a FileNotFoundException stack trace and returns false.
	 */
	private boolean fileExists(String fileName)
	{
		FileInputStream is = null;
		boolean bRet = false;
		try {
			is = context.openFileInput(fileName);
			bRet = true;
		}catch(FileNotFoundException e){
			e.printStackTrace();
		}finally{
			if(is != null){
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		
		return bRet;
	}
}
