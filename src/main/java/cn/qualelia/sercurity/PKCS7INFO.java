/*
 * Holds raw CMS data with a certificate chain, keeping the references as passed; getCertData
 * returns the cmsData argument.
 */
package cn.qualelia.sercurity;

import java.security.cert.Certificate;

public class PKCS7INFO {
	   private byte[] certData = null;
	   private Certificate[] certChain = null;
       
       public PKCS7INFO(byte[] cmsData,Certificate[] certChain){
    	   certData = cmsData;
    	   this.certChain = certChain;
       }

	public Certificate[] getCertChain() {
		return certChain;
	}

	public byte[] getCertData() {
		return certData;
	}
}
