/*
 * Moves messages into and out of a database queue through stored procedures in a PL/SQL package.
 * Each message is carried as an OXTAQueueMessage whose columns map one-to-one, in index order,
 * onto the named procedure parameters. Message IDs travel as RAW bytes and are handed to callers
 * as uppercase hex strings via rawToString and stringToRaw; a resubmitted message instead carries
 * its ID and sequence number joined by "-". The class also creates and frees temporary CLOBs,
 * records per-message outcomes through an error-log package, and queries the backing table for
 * count and age. Every database method uses the caller's Connection and closes only the statements
 * and result sets it opens.
 */
package oracle.apps.ecx.oxta;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import oracle.sql.CLOB;

public class OXTAQueueImpl implements OXTAQueue {

  public static final String RCS_ID = "$Header: OXTAQueueImpl.java 115.4 2001/08/08 19:30:30 devuser2 noship $";

  /**
   * Joins the message ID and sequence number in the p_org_msgid value that enQueue writes and
   * deQueue splits again.
   */
  protected static final String CHAR_SEP                 = "-";
  /**
   * Status values that logSuccess and logError pass to the error-log procedure.
   */
  protected static final int CODE_SUCCESS        = 0;        
  protected static final int CODE_ERROR          = 2;

  /**
   * Passed as p_queue_name to every enqueue and dequeue call.
   */
  protected String m_name;
  /**
   * Table that getQueueAge and getMessageCount query; it is concatenated into the SQL text.
   */
  protected String m_tableName;
  /**
   * Both package names are concatenated into the call text rather than bound as parameters.
   */
  protected String m_packageName = "OXTA_ECX_PKG";
  protected String m_errorPackage = "ECX_ERRORLOG";
  
  // constructor
  public OXTAQueueImpl( String name, String tableName )
  {
    m_name = name; 
    m_tableName = tableName;
  }
  
  /**
   * Binds the queue name as parameter 1 and registers parameters 2 to 19 as outputs typed per
   * message column (VARCHAR, or CLOB for the payload). Parameter 20 is registered as the RAW
   * message ID and 21 as the VARCHAR original ID. After execute, each output is copied back into
   * the new message at the same position.
   */
  public OXTAQueueMessage deQueue( Connection conn ) throws SQLException   
  {
    CallableStatement stmt = null;
    int pidx = 0;
    OXTAQueueMessage ret = new OXTAQueueMessage();

    SystemProperties.logMessage("OXTAQueueImpl: dequeuing on " + m_name);
    try 
    {
      stmt = conn.prepareCall("{call " + m_packageName + ".oxta_dequeue( " +
        "     p_queue_name        => ?, " +
        "     p_message_type        => ?, " +
        "     p_message_standard	   => ?, " +
        "     p_transaction_type    => ?, " +
        "     p_transaction_subtype  => ?, " +
        "     p_document_number     => ?, " +
        "     p_partyid	           => ?, " +
        "     p_party_site_id	     => ?, " +
        "     p_party_type	     => ?, " +
        "     p_protocol_type		   => ?, " +
        "     p_protocol_address		 => ?, " +
        "     p_username		         => ?, " +
        "     p_password		         => ?, " +
        "     p_attribute1		       => ?, " +
        "     p_attribute2		       => ?, " +
        "     p_attribute3		       => ?, " +
        "     p_attribute4		       => ?, " +
        "     p_attribute5		       => ?, " +
        "     p_payload		         => ?, " +
        "     p_msgid		           => ?, " +
        "     p_org_msgid		           => ? )}" 
      );

      // m_name is first parameter
      pidx++;
      stmt.setString(pidx, m_name);

      // register output parameters as message columns
      for ( int i=0; i < ret.getColumnCount(); i++ )
      {
        if ( ret.getType(i) == OXTAQueueMessage.TYPE_VARCHAR )
        {
          pidx++;
          stmt.registerOutParameter( pidx, java.sql.Types.VARCHAR );
        }
        else if ( ret.getType(i) == OXTAQueueMessage.TYPE_CLOB )
        {
          pidx++;
          stmt.registerOutParameter( pidx, oracle.jdbc.OracleTypes.CLOB );
        }
      }

      // These two registrations must follow the column loop so that their indexes land on p_msgid
      // and p_org_msgid, the last two placeholders.
      pidx++;
      stmt.registerOutParameter( pidx, oracle.jdbc.OracleTypes.RAW );
     
      pidx++;
      stmt.registerOutParameter( pidx, java.sql.Types.VARCHAR );

      stmt.execute();

      SystemProperties.logMessage("OXTAQueueImpl: Got message " +
        " from " + m_name );

      // Restarts the count; the next increment skips parameter 1, the input queue name, so reading
      // starts at 2.
      pidx = 0;
      // message columns
      pidx++;
      for ( int i=0; i < ret.getColumnCount(); i++ )
      {
        pidx++;
        ret.setValue( i, stmt.getObject( pidx ) );
      }
      //get raw id and convert to hex string
      pidx++;
      byte[] msgid = stmt.getBytes( pidx );
      pidx++;
      String orgid = stmt.getString( pidx );
      // With no original ID the message is new, so its ID is the hex form of the RAW and its
      // sequence is 1. Otherwise the original ID is split at the first "-", so "4F2A-3" gives ID
      // "4F2A" and sequence 3. That value must contain "-" followed by an integer, or substring or
      // parseInt throws.
      String id = null;
      int seqNum = 1;
      if (orgid == null) 
        id = rawToString( msgid );
      else
      {
        int sep = orgid.indexOf(CHAR_SEP);
        id = orgid.substring(0, sep);
        seqNum = Integer.parseInt(orgid.substring( sep+1 ));
      }
      ret.setSeqNumber( seqNum );
      ret.setMessageID( id );

      return (ret);
    }
    finally 
    {
      // Close failures are swallowed so they cannot replace the returned message or an exception
      // already in flight.
      if( stmt != null ) 
      {
        try {
          stmt.close();
        } catch( SQLException s ) {}
      }
    }
  }

