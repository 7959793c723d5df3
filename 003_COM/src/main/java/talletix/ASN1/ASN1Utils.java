/*
 * Static helpers that read and write the body bytes of ASN.1 values: base-128 numbers, INTEGER,
 * octet, bit and character strings, object IDs and two-digit-year dates, plus builders of
 * ASN1Header values. Each reader takes an ASN1Header that has already been parsed and a stream
 * positioned at that header's body. Constructed forms (method not 0) are flattened by parsing
 * nested headers out of a buffered copy of the body. Writers emit only the body, so a caller
 * writes the matching *Header result first, and the length helpers must agree with the byte counts
 * the writers produce.
 */
package talletix.ASN1;

import talletix.Utils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;
import java.util.Vector;

public class ASN1Utils {
	// standard object/attribute ID prefixes
	public static final int[] rsaID = { 1, 2, 840, 113549 };
	/**
	 * Each ID extends rsaID by one arc; isPrefix can test whether an object ID falls under one of
	 * these arcs.
	 */
	public static final int[] pkcsID = { 1, 2, 840, 113549, 1 };
	public static final int[] attrTypeID = { 2, 5, 4 };
	public static final int[] oiwAlgID = { 1, 3, 14, 3, 2 };

	/** Outputs the given number encoded as an X.690 BASE 128 value
	 * with a high-order 1-bit denoting a continuing byte
	 * @param n
	 * 	Value to be output
	 * @param os
	 * 	OutputStream to use
	 * @throws IOException
	 */
	public static void outputBase128(int n, OutputStream os) throws IOException {
		// only leading zero groups are skipped; the last group is always written
		boolean started = false;
		// The shifts 28, 21, 14, 7, 0 give five 7-bit groups, enough for 32 bits, so a negative n
		// always writes five bytes; e.g. n=200 has group 1 at shift 7, written as 0x81, then
		// 200&0x7F as 0x48.
		for( int i = 28; i >= 0; i -= 7 ) {
			int b = (n >> i) & 0x7F;
			if( b != 0 || started || i == 0 ) {
				started = true;
				// Every byte but the last carries the continuation bit that inputBase128 loops on.
				if( i != 0 ) b |= 0x80;
				os.write(b);
			}
		}
	}

	/**
	 * Inputs a BASE 128 integer with a high-order 1-bit denoting a continuing
	 * byte.
	 * @param is
	 * 	InputStream to use
	 * @return the integer read from the stream
	 * @throws IOException
	 */
	public static int inputBase128(InputStream is) throws IOException {
		int n = 0;
		int b;
		do {
			b = Utils.inputByte(is);
			// The shift comes before the OR, so earlier groups move up; e.g. 0x86 0x48 gives 6<<7
			// | 72 = 840.
			n <<= 7;
			n |= (b & 0x7F);
		} while( (b & 0x80) != 0 );
		return n;
	}

	public static int lengthBase128(int n) {
		// The thresholds are 2^28, 2^21, 2^14 and 2^7, matching the number of bytes outputBase128
		// writes for non-negative n.
		if( n >= 0x10000000 ) return 5;
		else if( n >= 0x200000 ) return 4;
		else if( n >= 0x4000 ) return 3;
		else if( n >= 0x80 ) return 2;
		else return 1;
	}
	
	/**
	 * Counts big-endian bytes for a non-negative n; zero still needs one byte.
	 */
	public static int lengthBase256(int n) {
		if( n >= 0x1000000 ) return 4;
		else if( n >= 0x10000 ) return 3;
		else if( n >= 0x100 ) return 2;
		else return 1;
	}
	
	// handle an ASN.1 string value, including long forms (method 0 is primitive)
	public static String inputASN1String(ASN1Header h, InputStream is) throws IOException {
		// A primitive body is turned into a String with the platform default charset.
		if( h.method == 0 ) return new String(h.readBody(is));
		else {
			StringBuffer s = new StringBuffer();
			ByteArrayInputStream is2 = new ByteArrayInputStream(h.readBody(is));
			while( is2.available() > 0 ) {
				ASN1Header h2 = new ASN1Header();
				h2.input(is2);
				// Only primitive chunks carrying the outer tag add to the result.
				if( h2.tag == h.tag && h2.method == 0 )
					s.append(new String(h2.readBody(is2)));
			}
			return s.toString();
		}
	}
	
