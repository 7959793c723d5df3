/*
 * The SystemSatellite table: a row a Satellite Server of this content server, giving its id,
 * description, protocol, host, port, the paths of its servlets and the credentials the content
 * server uses to flush it. get reads every row into a Satellite.
 */
package COM.AldeNo.Cache;

import COM.AldeNo.Common.ftAppLogic;
import COM.AldeNo.Common.ftDBTable;
import COM.AldeNo.Interfaces.IDBResult;
import COM.AldeNo.Sql.ColumnConstraint;
import COM.AldeNo.Sql.ColumnDefinition;
import COM.AldeNo.Sql.ConditionalExpression;
import COM.AldeNo.Util.ftMessage;

import java.sql.Types;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/** Lists the Satellite Servers of this content server.
  */
@SuppressWarnings("serial")
public class SystemSatellite extends ftDBTable
{
	private static final Log log = LogFactory.getLog("oracle.wcsites.cache.page");

	private static final String[] textColumns = { "description", "protocol", "host", "satelliteservletpath",
		"flushservletpath", "inventoryservletpath", "pastramiservletpath", "username", "password" };

	public SystemSatellite(ftAppLogic app)
	{
		super(app, ftMessage.sysSatellite);
		addColName("id", -1);	/* key */
	}

	public boolean systemt()
	{
		return true;
	}

	public String getKey()
	{
		return "id";
	}

	public boolean createTable(List oList)
	{
		oList.add(new ColumnDefinition(app, "id", Types.VARCHAR, new Integer(64), null, new ColumnConstraint(app, 4)));
		for (String column : textColumns)
			oList.add(new ColumnDefinition(app, column, Types.VARCHAR, new Integer(255), null, new ColumnConstraint(app, 1)));
		oList.add(new ColumnDefinition(app, "port", Types.INTEGER, null, null, new ColumnConstraint(app, 1)));
		return super.createTable(oList);
	}

	/**
	 * @return the Satellite Servers, none when the table cannot be read
	 */
	public Set<Satellite> get()
	{
		Set<Satellite> result = new HashSet<Satellite>();
		IDBResult rs = null;
		try {
			if ((rs = selectTo(new ConditionalExpression(), null, false, null, null, -1, null)) != null && rs.HasData()) {
				for (int row = 1; row <= rs.GetRowCount(); row++)
					if (rs.MoveTo(row))
						result.add(new Satellite(rs));
			}
		} catch (Exception exception) {
			log.error("Exception reading the Satellite Servers", exception);
		} finally {
			if (rs != null)
				rs.Release();
		}
		return result;
	}
}
