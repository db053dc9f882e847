/*
 * Checked IOException that carries only a detail message; the Base64 streams throw it when the
 * coder rejects input.
 */
package cn.qualelia.sercurity;

import java.io.IOException;

public class Base64DataException extends IOException {

	public Base64DataException(String detailMessage) {
		super(detailMessage);
	}

}
