/*
 * The IDBConn a request object creates for one data source: it opens one JDBC connection of the
 * data source's pool on first use, keeps it until Release gives it back, and keeps the last error
 * (code and text) for GetLastError.
 */
package COM.AldeNo.Servlet;

import COM.AldeNo.Interfaces.IDBConn;
import COM.AldeNo.Interfaces.IProperties;

import com.ralbevex.cs.core.db.ConnectionPool;

import java.sql.Connection;
import java.sql.SQLException;

final class DBConnection extends Database implements IDBConn
{
	private int m_nError = 0;
	private String m_sError = null;
	private Connection m_oConnection = null;

	DBConnection(IProperties props)
	{
		super(props);
	}

	/**
	 * @return the connection of this object, opened on first call; null when none can be had
	 */
	public synchronized Connection getDBConnection()
	{
		if (m_oConnection == null) {
			ConnectionPool pool = getConnectionPool();
			try {
				m_oConnection = pool != null ? pool.getConnection() : getNewConnection(true);
			} catch (SQLException exception) {
				setLastError(-3402, exception.getMessage());
			}
		}
		return m_oConnection;
	}

	/**
	 * Checks that the data source hands out a working connection.
	 */
	public void Ping()
	{
		clearLastError();
		Connection connection = getDBConnection();
		try {
			if (connection != null && !connection.isValid(0))
				setLastError(-3402, "Connection to " + name() + " is not valid");
		} catch (SQLException exception) {
			setLastError(-3402, exception.getMessage());
		}
	}

	public synchronized void Release()
	{
		if (m_oConnection != null) {
			try {
				ConnectionPool pool = getConnectionPool();
				if (pool != null)
					pool.releaseConnection(m_oConnection);
				else
					m_oConnection.close();
			} catch (SQLException exception) {
				log.error("Exception releasing connection of " + name(), exception);
			}
			m_oConnection = null;
		}
	}

	protected void clearLastError()
	{
		m_nError = 0;
		m_sError = null;
	}

	public int GetLastError(StringBuffer sbError)
	{
		if (sbError != null && m_sError != null)
			sbError.append(m_sError);
		return m_nError;
	}

	protected void setLastError(int nError, String sError)
	{
		m_nError = nError;
		m_sError = sError;
		log.error("Database error " + nError + " on " + name() + ": " + sError);
	}
}
