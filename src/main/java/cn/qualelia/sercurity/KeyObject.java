/*
 * Holds one key value in a slot chosen by the data type given at construction: a long, a byte
 * array or an object. Each getter returns its slot only when the type matches, and each setter
 * writes at most once into an unset slot.
 */
package cn.qualelia.sercurity;

public class KeyObject {
	/*
	 * Data type
	 */
	public static final int TYPE_LONG = 1;
	public static final int TYPE_BYTE = 2;
	public static final int TYPE_OBJECT = 3;

	public static final int KEY_TYPE_PUBLICKEY = 0x0000000B;
	public static final int KEY_TYPE_PRIVATEKEY = 0x0000000C;

	private int dataType = 0;
	private int keyType = 0;
	private long longData = 0;
	private byte[] byteArrayData = null;
	private Object objectData = null;

	/**
	 * Data type and key type are set only here and cannot change afterwards.
	 */
	public KeyObject(int dt, int kt) {
		dataType = dt;
		keyType = kt;

	}

	public byte[] getByteArrayData() {
		if (dataType == TYPE_BYTE) {
			return byteArrayData;
		}
		return null;
	}

	public int getDataType() {
		return dataType;
	}

	public int getKeyType() {
		return keyType;
	}

	public long getLongData() {
		if (dataType == TYPE_LONG) {
			return longData;
		}
		return 0;
	}

	public Object getObjectData() {
		if (dataType == TYPE_OBJECT) {
			return objectData;
		}
		return null;
	}

	/**
	 * Passing null leaves the slot unset, so a later call can still fill it.
	 */
	public void setByteArrayData(byte[] byteArrayData) {
		if (dataType == TYPE_BYTE && null == this.byteArrayData)
			this.byteArrayData = byteArrayData;
	}

	/**
	 * Zero counts as unset, so after storing 0 a later nonzero value is still accepted.
	 */
	public void setLongData(long longData) {
		if (dataType == TYPE_LONG && 0 == this.longData)
			this.longData = longData;
	}

	public void setObjectData(Object objectData) {
		if (dataType == TYPE_OBJECT && null == this.objectData)
			this.objectData = objectData;
	}

}
