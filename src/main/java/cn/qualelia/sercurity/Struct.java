package cn.qualelia.sercurity;

/**
 * 证书相关字段名等常量
 */
public class Struct {
	
/**
 * Map keys for certificate fields. Values are exact, case-sensitive strings, and the LN_ values
 * spell standard X.509 attribute long names.
 */
public static final String VALIDITY = "Validity";
public static final String NOT_BEFORE = "nobefore";
public static final String NOT_AFTER = "noafter";
public static final String ISSUE_NAME = "issue";
public static final String SUBJECT_NAME = "subjectname";
public static final String SERIAL_NUMBER = "serialnumber";
public static final String LN_commonName = "commonName";
public static final String LN_countryName = "countryName";
public static final String LN_localityName = "localityName";
public static final String LN_stateOrProvinceName = "stateOrProvinceName";
public static final String LN_organizationName = "organizationName";
public static final String LN_organizationalUnitName = "organizationalUnitName";
public static final String LN_streetAddress = "streetAddress";
public static final String LN_pkcs9_emailAddress = "emailAddress";
public static final String BEGIN_NUMBER = "BeginNumber";
public static final String END_NUMBER = "EndNumber";
public static final String BEGIN_DATE = "BeginDate";
public static final String END_DATE = "EndDate";

}
