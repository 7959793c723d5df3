/*
 * The access engine used when no cs.manageUserAccess plug-in is configured: a privilege is granted
 * when the user's ACLs give it on one of the ACLs of the table (checkPrivs).
 */
package COM.AldeNo.Access;

import COM.AldeNo.Common.ftAppLogic;
import COM.AldeNo.Common.ftDBTable;

class StandardAccessEngine extends AccessEngine
{
	StandardAccessEngine(ftAppLogic app)
	{
		super(app);
	}

	boolean dohasprivs(int priv, ftDBTable dbt, String userid, String useracl, boolean bExact)
	{
		return checkPrivs(priv, dbt, userid, useracl, bExact);
	}
}
