/*
 * Holds one attempt's fields with no checks of its own. OXTALogHandler writes them to the database
 * or prints them. HTTPTransportSender.run sets the result code from its own thread.
 */
package oracle.apps.ecx.oxta;

import java.sql.Timestamp;

/*
** One transport attempt, as TransportHandler logs it
*/
public class OXTALogMessage
{
  public static final String RCS_ID = "$Header$";

  /**
   * Together with the sender message id, the key the update uses to find the row again, so neither
   * may change between insert and update.
   */
  protected Timestamp m_beginDate;
  protected Timestamp m_completedDate;
  /**
   * Direction and request type are written by the insert only; the update leaves them as first
   * stored.
   */
  protected int m_direction;
  protected int m_requestType;
  protected int m_status;
  // -1 until a sender sets the result
  protected int m_resultCode = -1;
  /**
   * Address, protocol, transaction and user are likewise written only by the insert.
   */
  protected String m_protocolAddress;
  protected String m_protocolType;
  protected String m_senderMessageID;
  protected String m_transactionType;
  protected String m_username;

  public Timestamp getBeginDate() { return m_beginDate; }

  public void setBeginDate( Timestamp date ) { m_beginDate = date; }

  public Timestamp getCompletedDate() { return m_completedDate; }

  public void setCompletedDate( Timestamp date ) { m_completedDate = date; }

  public int getDirection() { return m_direction; }

  public void setDirection( int direction ) { m_direction = direction; }

  public int getRequestType() { return m_requestType; }

  public void setRequestType( int type ) { m_requestType = type; }

  public int getStatus() { return m_status; }

  public void setStatus( int status ) { m_status = status; }

  public int getResultCode() { return m_resultCode; }

  /**
   * HTTPTransportSender.run calls this with the code send returned, or SC_CLIENT_ERR when send
   * threw.
   */
  public void setResultCode( int code ) { m_resultCode = code; }

  public String getProtocolAddress() { return m_protocolAddress; }

  public void setProtocolAddress( String address ) { m_protocolAddress = address; }

  public String getProtocolType() { return m_protocolType; }

  public void setProtocolType( String type ) { m_protocolType = type; }

  public String getSenderMessageID() { return m_senderMessageID; }

  public void setSenderMessageID( String id ) { m_senderMessageID = id; }

  public String getTransactionType() { return m_transactionType; }

  public void setTransactionType( String type ) { m_transactionType = type; }

  public String getUsername() { return m_username; }

  public void setUsername( String username ) { m_username = username; }
}
