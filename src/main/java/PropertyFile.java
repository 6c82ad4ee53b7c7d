import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

/**
 * Property file containing key value mixed with other text.
 */
public final class PropertyFile {
	private String content = "";

	/**
	 * Load property file from the archive.
	 *
	 * @param name    absolute name
	 */
	public final boolean loadFromResource(String name) {
		return readStream(name, BaseMidlet.openResource(name));
	}

	/**
	 * Load property file from phone memory.
	 *
	 * @param name    absolute name
	 */
	public final boolean loadFromFile(String name) {
		return readStream(name, BaseMidlet.openStream(name, true));
	}

	private boolean readStream(String name, InputStream is) {
		final StringBuffer sb = new StringBuffer();
		boolean failed = false;
		try {
			if (is == null) {
				LogScreen.log(" Cannot read " + name);
				return false;
			}
			int c;
			while ((c = is.read()) != -1) {
				// Each byte becomes one char, so multi-byte characters are split into several
				// chars.
				sb.append((char)c);
			}
			// Content is replaced only after a complete read; a failed read keeps the previous
			// text.
			content = sb.toString();
		} catch (IOException e) {
			LogScreen.logError("PropertyBase.load", e);
			failed = true;
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					LogScreen.logError("PropertyBase.load", e);
				}
			}
		}
		if (failed) {
			LogScreen.log(" Cannot read " + name);
			return false;
		}
		return true;
	}

	/**
	 * Get integer value.
	 *
	 * @param key    key
	 * @return value of key or 0 when key is not found
	 */
	public final int getInt(String key) {
		final String val = getString(key);
		// A missing key gives 0; a value that is not a number throws NumberFormatException.
		return val != null ? Integer.parseInt(val) : 0;
	}

	/**
	 * Get string value.
	 *
	 * @param key    key
	 * @return value of key or <code>null</code> when key is not found
	 */
	public final String getString(String key) {
		final Vector v = new Vector();
		collectValue(key, v, 0);
		return v.size() != 0 ? (String)v.elementAt(0) : null;
	}

	private int collectValue(String key, Vector v, int start) {
		// The leading newline lets a key on the first line match. Example: key b in "a=1\nb=2"
		// gives pos 4, and the value starts at index 6.
		final int pos = ('\n' + content).indexOf('\n' + key + '=', start);
		if (pos == -1) {
			return -1;
		}
		final int valueStart = pos + key.length() + 1;
		int end = valueStart;
		// The value runs to the end of its line, and carriage returns are excluded.
		for (; end < content.length() && isLineChar(content.charAt(end)); ++end) {
			// nop
		}
		v.addElement(content.substring(valueStart, end));
		// The index returned is the value's last character, so collectValues resumes searching
		// after this match.
		return end - 1;
	}

	/**
	 * Collected all matches of key.
	 * Appends the result to <code>v</code>.
	 *
	 * @param key    key
	 * @param v      container for string values
	 */
	public final void collectValues(String key, Vector v) {
		int start = 0;
		while ((start = collectValue(key, v, start)) != -1) {
			// nop
		}
	}

	public final String[] getLines() {
		Vector lines = new Vector();
		final StringBuffer sb = new StringBuffer();
		for (int i=0;i<content.length();i++) {
			final char c = content.charAt(i);
			if (isLineChar(c)) {
				sb.append(c);
			} else if (isNewline(c)) {
				lines.addElement(sb.toString());
				sb.setLength(0);
			}
		}
		if (sb.length()>0) {
			lines.addElement(sb.toString());
		}
		final String[] linesArr = new String[lines.size()];
		for (int i=0;i<lines.size();i++) {
			linesArr[i] = (String) lines.elementAt(i);
		}
		return linesArr;
	}

	private static boolean isNewline(char c) {
		return c=='\n';
	}

	private static boolean isLineChar(char c) {
		return c!='\n' && c!='\r';
	}
}
