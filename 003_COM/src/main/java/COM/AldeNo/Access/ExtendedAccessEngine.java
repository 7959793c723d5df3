/*
 * The access engine used when cs.manageUserAccess names a plug-in: every privilege decision is
 * handed to that plug-in through app.runJavaSeed with the command "hasprivs", the table, the
 * requested privilege, the user's id and ACL list and whether the match must be exact. The
 * plug-in grants the privilege by answering "true" in "results".
 */
package COM.AldeNo.Access;

import COM.AldeNo.Common.ftAppLogic;
import COM.AldeNo.Common.ftDBTable;
import COM.AldeNo.Interfaces.FTValList;

class ExtendedAccessEngine extends AccessEngine
{
	private final String privLogix;

	ExtendedAccessEngine(ftAppLogic app, String privLogix)
	{
		super(app);
		this.privLogix = privLogix;
	}

	boolean dohasprivs(int priv, ftDBTable dbt, String userid, String useracl, boolean bExact)
	{
		FTValList in = new FTValList();
		FTValList out = new FTValList();
		in.setValString("ftcmd", "hasprivs");
		in.setValString("tablename", dbt.getName());
		in.setValInt("privs", priv);
		if (userid != null)
			in.setValString("userId", userid);
		if (useracl != null)
			in.setValString("useracl", useracl);
		in.setValString("exact", bExact ? "true" : "false");
		if (0 != app.runJavaSeed(privLogix, in, out, null)) {
			log.error("Access plug-in " + privLogix + " failed checking " + dbt.getName() + "/" + priv);
			app.setError(-100);
			return false;
		}
		boolean result = "true".equals(out.getValString("results"));
		if (!result)
			app.setError(-3);
		return result;
	}
}
