/*
 * The identifier and length octets of one ASN.1 BER value: tag number, tag class, method
 * (0 primitive, 1 constructed) and the length of the body that follows.
 */
package talletix.ASN1;

import talletix.Utils;

import java.io.IOException;
import java.io.InputStream;

public class ASN1Header {

	public int tag;
	public int tagClass;
	public int method;
	public int bodyLength;

	public ASN1Header() {
	}

	public ASN1Header(int tag, int tagClass, int method, int bodyLength) {
		this.tag = tag;
		this.tagClass = tagClass;
		this.method = method;
		this.bodyLength = bodyLength;
	}

	/**
	 * Reads the identifier and length octets from the stream.
	 */
	public void input(InputStream is) throws IOException {
		int b = Utils.inputByte(is);
		tagClass = (b >> 6) & 3;
		method = (b >> 5) & 1;
		tag = b & 0x1F;
		if (tag == 0x1F) {
			tag = ASN1Utils.inputBase128(is);
		}
		int len = Utils.inputByte(is);
		if ((len & 0x80) != 0) {
			int n = len & 0x7F;
			if (n == 0 || n > 4)
				throw new IOException("Unsupported ASN.1 length encoding");
			len = 0;
			for (int i = 0; i < n; i++)
				len = (len << 8) | Utils.inputByte(is);
			if (len < 0)
				throw new IOException("Invalid ASN.1 length");
		}
		bodyLength = len;
	}

	/**
	 * @return the body, bodyLength bytes read from the stream
	 */
	public byte[] readBody(InputStream is) throws IOException {
		byte[] body = new byte[bodyLength];
		Utils.inputByteArray(body, is);
		return body;
	}
}
