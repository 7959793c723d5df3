package COM.AldeNo.Util;

import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Collection;

public
class FBuild
{
		public final static String COPYRIGHT = "Copyright (c) 2011,2019, Oracle and/or its affiliates. All Rights Reserved.";
		public static final String PRODUCT = "Oracle WebCenter Sites";
		public static final String DEFAULT_VERSION = "12c";
    public static final String COMPANY = "Oracle";
    public final static boolean m_bBeta = false;

    private static final String SNAPSHOT = "-SNAPSHOT";

    public static
    final
    String
    getVersion()
      {
        String finalVersion = DEFAULT_VERSION;
        String result = null;
        try {
          result = FBuild.class.getPackage().getImplementationVersion();
          result = (result == null) ? "" : result;
          result = result.replace(SNAPSHOT, "");
          String[] fullVersion = result.split("-");
          finalVersion = (fullVersion != null && fullVersion.length >= 3) ? "Version: " + fullVersion[0] + ", Build Time: " + fullVersion[1] + ", Revision: " + fullVersion[2] : "";
        } catch (Exception e) {
          e.printStackTrace();
        }
        return finalVersion;
      }

    public static
    final
    String
    getCopyright() {
      return PRODUCT + " " + FBuild.DEFAULT_VERSION + System.lineSeparator() + COPYRIGHT;
    }

    public static
    final
    String
    getVersion(String component)
      {
	      return getVersion();
      }

    public static
    final
    boolean
    isBeta()
      {
	      return m_bBeta;
      }

    @Deprecated
    public static
    final
    Collection
    getVersions()
    {
	Collection result = new ArrayList();
	result.add(getVersion());
	return result;
    }


    public static void main(String args[])
    {
            PrintStream out = System.out;
            out.println(getCopyright());
	    out.println(getVersion());
    }

};
