/*
 * Groups string keys for certificate fields and name attributes with enums for certificate
 * formats, key types, RSA padding and signature modes, which the provider API takes as parameters.
 */
package cn.qualelia.sercurity;

/**
 * 证书相关字段名等常量
 */
public class Struct {
	
public static final String VALIDITY = "Validity";
public static final String NOT_BEFORE = "nobefore";
public static final String NOT_AFTER = "noafter";
public static final String ISSUE_NAME = "issue";
public static final String SUBJECT_NAME = "subjectname";
public static final String SERIAL_NUMBER = "serialnumber";
/**
 * LN_ keys use long attribute names such as commonName rather than short forms.
 */
public static final String LN_commonName = "commonName";
public static final String LN_countryName = "countryName";
public static final String LN_localityName = "localityName";
public static final String LN_stateOrProvinceName = "stateOrProvinceName";
public static final String LN_organizationName = "organizationName";
public static final String LN_organizationalUnitName = "organizationalUnitName";
public static final String LN_streetAddress = "streetAddress";
public static final String LN_pkcs9_emailAddress = "emailAddress";
/**
 * Number and date keys come in begin/end pairs that bound a range.
 */
public static final String BEGIN_NUMBER = "BeginNumber";
public static final String END_NUMBER = "EndNumber";
public static final String BEGIN_DATE = "BeginDate";
public static final String END_DATE = "EndDate";

public enum CERT_TYPE {
     CERT_PEM,  /**PEM格式证书*/
     CERT_DER,  /**DER格式证书*/
     CERT_PFX   /**即PKCS12格式*/

}

public enum KEY_TYPE {
	/**
	 * KEY_RSA is the only constant, and the constructor ignores its 0 argument, so that number
	 * cannot be read back.
	 */
	KEY_RSA(0);
	private KEY_TYPE(int key_type_rsa){
	}
}

public enum PADDING_TYPE {
    PADDING_RSA_NONE,
    PADDING_RSA_PKCS1,
    
}

/*
 *表示数字签名过程
 */
public enum SIGN_TYPE {
		/**
		 * Nine constants cross three forms (RAW, PKCS7D, PKCS7A) with three digests (MD2, MD5,
		 * SHA1).
		 */
		RAW_DIG_MD2,RAW_DIG_MD5,RAW_DIG_SHA1,
		PKCS7D_DIG_MD2,PKCS7D_DIG_MD5,PKCS7D_DIG_SHA1,
		PKCS7A_DIG_MD2,PKCS7A_DIG_MD5,PKCS7A_DIG_SHA1;
}

}
