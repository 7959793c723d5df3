/*
 * Lazily opens one database connection per instance through the application's request object,
 * passing the properties and whether debug logging is on. get keeps returning that connection
 * until close. close clears the reference even if Release throws, so the next get opens a new
 * connection.
 */
package COM.AldeNo.Common;

import COM.AldeNo.Interfaces.IDBConn;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

class FTConnection
{
  private static final Log log_dbDebug = LogFactory.getLog("oracle.wcsites.db");
  private final ftAppLogic m_app;
  private final FTProperties m_props;
  private IDBConn m_oIDBConn = null;

  FTConnection(ftAppLogic app, FTProperties props)
  {
    this.m_app = app;
    this.m_props = props;
  }

  final IDBConn get()
  {
    if (this.m_oIDBConn == null) {
      this.m_oIDBConn = this.m_app.iRequestObject.CreateConnection(this.m_props, log_dbDebug.isDebugEnabled());
    }
    return this.m_oIDBConn;
  }

  final void close()
  {
    try {
      if (this.m_oIDBConn != null)
        this.m_oIDBConn.Release();
    }
    catch (Exception exception)
    {
      log_dbDebug.error("Exception releasing connection wrapper", exception);
    } finally {
      this.m_oIDBConn = null;
    }
  }
}
