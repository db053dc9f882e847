package cn.qualelia.sercurity;

/**
 * Output format selected when calling exportTrustCertificate.
 */
public enum Struct$CERT_TYPE {
     CERT_PEM,  /**PEM格式证书*/
     CERT_DER,  /**DER格式证书*/
     CERT_PFX   /**即PKCS12格式*/

}
