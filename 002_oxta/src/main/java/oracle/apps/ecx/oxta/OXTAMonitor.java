/*
 * Builds the whole page in memory, one table row each for the outbound, inbound and error queues,
 * using a connection borrowed from the configured pool. It then writes the page over the file in
 * one go. Any failure is only logged, and the connection goes back to the pool in every case.
 */
package oracle.apps.ecx.oxta;

import java.io.FileWriter;
import java.io.IOException;
import java.sql.Connection;
import java.sql.SQLException;

/*
** Writes the monitor file (OXTAMonitorFile): an HTML page with each queue's
** message count and age
*/
public class OXTAMonitor
{
  public static final String RCS_ID = "$Header$";

  public void writeMonitorFile()
  {
    // With no file configured, returns before taking a connection.
    if( SystemProperties.FILE_MONITOR_HTML == null || SystemProperties.FILE_MONITOR_HTML.equals("") )
      return;

    ConnectionPool pool = SystemProperties.getConnectionPool();
    Connection conn = null;
    try
    {
      conn = pool.getConnection();
      String html = "<html><head><title>OXTA Monitor</title></head><body>\n"
        + "<table border=\"1\">\n<tr><th>Queue</th><th>Messages</th><th>Age (seconds)</th></tr>\n"
        + row( "Outbound", SystemProperties.getOXTAOutQueue(), conn )
        + row( "Inbound", SystemProperties.getOXTAInQueue(), conn )
        + row( "Error", SystemProperties.getOXTAErrorQueue(), conn )
        + "</table>\n</body></html>\n";
      FileWriter out = new FileWriter( SystemProperties.FILE_MONITOR_HTML );
      out.write( html );
      out.close();
    }
    catch( Exception e )
    {
      SystemProperties.logErrorMessage("OXTAMonitor: " + e.toString());
    }
    finally
    {
      // Releases only a connection that was actually obtained.
      if( conn != null )
        pool.releaseConnection( conn );
    }
  }

  protected String row( String name, OXTAQueue queue, Connection conn ) throws SQLException
  {
    // Asks the queue twice, once for the count and once for the age the header labels in seconds.
    return "<tr><td>" + name + "</td><td>" + queue.getMessageCount( conn ) + "</td><td>"
      + queue.getQueueAge( conn ) + "</td></tr>\n";
  }
}
