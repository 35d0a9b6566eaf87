/*
 * Operations on one queue, each over a caller-supplied connection: enqueue and dequeue messages,
 * create and free temporary CLOBs for payloads, log a message's outcome by id, and report size and
 * age.
 */
package oracle.apps.ecx.oxta;

import java.sql.Connection;
import java.sql.SQLException;

import oracle.sql.CLOB;

/*
** A message queue of the transport agent: inbound, outbound or error.
*/
public interface OXTAQueue
{
  public static final String RCS_ID = "$Header$";

  public OXTAQueueMessage deQueue( Connection conn ) throws SQLException;

  public String enQueue( OXTAQueueMessage msg, Connection conn ) throws SQLException;

  /**
   * Like the two-argument form, with a delay before the message becomes available.
   */
  public String enQueue( OXTAQueueMessage msg, int delay, Connection conn ) throws SQLException;

  public CLOB createTemporaryClob( Connection conn ) throws SQLException;

  public void freeTemporaryClob( CLOB clob, Connection conn ) throws SQLException;

  public void logSuccess( String id, Connection conn ) throws SQLException;

  public void logError( String id, String msg, Connection conn ) throws SQLException;

  /**
   * OXTAMonitor shows this value under its age in seconds column.
   */
  public int getQueueAge( Connection conn ) throws SQLException;

  public int getMessageCount( Connection conn ) throws SQLException;
}
