/*
 * Bundles a certificate, its chain and an optional private key, keeping the key only when its
 * KeyObject reports the private-key type.
 */
package cn.qualelia.sercurity;

import java.security.cert.Certificate;

public class Identity {
    private Certificate certificate = null;
    private Certificate[] certificateChain = null;
	private KeyObject privateKey = null;
	public Identity(Certificate cert, Certificate[] certChain,KeyObject key) {
		certificate = cert;
		certificateChain = certChain;
		// A null key or a public key leaves privateKey null, so getPrivateKey returns null.
		if(key!=null && key.getKeyType()==KeyObject.KEY_TYPE_PRIVATEKEY){
			privateKey = key;
		}	
	}
	public Certificate getCertificate() {
		return certificate;
	}
	public Certificate[] getCertificateChain() {
		return certificateChain;
	}
	public KeyObject getPrivateKey() {
		return privateKey;
	}
	
	
}