	public static BigInteger inputASN1Integer(ASN1Header h, InputStream is) throws IOException {
		// BigInteger cannot be built from an empty array, so a zero or negative length is rejected
		// first.
		if( h.bodyLength <= 0 ) throw new IOException("Invalid ASN.1 integer length");
		// read in bounded chunks so memory grows only with the data actually present
		ByteArrayOutputStream bos = new ByteArrayOutputStream(Math.min(h.bodyLength, 4096));
		int remaining = h.bodyLength;
		while( remaining > 0 ) {
			byte[] chunk = new byte[Math.min(remaining, 4096)];
			Utils.inputByteArray(chunk, is);
			bos.write(chunk, 0, chunk.length);
			remaining -= chunk.length;
		}
		// The bytes are big-endian two's complement, so a lone 0x80 gives -128 and 0x00 0x80 gives
		// 128.
		return new BigInteger(bos.toByteArray());
	}

	public static void outputASN1Integer(int val, OutputStream os) throws IOException {
		outputASN1Integer(BigInteger.valueOf(val), os);
	}

	public static void outputASN1Integer(BigInteger val, OutputStream os) throws IOException {
		// toByteArray gives the minimal two's-complement form, e.g. 128 becomes 0x00 0x80.
		byte[] buf = val.toByteArray();
		os.write(buf);
	}

	public static int lengthASN1Integer(BigInteger val) {
		// This equals the length of toByteArray: 127 has bitLength 7, giving 1; 128 has bitLength
		// 8, giving 2.
		return ((val.bitLength()) / 8) + 1;
	}

	// handle an ASN.1 octet string value, including long forms
	public static byte[] inputASN1OctetString(ASN1Header h, InputStream is) throws IOException {
		if( h.method == 0 ) return h.readBody(is);
		else {
			byte[] buf = new byte[0];
			ByteArrayInputStream is2 = new ByteArrayInputStream(h.readBody(is));
			while( is2.available() > 0 ) {
				ASN1Header h2 = new ASN1Header();
				h2.input(is2);
				if( h2.tag == h.tag && h2.method == 0 ) {
					byte[] buf2 = h2.readBody(is2);
					// The buffer is reallocated and copied for every chunk.
					byte[] newbuf = new byte[buf.length + buf2.length];
					System.arraycopy(buf, 0, newbuf, 0, buf.length);
					System.arraycopy(buf2, 0, newbuf, buf.length, buf2.length);
					buf = newbuf;
				}
			}
			return buf;
		}
	}
	
	// handle an ASN.1 bit string value, including long forms
	public static byte[] inputASN1BitString(ASN1Header h, InputStream is) throws IOException {
		if( h.method == 0 ) {
			byte[] buf = h.readBody(is);
			// The leading unused-bits byte is dropped, so padding bits in the last byte stay in
			// the result.
			if( buf.length < 1 ) throw new IOException("Invalid ASN.1 bit string");
			byte[] buf2 = new byte[buf.length - 1];
			System.arraycopy(buf, 1, buf2, 0, buf2.length);
			return buf2;
		}
		else {
			byte[] buf = new byte[0];
			ByteArrayInputStream is2 = new ByteArrayInputStream(h.readBody(is));
			while( is2.available() > 0 ) {
				ASN1Header h2 = new ASN1Header();
				h2.input(is2);
				if( h2.tag == h.tag && h2.method == 0 ) {
					byte[] buf2 = h2.readBody(is2);
					if( buf2.length < 1 ) throw new IOException("Invalid ASN.1 bit string");
					// each chunk starts with its unused-bits byte, which is skipped
					byte[] newbuf = new byte[buf.length + buf2.length - 1];
					System.arraycopy(buf, 0, newbuf, 0, buf.length);
					System.arraycopy(buf2, 1, newbuf, buf.length, buf2.length - 1);
					buf = newbuf;
				}
			}
			return buf;
		}
	}

	// these produce headers for encoding various objects
	public static ASN1Header nullHeader() {
		// Tag 5 with a zero-length body.
		return new ASN1Header(5,0,0,0);
	}

	public static ASN1Header integerHeader(BigInteger n) {
		return new ASN1Header(2,0,0,lengthASN1Integer(n));
	}

	public static ASN1Header integerHeader(int n) {
		return new ASN1Header(2,0,0,lengthASN1Integer(BigInteger.valueOf(n)));
	}

	public static ASN1Header objectIDHeader(int[] id) {
		return new ASN1Header(6,0,0,lengthASN1ObjectID(id));
	}

	public static ASN1Header IA5StringHeader(String s) {
		// The length counts chars, which equals the encoded byte count only when each char becomes
		// one byte.
		return new ASN1Header(22,0,0,s.length());
	}

	public static ASN1Header octetStringHeader(byte[] b) {
		return new ASN1Header(4,0,0,b.length);
	}

