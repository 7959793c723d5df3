/*
 * The event catalog (SystemEvents): one row an event, keyed by its name, with its kind, whether it
 * is enabled, its time pattern and, by kind, the mail target, file, content type, charset and
 * attachments or the application logic and its parameters. The attachments are kept as an encoded
 * query string. The event engines read and change the events only through this class.
 */
package COM.AldeNo.Event;

import COM.AldeNo.Common.ftAppLogic;
import COM.AldeNo.Common.ftDBTable;
import COM.AldeNo.Interfaces.FTValList;
import COM.AldeNo.Interfaces.IDBResult;
import COM.AldeNo.Sql.ColumnConstraint;
import COM.AldeNo.Sql.ColumnDefinition;
import COM.AldeNo.Sql.ConditionalExpression;
import COM.AldeNo.Util.ftMessage;
import COM.AldeNo.Util.ftUtil;

import java.sql.Types;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/** Reads and changes the events of the SystemEvents table.
  */
@SuppressWarnings("serial")
public class ftEvent extends ftDBTable
{
	private static final Log log = LogFactory.getLog("oracle.wcsites.event");

	static public final String name() { return "name"; }
	static public final String type() { return "type"; }
	static public final String enabled() { return "enabled"; }
	static public final String times() { return "times"; }
	static public final String target() { return "target"; }
	static public final String filename() { return "filename"; }
	static public final String contenttype() { return "contenttype"; }
	static public final String charset() { return "charset"; }
	static public final String attachments() { return "attachments"; }
	static public final String applogic() { return "applogic"; }
	static public final String params() { return "params"; }

	private static final String[] columns = { name(), type(), enabled(), times(), target(), filename(),
		contenttype(), charset(), attachments(), applogic(), params() };

	public ftEvent(ftAppLogic app)
	{
		super(app, ftMessage.sysEvent);
		for (String column : columns)
			addColName(column, -1);
	}

	/** The event catalog is a system table. */
	public boolean systemt()
	{
		return true;
	}

	public String getKey()
	{
		return name();
	}

	public boolean createTable(List oList)
	{
		oList.add(new ColumnDefinition(app, name(), Types.VARCHAR, new Integer(64), null, new ColumnConstraint(app, ColumnConstraint.PRIMARY_KEY)));
		oList.add(new ColumnDefinition(app, type(), Types.VARCHAR, new Integer(16), null, new ColumnConstraint(app, ColumnConstraint.NOT_NULL)));
		oList.add(new ColumnDefinition(app, enabled(), Types.VARCHAR, new Integer(8), null, new ColumnConstraint(app, ColumnConstraint.NOT_NULL)));
		oList.add(new ColumnDefinition(app, times(), Types.VARCHAR, new Integer(255), null, new ColumnConstraint(app, ColumnConstraint.NOT_NULL)));
		for (String column : new String[] { target(), filename(), applogic() })
			oList.add(new ColumnDefinition(app, column, Types.VARCHAR, new Integer(255), null, new ColumnConstraint(app, ColumnConstraint.NULL)));
		oList.add(new ColumnDefinition(app, contenttype(), Types.VARCHAR, new Integer(64), null, new ColumnConstraint(app, ColumnConstraint.NULL)));
		oList.add(new ColumnDefinition(app, charset(), Types.VARCHAR, new Integer(32), null, new ColumnConstraint(app, ColumnConstraint.NULL)));
		oList.add(new ColumnDefinition(app, attachments(), Types.VARCHAR, new Integer(2000), null, new ColumnConstraint(app, ColumnConstraint.NULL)));
		oList.add(new ColumnDefinition(app, params(), Types.VARCHAR, new Integer(2000), null, new ColumnConstraint(app, ColumnConstraint.NULL)));
		return super.createTable(oList);
	}

