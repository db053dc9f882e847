package com.zalravel.tzt.android.util;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Numbered private storage slots, each an app-private file. Opened for writing, a slot is
 * emptied; opened for reading, a missing slot throws.
 */
public class StorageManager {
	FileInputStream in;
	FileOutputStream out;

	public StorageManager(Context context, int slot, boolean write) throws IOException {
		// For example, slot 3 is the file tztstore3.
		String name = "tztstore" + slot;
		if (write) {
			// MODE_PRIVATE truncates the file on open, so the old contents are gone even if
			// nothing is written.
			out = context.openFileOutput(name, Context.MODE_PRIVATE);
		} else {
			in = context.openFileInput(name);
		}
	}

	/**
	 * Only for a slot opened for reading. Reads to the end of the file.
	 */
	public byte[] read() throws IOException {
		ByteArrayOutputStream data = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		for (int n; (n = in.read(buffer)) > 0;) {
			data.write(buffer, 0, n);
		}
		return data.toByteArray();
	}

	public void write(byte[] data) throws IOException {
		out.write(data);
	}

	public void close() throws IOException {
		if (in != null) {
			in.close();
		}
		if (out != null) {
			out.close();
		}
	}
}