  public String enQueue( OXTAQueueMessage msg, Connection conn) throws SQLException 
  {
    return ( enQueue( msg, 0, conn ) );
  }

  /**
   * Mirrors deQueue with 22 parameters: the queue name first, then each column bound as input in
   * index order. VARCHAR columns are bound as strings and the CLOB payload as an object. After the
   * columns come p_org_msgid, p_delay and, at 22, the RAW p_msgid output.
   */
  public String enQueue( OXTAQueueMessage msg, int delay, Connection conn) throws SQLException 
  {
    CallableStatement stmt = null;
    SystemProperties.logMessage("ECXOutQueue: enQueue in process, delay = " + delay);
    try
    {
      stmt = conn.prepareCall("{call " + m_packageName + ".oxta_enqueue( " +
        "     p_queue_name        => ?, " +
        "     p_message_type        => ?, " +
        "     p_message_standard	   => ?, " +
        "     p_transaction_type    => ?, " +
        "     p_transaction_subtype  => ?, " +
        "     p_document_number     => ?, " +
        "     p_partyid	           => ?, " +
        "     p_party_site_id	        => ?, " +
        "     p_party_type          => ?, " +
        "     p_protocol_type		   => ?, " +
        "     p_protocol_address		 => ?, " +
        "     p_username		         => ?, " +
        "     p_password		         => ?, " +
        "     p_attribute1		       => ?, " +
        "     p_attribute2		       => ?, " +
        "     p_attribute3		       => ?, " +
        "     p_attribute4		       => ?, " +
        "     p_attribute5		       => ?, " +
        "     p_payload		         => ? , " +
        "     p_org_msgid		       => ? , " +
        "     p_delay		       => ? , " +
        "     p_msgid              => ? )}"
      );

      int idx = 0;
      // name
      idx++;
      stmt.setString( idx, m_name );
      // columns
      for ( int i=0; i < msg.getColumnCount(); i++ )
      {
        if ( msg.getType(i) == OXTAQueueMessage.TYPE_VARCHAR ) {
          idx++;
          stmt.setString( idx, (String)msg.getValue(i) );
        }
        else if ( msg.getType(i) == OXTAQueueMessage.TYPE_CLOB ) {
          idx++;
          stmt.setObject( idx, msg.getValue(i) );
        }
      }

      // A message that already has an ID is a resubmission, so its ID and sequence go out
      // together; ID "4F2A" with sequence 2 becomes "4F2A-2", the form deQueue splits. A new
      // message sends null.
      if (msg.getMessageID() != null)
      {
        idx++;
        stmt.setString( idx, msg.getMessageID() + CHAR_SEP + msg.getSeqNumber() );
      }
      else
      {
        idx++;
        stmt.setString( idx, null);
      }
      idx++;
      stmt.setInt( idx, delay );


      idx++;
      stmt.registerOutParameter( idx, oracle.jdbc.OracleTypes.RAW );
      stmt.execute();
      String id = null;
      // A resubmission gets back the ID it passed in; a new message gets the hex form of the RAW
      // the procedure generated.
      if ( msg.getMessageID() != null )
        id = msg.getMessageID(); // message info passed in
      else
        id = rawToString( stmt.getBytes( idx ) ); // new message id
      SystemProperties.logMessage("ECXOutQueue: Message enqueued successfully." );
      return ( id );
    }
    finally 
    {
      if( stmt != null ) 
      {
        try {
          stmt.close();
        } catch( SQLException s ) {}
      }
    }
  }

  /**
   * Asks dbms_lob for a cached temporary CLOB with session duration. It outlives this call and
   * stays allocated until freeTemporaryClob runs or the session ends, so the caller owns it.
   */
  public CLOB createTemporaryClob( Connection conn ) throws SQLException
  {
    CallableStatement stmt = null;
    try 
    {
      stmt = conn.prepareCall("{call dbms_lob.createtemporary(?, true, dbms_lob.session)}");
      stmt.registerOutParameter( 1, oracle.jdbc.OracleTypes.CLOB );

      stmt.execute();
      SystemProperties.logMessage("ECXOutQueue: Clob created successfully." );
      return ( (CLOB)stmt.getObject(1) );
    }
    finally 
    {
      if( stmt != null ) 
      {
        stmt.close();
      }
    }
  }

