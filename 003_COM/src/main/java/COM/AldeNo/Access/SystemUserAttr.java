/*
 * The SystemUserAttr table: named attributes of the users, one row per user id, attribute name and
 * value. Rows of a user are removed with the user.
 */
package COM.AldeNo.Access;

import COM.AldeNo.Common.ftAppLogic;
import COM.AldeNo.Common.ftDBTable;
import COM.AldeNo.Sql.ColumnConstraint;
import COM.AldeNo.Sql.ColumnDefinition;
import COM.AldeNo.Util.ftMessage;

import java.util.List;

public class SystemUserAttr extends ftDBTable
{
	static public final String id() { return "id"; }
	static public final String name() { return "name"; }
	static public final String value() { return "value"; }

	public SystemUserAttr(ftAppLogic app)
	{
		super(app, ftMessage.sysUserAttr);
		addColName(id(), -1);
		addColName(name(), -1);
		addColName(value(), -1);
	}

	/** A system table, never listed in SystemInfo. */
	public boolean systemt()
	{
		return true;
	}

	public final boolean createTable(List oList)
	{
		oList.add(new ColumnDefinition(app, id(), -5, null, null, new ColumnConstraint(app, 2)));
		oList.add(new ColumnDefinition(app, name(), 12, new Integer(64), null, new ColumnConstraint(app, 2)));
		oList.add(new ColumnDefinition(app, value(), 12, new Integer(2000), null, new ColumnConstraint(app, 1)));
		return super.createTable(oList);
	}
}
