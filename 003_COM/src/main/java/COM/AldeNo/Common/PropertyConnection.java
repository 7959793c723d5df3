/*
 * One property file read by an FManager together with the database connection made from it, so
 * switching back to a property file used before reuses its connection.
 */
package COM.AldeNo.Common;

class PropertyConnection
{
	final FTProperties props;
	final FTConnection ftconn;

	PropertyConnection(FTProperties props, FTConnection ftconn)
	{
		this.props = props;
		this.ftconn = ftconn;
	}

	/**
	 * Gives back the database connection.
	 */
	void closeDataCon()
	{
		ftconn.close();
	}
}
