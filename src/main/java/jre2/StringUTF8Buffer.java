/*
 * Growable byte array that collects UTF-8 output for replacements; toStringUTF8() returns a view
 * over the filled bytes.
 */
package jre2;

public class StringUTF8Buffer {
	
	private byte[] bytes;
	private int fillLength = 0;
	
	public StringUTF8Buffer() {
		this(16);
	}
	
	public StringUTF8Buffer(int initialCapacity) {
		bytes = new byte[initialCapacity];
	}
	
	public void append(StringUTF8 other) {
		accommodate(other.length());
		System.arraycopy(other.bytes(), other.offset(), bytes, fillLength, other.length());
		fillLength += other.length();
	}
	
	public void append(byte b) {
		accommodate(1);
		bytes[fillLength] = b;
		fillLength++;
	}

	private void accommodate(int length) {
		if (bytes.length - fillLength >= length) {
			return;
		} else {
			// The new size is twice the sum of the needed and current sizes: a full 16-byte array
			// that needs 5 more becomes 42.
			byte[] newArray = new byte[2 * (length + bytes.length)];
			System.arraycopy(bytes, 0, newArray, 0, fillLength);
			bytes = newArray;
		}
	}
	
	public StringUTF8 toStringUTF8() {
		// The view shares this buffer's array.
		return new StringUTF8(bytes, 0, fillLength);
	}
}
