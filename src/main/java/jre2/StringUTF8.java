/*
 * A window of offset and length over a UTF-8 byte array. The substring constructors reuse the
 * parent's array and check that the window stays inside the parent, and toString() decodes only
 * that window.
 */
package jre2;

import java.nio.charset.Charset;

public class StringUTF8 {

	static final Charset UTF8_CHARSET = Charset.forName("UTF-8");

	private byte[] bytes;
	private int offset;
	private int length;
	
	public StringUTF8(String s) {
		this.bytes = s.getBytes(UTF8_CHARSET);
		this.offset = 0;
		this.length = bytes.length;
	}
	
	public StringUTF8(StringUTF8 stringUTF8, int offset) {
		// Unlike the three-argument form, this rejects an offset equal to the length, so it cannot
		// make an empty tail.
		if (offset < 0 || offset >= stringUTF8.length) 
			throw new IndexOutOfBoundsException("offset out of bounds");
		this.bytes = stringUTF8.bytes;
		// The offset given is relative to the parent view and becomes absolute in the shared
		// array.
		this.offset = stringUTF8.offset + offset;
		this.length = stringUTF8.length - offset;
	}
	
	public StringUTF8(StringUTF8 stringUTF8, int offset, int length) {
		if (length < 0 || offset < 0 || offset + length > stringUTF8.length)
			throw new IndexOutOfBoundsException("offset or length out of bounds");
		this.bytes = stringUTF8.bytes;
		this.offset = stringUTF8.offset + offset;
		this.length = length;
	}
	
	public StringUTF8(byte[] bytes, int offset, int length) {
		if (length < 0 || offset < 0 || offset + length > bytes.length)
			throw new IndexOutOfBoundsException("offset or length out of bounds");
		this.bytes = bytes;
		this.offset = offset;
		this.length = length;
	}
	
	public byte[] bytes() {
		return bytes;
	}
	
	public int offset() {
		return offset;
	}
	
	public int length() {
		return length;
	}
	
	@Override
	public String toString() {
		return new String(bytes, offset, length, UTF8_CHARSET);
	}
}
