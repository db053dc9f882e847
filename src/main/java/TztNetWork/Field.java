package TztNetWork;

/**
 * One named value of a Packet; value holds the text as UTF-8 bytes.
 */
public class Field {
	/**
	 * Kept in its original case; Packet keys fields by the lower-cased form.
	 */
	public String name;
	public byte[] value;

	public Field(String name, byte[] value) {
		this.name = name;
		this.value = value;
	}
}