	public static ASN1Header structHeader(int len) {
		// Tags 16 and 17 are built with a nonzero third argument, and len is the caller's total
		// content length.
		return new ASN1Header(16,0,1,len);
	}

	public static ASN1Header setHeader(int len) {
		return new ASN1Header(17,0,1,len);
	}

	// read/write an ASN.1 object ID encoded as an object identifier
	public static int[] inputASN1ObjectID(ASN1Header h, InputStream is) throws IOException {
		ByteArrayInputStream is2 = new ByteArrayInputStream(h.readBody(is));
		Vector id = new Vector();
		// The first byte packs the first two arcs as 40*a+b; e.g. 42 gives 1 and 2.
		int b = Utils.inputByte(is2);
		id.addElement(new Integer(b / 40));
		id.addElement(new Integer(b % 40));
		while( is2.available() > 0 ) {
			int n = inputBase128(is2);
			id.addElement(new Integer(n));
		}
		int[] idbuf = new int[id.size()];
		for( int i = 0; i < idbuf.length; i++ )
			idbuf[i] = ((Integer)id.elementAt(i)).intValue();
		return idbuf;
	}

	public static void outputASN1ObjectID(int[] id, OutputStream os) throws IOException {
		// This needs at least two arcs, and 40*id[0]+id[1] must fit one byte, as
		// lengthASN1ObjectID counts it as 1; e.g. {1,2,840} writes 42, then 0x86 0x48.
		os.write(id[0] * 40 + id[1]);
		for( int i = 2; i < id.length; i++ ) outputBase128(id[i], os);
	}

	public static int lengthASN1ObjectID(int[] id) {
		int len = 1;
		for( int i = 2; i < id.length; i++ )
			len += lengthBase128(id[i]);
		return len;
	}

	// parse an ASN1 Date to a Java-style Date
	public static Date inputASN1Date(ASN1Header h, InputStream is) throws IOException {
		String s = inputASN1String(h, is);
		if( s.length() < 11 ) throw new IOException("Invalid ASN.1 date");
		// Two-digit years 00-69 map to 2000-2069 and 70-99 map to 1970-1999.
		int year = 1900 + parseDateInt(s, 0);
		if( year < 1970 ) year += 100;
		int month = parseDateInt(s, 2);
		int day = parseDateInt(s, 4);
		int hour = parseDateInt(s, 6);
		int minute = parseDateInt(s, 8);
		int second = 0;
		int tzInd = 10;
		// Seconds are optional: "YYMMDDhhmmZ" has the zone at index 10, while a digit there means
		// seconds follow and the zone moves to 12.
		if( s.charAt(10) >= '0' && s.charAt(10) <= '9' ) {
			second = parseDateInt(s, 10);
			tzInd = 12;
			}

		// handle the time zone offset
		int tzOffset = 0;
		if( s.length() <= tzInd ) throw new IOException("Invalid ASN.1 date");
		if( s.charAt(tzInd) != 'Z' ) {
			if( s.length() < tzInd + 5 ) throw new IOException("Invalid ASN.1 date");
			// E.g. "+0130" gives (60+30)*60*1000 = 5400000 ms; any sign other than '-' counts as
			// positive.
			int hrOff = parseDateInt(s, tzInd + 1), minOff = parseDateInt(s, tzInd + 3);
			tzOffset = ((hrOff * 60) + minOff) * 60 * 1000;
			if( s.charAt(tzInd) == '-' ) tzOffset = -tzOffset;
			}

		// set up a calendar with the appropriate time zone
		TimeZone tz = (TimeZone)TimeZone.getDefault().clone();
		tz.setRawOffset(tzOffset);
		Calendar c = Calendar.getInstance(tz);
		// Calendar months are zero-based; milliseconds are not cleared, so the result keeps those
		// of the moment getInstance ran.
		c.set(year, month - 1, day, hour, minute, second);
		return c.getTime();
		}

	// helper function for parsing ASN.1 Date dates
	static int parseDateInt(String s, int offset) {
		// No digit check is made, so a non-digit char yields a meaningless number rather than an
		// error.
		return (10 * (s.charAt(offset) - '0') + (s.charAt(offset + 1) - '0'));
		}

	// check for a prefix of an object/attribute ID
	public static boolean isPrefix(int[] a, int[] b) {
		// Equal arrays count as a prefix, and an empty a matches every b.
		if( a.length > b.length ) return false;
		for( int i = 0; i < a.length; i++ )
			if( a[i] != b[i] ) return false;
		return true;
		}
	}
