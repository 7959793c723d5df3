/*
 * The ACL manager used when no cs.manageACL plug-in is configured: the ACLs and their privilege
 * masks are the rows of the SystemACL table.
 */
package COM.AldeNo.Access;

import COM.AldeNo.Common.ftAppLogic;
import COM.AldeNo.Interfaces.FTValList;
import COM.AldeNo.Interfaces.IDBResult;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

class StandardACL extends ftACL
{
	StandardACL(ftAppLogic app)
	{
		super(app);
	}

	public boolean grab()
	{
		return dograb();
	}

	boolean addACL(String aclname, int iAccess)
	{
		FTValList ivl = new FTValList();
		ivl.setValString(aclname(), aclname);
		ivl.setValString(access(), Integer.toString(iAccess));
		return insertRow(ivl);
	}

	/**
	 * Sets the privileges of the ACL, adding the ACL when it does not exist yet.
	 */
	boolean updateACL(String aclname, int iAccess)
	{
		if (getAccess(aclname) == null)
			return addACL(aclname, iAccess);
		FTValList ivl = new FTValList();
		ivl.setValString(access(), Integer.toString(iAccess));
		return updateRow(condition(aclname(), aclname, false), ivl, "updaterow");
	}

	/**
	 * Moves each ACL of the list that exists, and is not in the map yet, into the map with its
	 * privileges; unknown and duplicate names stay in the list.
	 */
	void processStringList(Map aclList, List list)
	{
		if (!grab())
			return;
		for (Iterator it = list.iterator(); it.hasNext();) {
			String name = (String) it.next();
			if (aclList.containsKey(name))
				continue;
			Integer privs = getAccess(name);
			if (privs != null) {
				aclList.put(name, privs);
				it.remove();
			}
		}
	}

	/**
	 * @return the privileges of the ACL, or null when there is no such ACL
	 */
	private Integer getAccess(String aclname)
	{
		IDBResult rs = selectTo(condition(aclname(), aclname, false), null, false, null, null, 1, null);
		try {
			if (rs != null && rs.HasData())
				return Integer.valueOf(rs.GetColumnValueInt(access()));
		} finally {
			if (rs != null)
				rs.Release();
		}
		return null;
	}
}
