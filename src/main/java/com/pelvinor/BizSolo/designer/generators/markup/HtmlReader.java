/*
 * Rewrites a character stream so that markers that open with a begin sequence and close with an
 * end sequence get single-character delimiters, e.g. "&lt;bizsite ...&gt;" becomes "<bizsite
 * ...>". read() drives a two-state machine over a PushbackReader. On the first char of a sequence
 * it peeks at the rest through same(), which pushes the peeked chars back. On a match, ignore()
 * then consumes them. The block read and the static filter helpers all go through read().
 */
package com.pelvinor.BizSolo.designer.generators.markup;

import com.pelvinor.sbm.util.SBMUtil;

import java.io.FileInputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PushbackReader;
import java.io.Reader;
import java.io.StringReader;
import java.io.Writer;

public class HtmlReader extends Reader {
	protected PushbackReader pushbackReader;
	protected char[] beg_seq;
	protected char c_begin;
	protected int begin_offset;
	protected char[] end_seq;
	protected char c_end;

	protected static final int STATUS_NEUTRAL = 0;
	protected static final int STATUS_TAG = 1;
	protected int status;

	protected HtmlReader(Reader in, char[] beg_seq, char c_begin,
			int begin_offset, char[] end_seq, char c_end) {
		// The pushback buffer must hold the longest sequence minus its first char, since same()
		// unreads that many; "&lt;bizsite" needs 10. PushbackReader rejects a size below 1, so at
		// least one sequence must have two or more chars.
		this.pushbackReader = new PushbackReader(in, Math.max(beg_seq.length,
				end_seq.length) - 1);
		this.beg_seq = SBMUtil.arrayCopy(beg_seq);
		this.c_begin = c_begin;
		this.begin_offset = begin_offset;
		this.end_seq = SBMUtil.arrayCopy(end_seq);
		this.c_end = c_end;
		status = STATUS_NEUTRAL;
	}

	/**
	 * 
	 * @see java.io.Reader#read()
	 */
	@Override
	public int read() throws IOException {
		int b = pushbackReader.read();
		if (b == -1) {
			return -1;
		}
		switch (status) {
		case STATUS_NEUTRAL:
			if ((b == beg_seq[0]) && enterTag()) {
				status = STATUS_TAG;
				// The first char is already consumed, so begin_offset - 1 more are skipped. For
				// "&lt;bizsite" with offset 4 this drops "lt;", returns '<' and lets "bizsite"
				// pass through unchanged.
				ignore(begin_offset - 1);
				return c_begin;
			} else {
				return b;
			}
		case STATUS_TAG:
			// The end sequence is looked for only inside a tag and the begin sequence only outside
			// one, so a lone "&gt;" in plain text is copied as is.
			if ((b == end_seq[0]) && exitTag()) {
				status = STATUS_NEUTRAL;
				ignore(end_seq.length - 1);
				return c_end;
			} else {
				return b;
			}
		default:
			return b;
		}
	}

	/**
	 * 
	 * @see java.io.Reader#close()
	 */
	@Override
	public void close() throws IOException {
		pushbackReader.close();
	}

	/**
	 * 
	 * @see java.io.Reader#read(char[],int,int)
	 */
	@Override
	public int read(char b[], int off, int len) throws IOException {
		int i = 0;
		// Fills up to len chars one read() at a time. It returns -1 only when input ends before
		// any char is read; otherwise it returns the count read so far.
		while (i < len) {
			int current;
			if ((current = read()) != -1) {
				b[off + i] = (char) current;
				i++;
			} else {
				if (i == 0) {
					return -1;
				}
				break;
			}
		}
		return i;
	}

	/**
	 * Discards up to n chars and returns how many were actually skipped, which is fewer if input
	 * ends first.
	 */
	protected long ignore(long n) throws IOException {
		int i = 0;
		while (i < n) {
			if (pushbackReader.read() == -1) {
				break;
			}
			i++;
		}
		return i;
	}

	protected boolean enterTag() throws IOException {
		// A one-char sequence such as ">" gives an empty buffer, so same() reads nothing, len is 0
		// and it reports a match.
		char[] buf = new char[beg_seq.length - 1];
		return same(buf, beg_seq);
	}

