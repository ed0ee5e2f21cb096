/*
 * Compiles a pattern once into a native handle through JNI and lets Matcher run full or partial
 * matches over UTF-8 bytes through it, with positions coming back as byte offsets. Strings are
 * encoded to UTF-8 before they reach native code. The handle belongs to this object: close() frees
 * it, and matching or asking the group count afterwards throws IllegalStateException.
 */
package jre2;

import java.io.Closeable;
import java.util.ArrayList;
import java.util.List;

public class JRE2 implements Closeable {
	
	static {
		// Every native method below needs this library loaded before it is first called.
		System.loadLibrary("JRE2");
	}
	
	/**
	 * Handle returned by compile(); zero once freed.
	 */
	private long nativeRE2ptr;
	
	public JRE2(String pattern) throws JRE2Exception {
		this.nativeRE2ptr = compile(pattern.getBytes(StringUTF8.UTF8_CHARSET), -1);
	}
	
	public JRE2(String pattern, int flags) throws JRE2Exception {
		this.nativeRE2ptr = compile(pattern.getBytes(StringUTF8.UTF8_CHARSET), flags);
	}
	
	@Override
	public void close() {
		if (nativeRE2ptr != 0) {
			free(nativeRE2ptr);
			nativeRE2ptr = 0;
		}
	}

	public Matcher matcher(String input) {
		return new Matcher(this, input);
	}
	
	public Matcher matcher(StringUTF8 inputUTF8) {
		return new Matcher(this, inputUTF8);
	}
	
	/**
	 * A positive limit caps the number of parts, and the last part holds the rest of the input;
	 * zero also drops trailing empty parts; a negative limit keeps every part. Pattern "a.b" on
	 * "zzzacbwww" gives "zzz" and "www".
	 */
	public StringUTF8[] split(StringUTF8 inputUTF8, int limit) throws JRE2Exception {
		int offset = 0;
		boolean limited = limit > 0;
		List<StringUTF8> parts = new ArrayList<StringUTF8>();
		Matcher matcher = matcher(inputUTF8);
		while (matcher.find()) {
			if (!limited || parts.size() < limit - 1) {
				parts.add(new StringUTF8(inputUTF8, offset, matcher.start() - offset));
				offset = matcher.end();
			} else if (parts.size() == limit - 1){
				parts.add(new StringUTF8(inputUTF8, offset, inputUTF8.length() - offset));
				offset = matcher.end();
			}
		}
		// An offset still at zero means no match ended past the start, so the input is returned as
		// the single part.
		if (offset == 0) {
			return new StringUTF8[] { inputUTF8 };
		} else if (!limited || parts.size() < limit) {
			parts.add(new StringUTF8(inputUTF8, offset, inputUTF8.length() - offset));
		}
		
		int size = parts.size();
		if (limit == 0) {
			// drop trailing empty parts
			while (size > 0 && parts.get(size - 1).length() == 0) {
				--size;
			}
		}
		StringUTF8[] array = new StringUTF8[size];
		return parts.subList(0, size).toArray(array);
	}
	
	int[] fullMatch(StringUTF8 inputUTF8) throws JRE2Exception {
		if (nativeRE2ptr == 0)
			throw new IllegalStateException("Attempt to match with freed RE2 instance");
		
		return fullMatch(nativeRE2ptr, inputUTF8.bytes(), inputUTF8.offset(), inputUTF8.length());
	}

	int[] partialMatch(StringUTF8 inputUTF8, int start) throws JRE2Exception {
		if (nativeRE2ptr == 0)
			throw new IllegalStateException("Attempt to match with freed RE2 instance");

		// start counts from the view's beginning, so it is added to the offset and taken off the
		// length.
		return partialMatch(nativeRE2ptr, inputUTF8.bytes(), inputUTF8.offset() + start, inputUTF8.length() - start);
	}
	
	int groupCount() {
		if (nativeRE2ptr == 0)
			throw new IllegalStateException("Attempt to find group count of freed RE2 instance");

		return groupCount(nativeRE2ptr);
	}
	
	private native static long compile(byte[] pattern, int flags) throws JRE2Exception;
	
	private native static int[] fullMatch(long nativeRE2ptr, byte[] inputBytes, int offset, int length) throws JRE2Exception;
	
	private native static int[] partialMatch(long nativeRE2ptr, byte[] inputBytes, int offset, int length) throws JRE2Exception;
	
	private native static void free(long nativeRE2ptr);
	
	private native static int groupCount(long nativeRE2ptr);
	
	public static void main(String[] args) throws JRE2Exception {
		System.out.println(java.util.Arrays.toString(new JRE2("a.b").split(new StringUTF8("zzzacbwww"), 0)));
	}
}
