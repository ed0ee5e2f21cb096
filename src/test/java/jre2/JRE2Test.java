/*
 * JUnit tests that drive the JRE2 regex wrapper end to end: compiling patterns with and without an
 * integer option, then using a Matcher for matches, find, groups, replacement and reset, plus
 * splitting and closing. Inputs go in either as String or as StringUTF8, and every start and end
 * position is a byte offset into the UTF-8 form. StringUTF8 slicing and StringUTF8Buffer growth
 * are tested directly as well.
 */
package jre2;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class JRE2Test {

	/**
	 * Turns each StringUTF8 into a String so that assertArrayEquals compares text rather than
	 * object identity.
	 */
	private static String[] strings(StringUTF8[] parts) {
		String[] result = new String[parts.length];
		for (int i = 0; i < parts.length; i++) {
			result[i] = parts[i].toString();
		}
		return result;
	}

	@Test
	public void compileRejectsBadPatternWithRE2Message() throws Exception {
		new JRE2("a+").close();
		// A compile failure comes back as JRE2Exception, and its message carries the engine's own
		// wording.
		JRE2Exception e = assertThrows(JRE2Exception.class, () -> new JRE2("a("));
		assertTrue(e.getMessage(), e.getMessage().contains("missing )"));
	}

	@Test
	public void compileWithOptions() throws Exception {
		// Option values -1 and 3 both compile and still find "b+", and a bad pattern still throws
		// when an option is given.
		assertTrue(new JRE2("b+", -1).matcher("abbc").find());
		assertTrue(new JRE2("b+", 3).matcher("abbc").find());
		assertThrows(JRE2Exception.class, () -> new JRE2("a(", 3));
	}

	@Test
	public void matchesWholeInput() throws Exception {
		JRE2 re = new JRE2("a.c");
		assertTrue(re.matcher("abc").matches());
		assertFalse(re.matcher(new StringUTF8("abcd")).matches());
	}

	@Test
	public void findsMatchesInTurn() throws Exception {
		// "\d+" over "a1b22c" first matches byte 1 to 2, then 3 to 5; reset lets find start over
		// from offset 0.
		Matcher m = new JRE2("\\d+").matcher("a1b22c");
		assertTrue(m.find());
		assertEquals(1, m.start());
		assertTrue(m.find());
		assertEquals(3, m.start());
		assertEquals(5, m.end());
		assertFalse(m.find());
		m.reset();
		assertTrue(m.find());
		assertEquals("1", m.group());
		// "é" is two bytes, so the empty matches of "x*" come at offsets 0, 1 and 3, and offset 2,
		// inside the character, is skipped.
		Matcher empty = new JRE2("x*").matcher("aé");
		assertTrue(empty.find());
		assertTrue(empty.find());
		assertEquals(1, empty.start());
		assertTrue(empty.find());
		assertEquals(3, empty.start());
		assertFalse(empty.find());
	}

	@Test
	public void readsGroups() throws Exception {
		Matcher m = new JRE2("(\\w+)=(\\w+)").matcher("x key=val y");
		assertTrue(m.find());
		assertEquals(2, m.groupCount());
		assertEquals("key=val", m.group());
		assertEquals("key=val", m.groupUTF8().toString());
		assertEquals("key", m.group(1));
		assertEquals("val", m.groupUTF8(2).toString());
		// Group 3 lies past groupCount() of 2.
		assertThrows(IndexOutOfBoundsException.class, () -> m.group(3));
	}

	@Test
	public void replaces() throws Exception {
		JRE2 re = new JRE2("(\\d)");
		assertEquals("a<1>b<2>", re.matcher("a1b2").replaceAll("<$1>"));
		assertEquals("a<1>b2", re.matcher("a1b2").replaceFirst("<$1>"));
		assertEquals("a-b-", re.matcher(new StringUTF8("a1b2")).replaceAll(new StringUTF8("-")).toString());
		assertEquals("a-b2", re.matcher(new StringUTF8("a1b2")).replaceFirst(new StringUTF8("-")).toString());
	}

	@Test
	public void replacesStepByStep() throws Exception {
		Matcher m = new JRE2("o").matcher("foo bar");
		StringUTF8Buffer buffer = new StringUTF8Buffer();
		// Each appendReplacement copies the text before the match and then the replacement;
		// appendTail adds what is left after the last match.
		while (m.find()) {
			m.appendReplacement(buffer, new StringUTF8("0"));
		}
		m.appendTail(buffer);
		assertEquals("f00 bar", buffer.toStringUTF8().toString());
	}

	@Test
	public void splits() throws Exception {
		assertArrayEquals(new String[] { "zzz", "www" },
				strings(new JRE2("a.b").split(new StringUTF8("zzzacbwww"), 0)));
	}

	@Test
	public void closesOnceOrTwice() throws Exception {
		JRE2 re = new JRE2("a");
		Matcher m = re.matcher("a");
		m.close();
		re.close();
		// Closing the matcher and then its pattern is allowed, but any matcher used after the
		// pattern is closed throws IllegalStateException.
		assertThrows(IllegalStateException.class, () -> re.matcher("a").find());
	}

	@Test
	public void slicesUTF8AndGrowsBuffer() {
		StringUTF8 s = new StringUTF8("aé bc");
		// "aé bc" is six bytes because é takes two, so the slice at offset 1 with length 2 is "é".
		assertEquals(6, s.length());
		assertEquals("é", new StringUTF8(s.bytes(), 1, 2).toString());
		StringUTF8 tail = new StringUTF8(s, 1);
		assertEquals("é b", new StringUTF8(tail, 0, 4).toString());
		// The tail is five bytes long, so offset 2 plus length 4 runs past its end.
		assertThrows(IndexOutOfBoundsException.class, () -> new StringUTF8(tail, 2, 4));
		StringUTF8Buffer buffer = new StringUTF8Buffer(1);
		buffer.append(s);
		buffer.append((byte) '!');
		assertEquals("aé bc!", buffer.toStringUTF8().toString());
	}

	@Test
	public void splitLimits() throws Exception {
		JRE2 re = new JRE2(",");
		StringUTF8 input = new StringUTF8(",a,b,,");
		// Limit 2 gives at most two parts and leaves the rest unsplit; 0 drops the trailing empty
		// parts, while -1 keeps them.
		assertArrayEquals(new String[] { "", "a,b,," }, strings(re.split(input, 2)));
		assertArrayEquals(new String[] { "", "a", "b" }, strings(re.split(input, 0)));
		assertArrayEquals(new String[] { "", "a", "b", "", "" }, strings(re.split(input, -1)));
		StringUTF8 none = new StringUTF8("abc");
		// With no match, the input object itself is the only element.
		assertSame(none, re.split(none, 0)[0]);
	}

	@Test
	public void replacementReferences() throws Exception {
		Matcher m = new JRE2("(a)(b)(c)").matcher("abc");
		// "$12" is read as group 1 followed by a literal 2, and "\$" gives a literal dollar sign.
		assertEquals("a2", m.replaceAll("$12"));
		assertEquals("$c", m.replaceAll("\\$$3"));
		assertThrows(IllegalArgumentException.class, () -> m.replaceAll("$x"));
		assertThrows(IndexOutOfBoundsException.class, () -> m.replaceAll("$4"));
		String input = "xyz";
		// With no match, replaceAll returns the very same String instance.
		assertSame(input, new JRE2("q").matcher(input).replaceAll("-"));
	}

	@Test
	public void positionsAreByteOffsets() throws Exception {
		Matcher m = new JRE2("w.r").matcher("héllo wörld");
		assertTrue(m.find());
		// "héllo " takes 7 bytes (é is two), so "wör" starts at byte 7 and ends at 11.
		assertEquals(7, m.start());
		assertEquals(11, m.end());
		Matcher slice = new JRE2("b").matcher(new StringUTF8(new StringUTF8("xxaby"), 2, 3));
		assertTrue(slice.find());
		// Offsets count from the start of the slice "aby", not from the start of "xxaby".
		assertEquals(1, slice.start());
		assertEquals("b", slice.group());
	}

	@Test
	public void cannedOptionsChangeMatching() throws Exception {
		// With option 2 the alternation yields the longer "ab", while the default picks "a"; with
		// option 1, "." consumes a single byte of é.
		Matcher byDefault = new JRE2("a|ab").matcher("ab");
		Matcher posix = new JRE2("a|ab", 2).matcher("ab");
		assertTrue(byDefault.find() && posix.find());
		assertEquals("a", byDefault.group());
		assertEquals("ab", posix.group());
		Matcher latin1 = new JRE2(".", 1).matcher("é");
		assertTrue(latin1.find());
		assertEquals(1, latin1.end());
	}

	@Test
	public void matcherState() throws Exception {
		Matcher m = new JRE2("(a)|(b)").matcher("b");
		// Reading a group before any successful find throws.
		assertThrows(IllegalStateException.class, () -> m.group());
		assertTrue(m.find());
		// A group that did not take part in the match reads as the empty string, not null.
		assertEquals("", m.group(1));
		assertEquals("b", m.group(2));
		assertFalse(m.find());
		assertFalse(m.find());
	}

	@Test
	public void bufferGrowsPastSixteenBytes() throws Exception {
		// The output runs well past sixteen bytes and holds two-byte ü characters, yet it still
		// comes out intact.
		String result = new JRE2("(x)").matcher("-x-x-").replaceAll("[$1 is not ü]");
		assertEquals("-[x is not ü]-[x is not ü]-", result);
	}
}
