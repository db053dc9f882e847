package cn.qualelia.sercurity;

/*
 *表示数字签名过程
 */
public enum Struct$SIGN_TYPE {
		/**
		 * Each form comes in MD2, MD5 and SHA1 variants; reordering changes ordinal values.
		 */
		RAW_DIG_MD2,RAW_DIG_MD5,RAW_DIG_SHA1,
		PKCS7D_DIG_MD2,PKCS7D_DIG_MD5,PKCS7D_DIG_SHA1,
		PKCS7A_DIG_MD2,PKCS7A_DIG_MD5,PKCS7A_DIG_SHA1;
}