	/** @return the event of the current row of the result */
	private static FTEventRecord record(IDBResult rs)
	{
		String sName = rs.GetColumnValueString(name());
		boolean bEnabled = "true".equals(rs.GetColumnValueString(enabled()));
		String sTimes = rs.GetColumnValueString(times());
		if (FTEventType.parseType(rs.GetColumnValueString(type())) == FTEventType.EMAIL) {
			FTValList attach = null;
			String sAttach = rs.GetColumnValueString(attachments());
			if (ftUtil.goodString(sAttach)) {
				attach = new FTValList();
				attach.parse(sAttach, true);
			}
			return FTEventRecord.EMailEventRecord(sName, bEnabled, sTimes, rs.GetColumnValueString(target()),
					rs.GetColumnValueString(filename()), rs.GetColumnValueString(contenttype()),
					rs.GetColumnValueString(charset()), attach);
		}
		return FTEventRecord.RequestEventRecord(sName, bEnabled, sTimes, rs.GetColumnValueString(applogic()),
				rs.GetColumnValueString(params()));
	}

	/** @return the events matching the condition; an empty condition gives every event */
	private List<FTEventRecord> select(ConditionalExpression oCondition, int limit)
	{
		List<FTEventRecord> result = new ArrayList<FTEventRecord>();
		IDBResult rs = null;
		try {
			if ((rs = selectTo(oCondition, null, false, null, null, limit, null)) != null && rs.HasData()) {
				for (int row = 1; row <= rs.GetRowCount(); row++) {
					if (rs.MoveTo(row))
						result.add(record(rs));
				}
			}
		} catch (Exception exception) {
			log.error("Exception reading the event catalog", exception);
		} finally {
			if (rs != null)
				rs.Release();
		}
		return result;
	}

	/** @return every event of the catalog */
	public List<FTEventRecord> getEventsList()
	{
		return select(new ConditionalExpression(), -1);
	}

	/** @return the named event, null when the catalog holds none of that name */
	public FTEventRecord getEvent(String sName)
	{
		List<FTEventRecord> found = select(condition(name(), sName, false), 1);
		return found.isEmpty() ? null : found.get(0);
	}

	/** Adds the event; false when an event of that name exists or the insert fails. */
	public boolean addEvent(FTEventRecord event)
	{
		if (getEvent(event.getName()) != null)
			return false;
		FTValList row = new FTValList();
		row.setValString(name(), event.getName());
		row.setValString(type(), event.getType().name());
		row.setValString(enabled(), String.valueOf(event.isEnabled()));
		row.setValString(times(), event.getTimes());
		if (event.getType() == FTEventType.EMAIL) {
			setIfGood(row, target(), event.getRecipient());
			setIfGood(row, filename(), event.getFilename());
			setIfGood(row, contenttype(), event.getContentType());
			setIfGood(row, charset(), event.getCharset());
			FTValList attach = event.getAttachments();
			if (attach != null && attach.count() > 0) {
				Map<String, String> values = new TreeMap<String, String>();
				for (Enumeration keys = attach.keys(); keys.hasMoreElements();) {
					String key = (String) keys.nextElement();
					values.put(key, attach.getValString(key));
				}
				setIfGood(row, attachments(), ftUtil.stringFromMap(values, true));
			}
		} else {
			setIfGood(row, applogic(), event.getApplogic());
			setIfGood(row, params(), event.getParams());
		}
		return insertRow(row);
	}

	private static void setIfGood(FTValList row, String sColumn, String sValue)
	{
		if (ftUtil.goodString(sValue))
			row.setValString(sColumn, sValue);
	}

	/** Removes the named event; false when there is none. */
	public boolean deleteEvent(String sName)
	{
		if (getEvent(sName) == null)
			return false;
		return deleteRow(condition(name(), sName, false), false);
	}

	/** Enables or disables the named event; false when there is none. */
	public boolean enableEvent(String sName, boolean bEnable)
	{
		if (getEvent(sName) == null)
			return false;
		FTValList row = new FTValList();
		row.setValString(enabled(), String.valueOf(bEnable));
		return updateRow(condition(name(), sName, false), row, "updaterow");
	}
}
