package COM.AldeNo.Util;

/**
 * A version number that can be printed and compared with other versions.
 */
public abstract class Version implements Comparable
{
	/**
	 * @return less than 0 if this version is lower than o, 0 if equal, greater than 0 if higher
	 */
	public abstract int compareTo(Object o);
}
