/*
 * Parses a dot-separated version string into up to five integer fields and orders versions by
 * them. The constructor splits the string with ftUtil.arguments and fills major, minor, maint,
 * patch and internal in order; missing trailing parts stay 0. toString always prints all five
 * fields. compareTo uses compareIntegerVersions for another IntegerVersion and plain string order
 * otherwise.
 */
package COM.AldeNo.Util;

import java.util.Vector;

import org.apache.commons.logging.LogFactory;

/**
 * 
 *
 * Class to hold and maintain integer-based version numbers.
 * 
 */
public class IntegerVersion extends Version {
	/**
	 * sVersion string arranged like so: major (0) minor (0) maint (0) patch (0)
	 * internal (0)
	 */
	protected int m_nVersionMajor;
	protected int m_nVersionMinor;
	protected int m_nVersionMaint;
	protected int m_nVersionPatch;
	protected int m_nVersionInternal;

	/**
	 * A parse failure is logged, not thrown. Fields set before the failing part keep their values
	 * and the rest stay 0; for parts 7, x and 2, major is 7 while minor and maint are 0.
	 */
	public IntegerVersion(String sVersion) {
		try {
			initializeVersion(sVersion);
		} catch (Exception e) {
			LogFactory
					.getLog("oracle.wcsites")
					.error("IntegerVersion(): Exception caught initializing version",
							e);
		}
	}

	/**
	 * Only one to five parts are handled; six or more hit the default branch and leave every field
	 * unchanged. For example, 7.6.2 gives three parts, so major is 7, minor 6 and maint 2, and
	 * toString prints 7.6.2.0.0. Cases 1 and 2 reset maint to 0 but leave patch and internal as
	 * they were.
	 */
	public void initializeVersion(String sVersion) {
		Vector parts = ftUtil.arguments(sVersion, ".");

		if (!parts.isEmpty()) {
			int iSize = parts.size();

			switch (iSize) {
			case 5: {
				m_nVersionMajor = Integer.parseInt(((String) parts
						.elementAt(0)));
				m_nVersionMinor = Integer.parseInt(((String) parts
						.elementAt(1)));
				m_nVersionMaint = Integer.parseInt(((String) parts
						.elementAt(2)));
				m_nVersionPatch = Integer.parseInt(((String) parts
						.elementAt(3)));
				m_nVersionInternal = Integer.parseInt(((String) parts
						.elementAt(4)));

				break;
			}
			case 4: {
				m_nVersionMajor = Integer.parseInt(((String) parts
						.elementAt(0)));
				m_nVersionMinor = Integer.parseInt(((String) parts
						.elementAt(1)));
				m_nVersionMaint = Integer.parseInt(((String) parts
						.elementAt(2)));
				m_nVersionPatch = Integer.parseInt(((String) parts
						.elementAt(3)));

				break;
			}
			case 3: {
				m_nVersionMajor = Integer.parseInt(((String) parts
						.elementAt(0)));
				m_nVersionMinor = Integer.parseInt(((String) parts
						.elementAt(1)));
				m_nVersionMaint = Integer.parseInt(((String) parts
						.elementAt(2)));

				break;
			}
			case 2: {
				m_nVersionMajor = Integer.parseInt(((String) parts
						.elementAt(0)));
				m_nVersionMinor = Integer.parseInt(((String) parts
						.elementAt(1)));
				m_nVersionMaint = 0;

				break;
			}
			case 1: {
				m_nVersionMajor = Integer.parseInt(((String) parts
						.elementAt(0)));
				m_nVersionMinor = 0;
				m_nVersionMaint = 0;

				break;
			}
			default:
				break;
			} // end switch()
		} // end if()
	} // end method

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();

		sb.append(m_nVersionMajor).append('.');
		sb.append(m_nVersionMinor).append('.');
		sb.append(m_nVersionMaint).append('.');
		sb.append(m_nVersionPatch).append('.');
		sb.append(m_nVersionInternal);

		return sb.toString();
	}

	/**
	 * Method getVersionInternal()
	 * 
	 * @return int
	 */
	public int getVersionInternal() {
		return m_nVersionInternal;
	}

	/**
	 * Method getVersionMajor()
	 * 
	 * @return int
	 */
	public int getVersionMajor() {
		return m_nVersionMajor;
	}

	/**
	 * Method getVersionMinor()
	 * 
	 * @return int
	 */
	public int getVersionMinor() {
		return m_nVersionMinor;
	}

	/**
	 * Method getVersionMaint()
	 * 
	 * @return int
	 */
	public int getVersionMaint() {
		return m_nVersionMaint;
	}

	/**
	 * Method getVersionPatch()
	 * 
	 * @return int
	 */
	public int getVersionPatch() {
		return m_nVersionPatch;
	}

	@Override
	public int compareTo(Object o) {
		/**
		 * < 0: this < o, > 0: this > o, = 0: this = o
		 */
		int nRC = 0;

		// Another IntegerVersion compares numerically; anything else falls back to lexicographic
		// string order, in which 10.0.0.0.0 sorts before 9.0.0.0.0.
		if (o instanceof IntegerVersion) {
			nRC = compareIntegerVersions((IntegerVersion) o);
		} else {
			nRC = toString().compareTo(o.toString());
		}

		return nRC;
	}

	/**
	 * Compares major, minor and maint numbers only.
	 * 
	 * @param vVersion
	 */
	public int compareIntegerVersions(IntegerVersion vVersion) {
		int result = 0;

		if ((result = (getVersionMajor() - vVersion.getVersionMajor())) == 0) {
			if ((result = (getVersionMinor() - vVersion.getVersionMinor())) == 0) {
				result = getVersionMaint() - vVersion.getVersionMaint();
			} // end if()
		} // end if()

		return result;
	} // end method

} // end class IntegerVersion
