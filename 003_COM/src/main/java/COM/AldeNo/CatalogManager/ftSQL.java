/*
 * The SQL catalog (SystemSQL): one row a stored query, named by qryname, with the table its
 * results depend on (deftable), the query text in the upload file of url, and a description.
 */
package COM.AldeNo.CatalogManager;

import COM.AldeNo.Common.ftAppLogic;
import COM.AldeNo.Common.ftDBTable;
import COM.AldeNo.Sql.ColumnConstraint;
import COM.AldeNo.Sql.ColumnDefinition;
import COM.AldeNo.Util.ftMessage;

import java.sql.Types;
import java.util.List;

public class ftSQL extends ftDBTable
{
	static public final String qryname() { return "qryname"; }
	static public final String deftable() { return "deftable"; }
	static public final String url() { return "url"; }
	static public final String description() { return "description"; }

	public ftSQL(ftAppLogic app)
	{
		super(app, ftMessage.sysSQL);
		addColName(qryname(), -1);	/* key */
		addColName(deftable(), -1);
		addColName(url(), -1);
		addColName(description(), -1);
	}

	public boolean systemt()
	{
		return true;
	}

	public String getKey()
	{
		return qryname();
	}

	public boolean createTable(List oList)
	{
		oList.add(new ColumnDefinition(app, qryname(), Types.VARCHAR, new Integer(255), null, new ColumnConstraint(app, ColumnConstraint.PRIMARY_KEY)));
		oList.add(new ColumnDefinition(app, deftable(), Types.VARCHAR, new Integer(255), null, new ColumnConstraint(app, ColumnConstraint.NULL)));
		oList.add(new ColumnDefinition(app, url(), Types.VARCHAR, new Integer(255), null, new ColumnConstraint(app, ColumnConstraint.NOT_NULL)));
		oList.add(new ColumnDefinition(app, description(), Types.VARCHAR, new Integer(255), null, new ColumnConstraint(app, ColumnConstraint.NULL)));
		return super.createTable(oList);
	}
}
