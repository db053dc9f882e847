package cn.qualelia.sercurity;

public enum Struct$KEY_TYPE {
	KEY_RSA(0);
	/**
	 * The int is not stored, so KEY_RSA carries nothing beyond its name and ordinal.
	 */
	private Struct$KEY_TYPE(int key_type_rsa){
	}
}
