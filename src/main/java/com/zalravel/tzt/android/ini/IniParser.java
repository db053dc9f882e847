/*
 * Parses INI-style text from a byte range. Section names are upper-cased and kept in first-seen
 * order in sectionNames, and sections maps each name to a map of upper-cased keys to values. The
 * constructor copies data from start to end, with end capped at the array length. It decodes with
 * the given charset, or UTF-8 when that is empty, and parses right away. getSection then looks up
 * sections regardless of case. An empty range leaves sections and sectionNames null.
 */
package com.zalravel.tzt.android.ini;

import java.util.ArrayList;
import java.util.HashMap;

public class IniParser {

	byte[] data = new byte[0];

	String text = "";

	String charset = "UTF-8";

	public IniParser(byte[] data, int start, int end, String charset) {
		if (charset.length() > 0) {
			this.charset = charset;
		}
		if (end > data.length) {
			end = data.length;
		}
		int length = end - start;
		if (length > 0) {
			this.data = new byte[length];
			System.arraycopy(data, start, this.data, 0, length);
			sectionNames = new ArrayList<String>();
			sections = new HashMap<String, HashMap<String, String>>();// <section, <key, value>>
			// The lines field is still null here, so the split lines exist only inside parse and
			// the field stays null.
			parse(lines, sectionNames, sections);
		}
	}

	public HashMap<String, HashMap<String, String>> sections = null;
	public ArrayList<String> lines = null, sectionNames = null;

	private void parse(ArrayList<String> lines, ArrayList<String> sectionNames,
			HashMap<String, HashMap<String, String>> sections) {
		int equalpos = 0;
		String line, section = null, key, value;
		HashMap<String, String> item = null;
		if (sectionNames == null) {
			sectionNames = new ArrayList<String>();
		}
		sectionNames.clear();
		if (sections == null) {
			sections = new HashMap<String, HashMap<String, String>>();
		}
		sections.clear();

		if (data == null || data.length <= 0) {
			return;
		}
		String iniText;
		if (charset.length() > 0) {
			iniText = StringCodec.decode(data, 0, data.length, charset);
		} else {
			iniText = StringCodec.decode(data, 0, data.length);
		}

		// Line endings become "\n" so that CRLF, CR and LF text all split the same way.
		iniText = iniText.replaceAll("\r\n", "\n").replaceAll("\r", "\n");

		if (lines == null) {
			lines = new ArrayList<String>();
		}
		AppUtils.split(iniText, "\n", lines);
		for (int i = 0; i < lines.size(); i++) {
			line = lines.get(i).trim();
			// Blank lines and lines starting with ';' are skipped.
			if (line.length() <= 0 || line.charAt(0) == ';') {
				continue;
			}
			if (line.charAt(0) == '[') {
				equalpos = line.indexOf(']');
				// A '[' line with no ']' falls through and is read as a key line.
				if (equalpos > 0) {
					// The finished section is stored only when the next header is seen. A repeated
					// name is not added to sectionNames a second time; its entries join its earlier
					// ones.
					if (sectionNames.size() > 0 && item != null) {
						sections.put(section, item);
					}
					section = line.substring(1, equalpos).toUpperCase();
					if (sectionNames.indexOf(section) < 0) {
						sectionNames.add(section);
					}
					item = sections.containsKey(section) ? sections.get(section) : new HashMap<String, String>();
					continue;
				}
			}
			// 没有"="时，键和值都是整行
			key = line;
			value = line;
			equalpos = line.indexOf("=");
			// A line is split only when '=' comes after its first character, so "A=1" gives key
			// "A" and value "1" and "B=" gives "B" and "". Spaces around '=' stay part of the key
			// and the value.
			if (equalpos > 0) {
				key = line.substring(0, equalpos);
				value = "";
				if (equalpos < line.length() - 1) {
					value = line.substring(equalpos + 1);
				}
			}
			// Lines that come before the first section header are dropped, because item is still
			// null.
			if (item != null) {
				item.put(key.toUpperCase(), value);
			}
		}

		if (sectionNames.size() > 0 && item != null) {// 添加最后一组item key val
			sections.put(section, item);
		}
	}

	/*
	 * 返回指定名称（不区分大小写）的节，若指定的名称不存在，则返回一个空的HashMap。
	 */
	public HashMap<String, String> getSection(String section) {
		// Returns a new empty map for an unknown section or empty input, so changes to it are not
		// stored.
		if (sections != null) {
			if (sections.containsKey(section.toUpperCase())) {
				return sections.get(section.toUpperCase());
			}
		}
		return new HashMap<String, String>();

	}
}
