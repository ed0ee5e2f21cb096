/*
 * Runs searches of one compiled pattern over one UTF-8 input and exposes the last match's position
 * and groups as byte offsets relative to that input. find() and matches() store the native result
 * in groups, which start(), end() and the group accessors read. replaceAll and replaceFirst drive
 * find() together with appendReplacement and appendTail, which share prevEnd to know where
 * unreplaced input resumes.
 */
package jre2;

public class Matcher {

	private JRE2 jre2;
	/**
	 * Set only when built from a String, so a replacement with no match can hand back that same
	 * String.
	 */
	private String input = null;
	private StringUTF8 inputUTF8;
	/**
	 * Offset and length pairs, one per group, with offsets counted in the backing byte array; null
	 * when there is no current match.
	 */
	private int[] groups = null;
	private boolean findsFinished = false;
	private int prevEnd = 0;
	
	Matcher(JRE2 jre2, String input) {
		this.jre2 = jre2;
		this.input = input;
		this.inputUTF8 = new StringUTF8(input);
	}
	
	Matcher(JRE2 jre2, StringUTF8 inputUTF8) {
		this.jre2 = jre2;
		this.inputUTF8 = inputUTF8;
	}
	
	/**
	 * Frees the shared pattern itself, so every other matcher of the same JRE2 throws
	 * IllegalStateException on its next match.
	 */
	public void close() {
		jre2.close();
	}
	
	public boolean matches() throws JRE2Exception {
		// A failed full match stores null, so start() and the group calls then throw.
		groups = jre2.fullMatch(inputUTF8);
		if (groups == null)
			return false;
		return true;
	}
	
	/**
	 * Each search resumes where the previous match ended, one character further on after an empty
	 * match; once a search fails, find() keeps returning false until reset().
	 */
	public boolean find() throws JRE2Exception {
		if (findsFinished) {
			return false;
		}
		int offset = 0;
		if (groups != null) {
			offset = groupOffset(0) + groupLength(0);
			// after an empty match, search again from the next UTF-8 character
			if (groupLength(0) == 0) {
				if (offset == inputUTF8.length()) {
					findsFinished = true;
					return false;
				}
				// UTF-8 continuation bytes have the form 10xxxxxx, so the loop stops at the next
				// character's lead byte; after an empty match before a two-byte character the
				// offset moves by two.
				do {
					offset++;
				} while (offset < inputUTF8.length() && (inputUTF8.bytes()[inputUTF8.offset() + offset] & 0xC0) == 0x80);
			}
		}
		int[] matchGroups = jre2.partialMatch(inputUTF8, offset);
		if (matchGroups == null) {
			findsFinished = true;
			return false;
		} else {
			groups = matchGroups;
			return true;
		}
	}
	
	public String group() {
		return groupUTF8().toString();
	}
	
	public String group(int groupNo) {
		return groupUTF8(groupNo).toString();
	}
	
	public int groupCount() {
		return jre2.groupCount();
	}
	
	public StringUTF8 groupUTF8() {
		if (groups == null) {
			throw new IllegalStateException("No previous successful match");
		}
		return new StringUTF8(inputUTF8, groupOffset(0), groupLength(0));
	}
	
	public StringUTF8 groupUTF8(int groupNo) {
		if (groups == null) {
			throw new IllegalStateException("No previous successful match");
		}
		// Each group takes two slots, so valid numbers run from 0 to half the array length minus
		// one.
		if (groupNo < 0 || groupNo * 2 >= groups.length) {
			throw new IndexOutOfBoundsException("No match group with index " + groupNo);
		}
		return new StringUTF8(inputUTF8, groupOffset(groupNo), groupLength(groupNo));
	}
	
	public int start() {
		if (groups == null) {
			throw new IllegalStateException("No previous successful match");
		}
		return groupOffset(0);
	}

	public int end() {
		if (groups == null) {
			throw new IllegalStateException("No previous successful match");
		}
		return groupOffset(0) + groupLength(0);
	}
	
	private int groupOffset(int i) {
		// Native offsets index the whole byte array; subtracting the view offset makes them
		// relative to the input.
		return groups[i * 2] - inputUTF8.offset();
	}
	
	private int groupLength(int i) {
		return groups[i * 2 + 1];
	}
	
	public Matcher reset() {
		groups = null;
		findsFinished = false;
		prevEnd = 0;
		return this;
	}
	
	public String replaceAll(String replacement) throws JRE2Exception {
		StringUTF8 stringUTF8 = replaceAll(new StringUTF8(replacement));
		if (stringUTF8 == inputUTF8 && input != null) {
			return input;
		} else {
			return stringUTF8.toString();
		}
	}
	
	public String replaceFirst(String replacement) throws JRE2Exception {
		StringUTF8 stringUTF8 = replaceFirst(new StringUTF8(replacement));
		if (stringUTF8 == inputUTF8 && input != null) {
			return input;
		} else {
			return stringUTF8.toString();
		}
	}
	
	public StringUTF8 replaceAll(StringUTF8 replacement) throws JRE2Exception {
		// Clears earlier find() state so the scan starts at the beginning of the input.
		reset();
		if (!find()) {
			return inputUTF8;
		}
		StringUTF8Buffer result = new StringUTF8Buffer();
		do {
			appendReplacement(result, replacement);
		} while (find());
		appendTail(result);
		return result.toStringUTF8();
	}
	
	public StringUTF8 replaceFirst(StringUTF8 replacement) throws JRE2Exception {
		reset();
		if (!find()) {
			return inputUTF8;
		}
		StringUTF8Buffer result = new StringUTF8Buffer();
		appendReplacement(result, replacement);
		appendTail(result);
		return result.toStringUTF8();
	}
	
	public void appendReplacement(StringUTF8Buffer stringBuffer, StringUTF8 replacement) {
		// Copies the unreplaced input between the previous match end and this match's start.
		stringBuffer.append(new StringUTF8(inputUTF8, prevEnd, start() - prevEnd));
		byte[] replacementBytes = replacement.bytes();
		int i = replacement.offset();
		int end = replacement.offset() + replacement.length();
		while (i < end) {
			byte c = replacementBytes[i];
			// A backslash copies the next byte literally, so a backslash before $ yields a plain
			// dollar sign.
			if (c == '\\') {
				i++;
				if (i == end) {
					throw new IllegalArgumentException("Character to be escaped is missing");
				}
				stringBuffer.append(replacementBytes[i]);
				i++;
			} else if (c == '$') {
				i++;
				int groupNo = i < end ? replacementBytes[i] - '0' : -1;
				if (groupNo < 0 || groupNo > 9) {
					throw new IllegalArgumentException("Illegal group reference");
				}
				i++;
				// take further digits only while they still name an existing group
				boolean escaped = false;
				while (!escaped && i < end) {
					int newDigit = replacementBytes[i] - '0';
					if (newDigit < 0 || newDigit > 9) {
						break;
					}
					int intermediateGroupNo = groupNo * 10 + newDigit;
					if (groupCount() < intermediateGroupNo) {
						escaped = true;
					} else {
						groupNo = intermediateGroupNo;
						i++;
					}
				}
				stringBuffer.append(groupUTF8(groupNo));
			} else {
				stringBuffer.append(c);
				i++;
			}
		}
		// The next copy of unreplaced input begins after this match.
		prevEnd = end();
	}
	
	public void appendTail(StringUTF8Buffer stringBuffer) {
		// The early return is needed because the tail constructor rejects an offset equal to the
		// length.
		if (inputUTF8.length() == prevEnd) {
			return;
		}
		stringBuffer.append(new StringUTF8(inputUTF8, prevEnd));
	}

}
