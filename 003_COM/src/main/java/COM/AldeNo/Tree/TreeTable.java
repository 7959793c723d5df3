/*
 * A tree catalog: each row is a node (nid) under a parent node (nparentid), ranked among its
 * siblings (nrank), pointing at an object of a type (otype, oid), with a code (ncode). The node
 * columns come first, before the columns of the caller.
 */
package COM.AldeNo.Tree;

import COM.AldeNo.Common.ftAppLogic;
import COM.AldeNo.Common.ftDBTable;
import COM.AldeNo.Sql.ColumnConstraint;
import COM.AldeNo.Sql.ColumnDefinition;

import java.sql.Types;
import java.util.List;

public class TreeTable extends ftDBTable
{
	public static final String nid() { return "nid"; }
	public static final String nparentid() { return "nparentid"; }
	public static final String nrank() { return "nrank"; }
	public static final String otype() { return "otype"; }
	public static final String oid() { return "oid"; }
	public static final String ncode() { return "ncode"; }

	public TreeTable(ftAppLogic app, String name)
	{
		super(app, name);
		addColName(nid(), -1);
		addColName(nparentid(), -1);
		addColName(nrank(), -1);
		addColName(otype(), -1);
		addColName(oid(), -1);
		addColName(ncode(), -1);
	}

	public String getKey()
	{
		return nid();
	}

	public boolean createTable(List oList)
	{
		oList.add(0, new ColumnDefinition(app, nid(), Types.BIGINT, null, null, new ColumnConstraint(app, ColumnConstraint.PRIMARY_KEY)));
		oList.add(1, new ColumnDefinition(app, nparentid(), Types.BIGINT, null, null, new ColumnConstraint(app, ColumnConstraint.NULL)));
		oList.add(2, new ColumnDefinition(app, nrank(), Types.INTEGER, null, null, new ColumnConstraint(app, ColumnConstraint.NULL)));
		oList.add(3, new ColumnDefinition(app, otype(), Types.VARCHAR, new Integer(64), null, new ColumnConstraint(app, ColumnConstraint.NULL)));
		oList.add(4, new ColumnDefinition(app, oid(), Types.BIGINT, null, null, new ColumnConstraint(app, ColumnConstraint.NULL)));
		oList.add(5, new ColumnDefinition(app, ncode(), Types.VARCHAR, new Integer(64), null, new ColumnConstraint(app, ColumnConstraint.NULL)));
		return super.createTable(oList);
	}
}
