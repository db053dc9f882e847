package cn.qualelia.sercurity;

/**
 * RSA padding choice passed to encrypt and decrypt.
 */
public enum Struct$PADDING_TYPE {
    PADDING_RSA_NONE,
    PADDING_RSA_PKCS1,
    
}