	protected boolean exitTag() throws IOException {
		char[] buf = new char[end_seq.length - 1];
		return same(buf, end_seq);
	}

	protected boolean same(char buf[], char[] witness) throws IOException {
		boolean result = true;
		int len = pushbackReader.read(buf);

		// A short read, as near end of input, counts as no match. witness[0] is skipped because
		// the caller has already compared it.
		if ((witness.length - 1) == len) {
			for (int i = 1; i < witness.length; i++) {
				if (witness[i] != buf[i - 1]) {
					result = false;
					break;
				}
			}
		} else {
			result = false;
		}

		// at end of input nothing was read, so there is nothing to push back
		if (len > 0) {
			// Unreading restores the peeked chars so read() sees them again; on a match the caller
			// then skips them with ignore().
			pushbackReader.unread(buf, 0, len);
		}

		return result;
	}

	public static HtmlReader create(Reader in, int type) {
		// Any type other than the three constants falls back to ESCAPE_TO_TAG.
		switch (type) {
		case ESCAPE_TO_TAG:
			return create(in, "&lt;bizsite", '<', 4, "&gt;", '>');
		case TAG_TO_CURLY:
			return create(in, "<bizsite", '{', 1, ">", '}');
		case CURLY_TO_TAG:
			return create(in, "{bizsite", '<', 1, "}", '>');
		default:
			return create(in, "&lt;bizsite", '<', 4, "&gt;", '>');
		}
	}

	protected static HtmlReader create(Reader in, String begin, char c_begin,
			int begin_offset, String end, char c_end) {
		char[] beg_seq = new char[begin.length()];
		begin.getChars(0, begin.length(), beg_seq, 0);
		char[] end_seq = new char[end.length()];
		end.getChars(0, end.length(), end_seq, 0);
		return new HtmlReader(in, beg_seq, c_begin, begin_offset, end_seq, c_end);
	}

	public static String filter(String buf, int action) throws IOException {
		HtmlReader reader = create(new StringReader(buf), action);
		StringBuffer sb = new StringBuffer(buf.length());
		int c;
		while ((c = reader.read()) != -1) {
			sb.append((char) c);
		}
		return sb.toString();
	}

	public static void filter(String buf, int action, Writer writer)
			throws IOException {
		HtmlReader reader = create(new StringReader(buf), action);
		int c;
		while ((c = reader.read()) != -1) {
			writer.write(c);
		}
	}

	/*---------- ESCAPE_TO_TAG, TAG_TO_CURLY, CURLY_TO_TAG ----------*/

	public static final int ESCAPE_TO_TAG = 0;
	public static final int TAG_TO_CURLY = 1;
	public static final int CURLY_TO_TAG = 2;

	private final static int[] actions = { ESCAPE_TO_TAG, TAG_TO_CURLY,
			CURLY_TO_TAG };

	private final static String[] msg = { "ESCAPE_TO_TAG", "TAG_TO_CURLY",
			"CURLY_TO_TAG" };

	public static void testAll(String args[]) throws Exception {
		for (int i = 0; i < 3; i++) {
			System.out.print("\n" + msg[i] + "\n"); //$NON-NLS-1$ //$NON-NLS-2$
			InputStream is = HtmlInputStream.create(new FileInputStream(
					args[i]), actions[i]);
			byte[] b = new byte[10240];
			is.read(b);
			System.out.write(b);
		}
	}

	public static void main(String args[]) throws Exception {
		if (args.length < 1) {
			System.out
					.println("Usage: HtmlReader ESCAPE_TO_TAG|TAG_TO_CURLY|CURLY_TO_TAG [filename]"); //$NON-NLS-1$
			return;
		}
		// An unrecognised action name leaves 0, i.e. ESCAPE_TO_TAG.
		int action = 0;
		for (int i = 0; i < 3; i++) {
			if (msg[i].equals(args[0])) {
				action = actions[i];
			}
		}
		Reader rd;
		if (args.length >= 2) {
			rd = create(new FileReader(args[1]), action);
		} else {
			rd = create(new InputStreamReader(System.in), action);
		}

		int b;
		while ((b = rd.read()) != -1)
			System.out.print((char)b);
	}
}