  public void freeTemporaryClob( CLOB clob, Connection conn ) throws SQLException
  {
    // A null CLOB is a no-op, so callers can free without checking.
    if ( clob == null )
      return;
    CallableStatement stmt = null;

    try 
    {
      stmt = conn.prepareCall("{call dbms_lob.freetemporary( ? )}");
      stmt.setObject( 1, clob );
      stmt.execute();
      SystemProperties.logMessage("ECXOutQueue: Temp clob freed successfully." );
    }
    finally 
    {
      if( stmt != null ) 
      {
        stmt.close();
      }
    }
  }

  public void logSuccess( String id, Connection conn ) throws SQLException
  {
    logMsg( id, CODE_SUCCESS, "SUCCESS", conn );
  }

  public void logError( String id, String msg, Connection conn ) throws SQLException
  {
    logMsg( id, CODE_ERROR, msg, conn );
  }

  /**
   * The hex ID is converted back to RAW bytes; a null or odd-length ID binds null. The timestamp
   * is sysdate inside the call text. The two output parameters are registered to satisfy the call
   * signature, but their values are not read here.
   */
  public void logMsg( String id, int status, String msg, Connection conn ) throws SQLException
  {
    CallableStatement stmt = null;

    try {
      String sql= "{call " + m_errorPackage + ".external_system( " +
        "          i_outmsgid => ?, " +
        "          i_status => ?, " +
        "          i_errmsg => ?, " +
        "          i_timestamp => sysdate, " +
        "          o_ret_code => ?, " +
        "          o_ret_msg => ?)}";

      stmt = conn.prepareCall( sql );

      int idx = 0;
      // out msg id
      idx++;
      stmt.setBytes( idx, stringToRaw(id) );
      // status
      idx++;
      stmt.setInt( idx, status );
      // message
      idx++;
      stmt.setString( idx, msg );
      // return code 
      idx++;
      stmt.registerOutParameter( idx, java.sql.Types.INTEGER );
      // return message
      idx++;
      stmt.registerOutParameter( idx, java.sql.Types.VARCHAR );
      stmt.execute();
    }
    finally 
    {
      if( stmt != null ) 
      {
        stmt.close();
      }
    }
  }

  /**
   * SYSDATE minus the oldest ENQ_TIME is a count of days, which is converted to whole seconds by
   * truncation; 0.5 days gives 43200. On an empty table MIN is NULL, getDouble reads it as 0, and
   * the result is 0.
   */
  public int getQueueAge( Connection conn ) throws SQLException
  {
    PreparedStatement stmt = null;
    ResultSet rs = null;
    int ret = -1;
    try
    {
      String sql = "SELECT SYSDATE - MIN(ENQ_TIME) FROM " + m_tableName;
      stmt = conn.prepareStatement(sql);
      rs = stmt.executeQuery();
      if (rs.next())
      {
        double days = rs.getDouble(1);
        ret = (int)(days * 24 * 60 * 60);
      }
      return (ret);
    }
    finally
    {
      if (rs != null)
        rs.close();
      if (stmt != null)
        stmt.close();
    }
  }

  /**
   * Counts every row of the backing table, with no filter on queue name.
   */
  public int getMessageCount( Connection conn ) throws SQLException
  {
    PreparedStatement stmt = null;
    ResultSet rs = null;
    int ret = 0;
    try
    {
      String sql = "SELECT COUNT(*) FROM " + m_tableName;
      stmt = conn.prepareStatement(sql);
      rs = stmt.executeQuery();
      if (rs.next())
        ret = rs.getInt(1);
      return (ret);
    }
    finally
    {
      if (rs != null)
        rs.close();
      if (stmt != null)
        stmt.close();
    }
  }


  /**
   * Emits two hex digits per byte. Values 0 to 15 get a leading zero, and negative bytes are
   * masked to 128..255 so they also produce two digits; {0x0A, (byte)0xF3} becomes "0AF3". An
   * empty array gives "".
   */
  protected String rawToString( byte[] raw )
  {
    String ret = "";
    for ( int i=0; i < raw.length; i++ )
    {
      if (raw[i] < 16 && raw[i] >= 0)
        ret += "0";
      ret += Integer.toHexString( 0xFF & raw[i] );
    }
    return ( ret.toUpperCase() );
  }

  /**
   * Inverse of rawToString: "0AF3" gives {10, -13} after the narrowing cast. Null or odd-length
   * input returns null, and a non-hex pair throws NumberFormatException.
   */
  protected byte[] stringToRaw( String hex )
  {
    byte[] ret = null;
    if ( hex == null || hex.length() % 2 != 0 ) // has to be even number
      return (ret);

    ret = new byte[ hex.length()/2 ];
    for ( int i=0; i < ret.length; i++ )
    {
      ret[i] = (byte)Integer.parseInt( hex.substring(i*2, (i+1)*2), 16 );
    }

    return (ret);
  }

}
