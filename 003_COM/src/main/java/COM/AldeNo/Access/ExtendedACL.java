/*
 * The ACL manager used when cs.manageACL names a plug-in: the ACLs are kept by that plug-in,
 * reached through app.runJavaSeed. "addACL" and "updateACL" pass the ACL name (aclname) and its
 * privileges (cataccess); "getACL" passes the names in "useracl", comma separated, and the plug-in
 * answers each known ACL under its name with its privileges as the value.
 */
package COM.AldeNo.Access;

import COM.AldeNo.Common.ftAppLogic;
import COM.AldeNo.Interfaces.FTValList;
import COM.AldeNo.Util.ftUtil;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

class ExtendedACL extends ftACL
{
	private final String aclLogix;

	ExtendedACL(ftAppLogic app, String logic)
	{
		super(app);
		aclLogix = logic;
	}

	public boolean grab()
	{
		return dograb();
	}

	boolean addACL(String aclname, int iAccess)
	{
		return request("addACL", aclname, iAccess) != null;
	}

	boolean updateACL(String aclname, int iAccess)
	{
		return request("updateACL", aclname, iAccess) != null;
	}

	/**
	 * Moves each ACL of the list that the plug-in knows, and is not in the map yet, into the map
	 * with its privileges; unknown and duplicate names stay in the list.
	 */
	void processStringList(Map aclList, List list)
	{
		if (list.isEmpty())
			return;
		StringBuilder names = new StringBuilder();
		for (Iterator it = list.iterator(); it.hasNext();) {
			if (names.length() > 0)
				names.append(',');
			names.append(it.next());
		}
		FTValList out = request("getACL", names.toString(), -1);
		if (out == null)
			return;
		for (Iterator it = list.iterator(); it.hasNext();) {
			String name = (String) it.next();
			String privs = out.getValString(name);
			if (!aclList.containsKey(name) && ftUtil.goodString(privs)) {
				aclList.put(name, Integer.valueOf(privs.trim()));
				it.remove();
			}
		}
	}

	/**
	 * @return the plug-in's output, or null when it failed
	 */
	private FTValList request(String cmd, String acl, int iAccess)
	{
		FTValList in = new FTValList();
		FTValList out = new FTValList();
		in.setValString("ftcmd", cmd);
		if ("getACL".equals(cmd))
			in.setValString("useracl", acl);
		else {
			in.setValString(aclname(), acl);
			in.setValInt(access(), iAccess);
		}
		try {
			if (0 == app.runJavaSeed(aclLogix, in, out, null))
				return out;
		} catch (Exception e) {
			log_auth.error("Exception calling ACL plug-in for command " + cmd, e);
		}
		return null;
	}
}
