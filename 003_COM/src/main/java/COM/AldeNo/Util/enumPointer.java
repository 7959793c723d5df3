package COM.AldeNo.Util;

import java.util.Enumeration;
import java.util.zip.ZipFile;

/**
 * Position in a zip archive that is read one entry per call: the open archive, its remaining
 * entries and the name of the entry read last.
 */
public class enumPointer
{
	public ZipFile zf = null;
	public Enumeration enumeration = null;
	public String zname = null;
}
