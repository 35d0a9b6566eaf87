/*
 * Writes transport attempts to ECX_OXTA_LOGMSG. The insert stores every field, while the update
 * later rewrites only the outcome of the matching row. Both statements use bindResult, so their
 * first six placeholders must stay in the same order: the four outcome columns, then sender
 * message id and begin date. In the update those last two form the where clause.
 * printlogOXTAMessage gives the same data as one text line. Each statement is closed in a finally,
 * even when it fails.
 */
package oracle.apps.ecx.oxta;

import java.io.IOException;
import java.io.OutputStream;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

/*
** Keeps the transport log in ECX_OXTA_LOGMSG, where a row is found again by its
** sender message id and begin date
*/
public class OXTALogHandler
{
  public static final String RCS_ID = "$Header$";

  public void insertOXTALogMessageToDB( OXTALogMessage val, Connection conn ) throws SQLException
  {
    PreparedStatement stmt = conn.prepareStatement( "insert into ecx_oxta_logmsg ( "
      + "completed_date, status, result_code, result_text, sender_message_id, begin_date, "
      + "direction, request_type, protocol_type, protocol_address, transaction_type, username ) "
      + "values ( ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ? )" );
    try
    {
      bindResult( stmt, val );
      // Positions 7 to 12 exist only in the insert; bindResult has already filled 1 to 6.
      stmt.setInt( 7, val.getDirection() );
      stmt.setInt( 8, val.getRequestType() );
      stmt.setString( 9, val.getProtocolType() );
      stmt.setString( 10, val.getProtocolAddress() );
      stmt.setString( 11, val.getTransactionType() );
      stmt.setString( 12, val.getUsername() );
      stmt.executeUpdate();
    }
    finally
    {
      stmt.close();
    }
  }

  public void updateOXTALogMessageToDB( OXTALogMessage val, Connection conn ) throws SQLException
  {
    PreparedStatement stmt = conn.prepareStatement( "update ecx_oxta_logmsg set "
      + "completed_date = ?, status = ?, result_code = ?, result_text = ? "
      + "where sender_message_id = ? and begin_date = ?" );
    try
    {
      bindResult( stmt, val );
      // The row count is not checked: when no row matches the id and begin date, nothing changes
      // and no error is raised.
      stmt.executeUpdate();
    }
    finally
    {
      stmt.close();
    }
  }

  /*
  ** binds completed date, status, result code and text, message id and begin date
  */
  protected void bindResult( PreparedStatement stmt, OXTALogMessage val ) throws SQLException
  {
    stmt.setTimestamp( 1, val.getCompletedDate() );
    stmt.setInt( 2, val.getStatus() );
    stmt.setInt( 3, val.getResultCode() );
    // The text is derived from the code, so a row's text always matches its code; a code still at
    // -1 goes to getText as is.
    stmt.setString( 4, OXTACode.getText( val.getResultCode() ) );
    stmt.setString( 5, val.getSenderMessageID() );
    stmt.setTimestamp( 6, val.getBeginDate() );
  }

  /*
  ** Prints the log message, when the database refuses it
  */
  public void printlogOXTAMessage( OXTALogMessage val, OutputStream out ) throws IOException
  {
    // Uses the platform default charset for the bytes; direction and request type are left out of
    // the line.
    out.write( ( "OXTALogMessage: id=" + val.getSenderMessageID()
      + " begin=" + val.getBeginDate() + " completed=" + val.getCompletedDate()
      + " status=" + val.getStatus() + " code=" + val.getResultCode()
      + " protocol=" + val.getProtocolType() + " address=" + val.getProtocolAddress()
      + " transaction=" + val.getTransactionType() + " user=" + val.getUsername() + "\n" ).getBytes() );
    out.flush();
  }
}
