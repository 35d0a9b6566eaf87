/*
 * Stand-in for the database's stored procedures (see README, stubs/): each is carried out
 * in Java on the caller's H2 connection and transaction, on the tables of the schema files.
 */
package standin;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.security.SecureRandom;

import oracle.apps.fnd.security.AolSecurity;

import oracle.sql.CLOB;

public class Procedures
{
  static void run( ProcedureCall c ) throws SQLException
  {
    switch ( c.m_name )
    {
      case "DBMS_LOB.CREATETEMPORARY":
        c.out( 1, new CLOB( "" ) );
        break;
      case "DBMS_LOB.FREETEMPORARY":
        break;
      case "ECX_DTD_UTILS.INS":
        // root element, file name, location, text; OUT code and message
        update( c.m_conn, "delete from ecx_dtds where root_element = ? and filename = ? and location = ?",
          c.in( 1 ), c.in( 2 ), c.in( 3 ) );
        update( c.m_conn, "insert into ecx_dtds (root_element, filename, location, payload) values (?, ?, ?, ?)",
          c.in( 1 ), c.in( 2 ), c.in( 3 ), c.inString( 4 ) );
        c.out( 5, 0 );
        c.out( 6, "DTD " + c.in( 2 ) + " loaded" );
        break;
      case "ECX_DTD_UTILS.DEL":
        boolean found = update( c.m_conn,
          "delete from ecx_dtds where root_element = ? and filename = ? and location = ?",
          c.in( 1 ), c.in( 2 ), c.in( 3 ) ) > 0;
        c.out( 4, found ? 0 : 1 );
        c.out( 5, found ? "DTD " + c.in( 2 ) + " deleted" : "DTD " + c.in( 2 ) + " not found" );
        break;
      case "FND_SECURITY_PKG.FND_ENCRYPTED_PASSWORD":
        // guest user, unused; OUT the APPS user and its password encrypted with guest/password
        String guest = queryOne( c.m_conn, "select user_password from fnd_user where user_name = ?", c.in( 1 ) );
        c.out( 3, "APPS" );
        c.out( 4, guest == null ? null : AolSecurity.encrypt( c.in( 1 ) + "/" + guest, queryOne( c.m_conn,
          "select oracle_password from fnd_oracle_userid where oracle_username = ?", "APPS" ) ) );
        break;
      case "ECT_TP_UTILS_PKG.GET_TP_DETAILS":
        // transaction type, party; OUT user, password, protocol method and address, code, message
        try ( PreparedStatement st = c.m_conn.prepareStatement( "select user_name, user_password, protocol_method, "
          + "protocol_address from ect_tp_details where transaction_type = ? and party_site_id = ?" ) )
        {
          st.setObject( 1, c.in( 1 ) );
          st.setObject( 2, c.in( 2 ) );
          ResultSet rs = st.executeQuery();
          boolean party = rs.next();
          for ( int i = 1; i <= 4; i++ )
            c.out( 2 + i, party ? rs.getString( i ) : null );
          c.out( 7, party ? "0" : "1" );
          c.out( 8, party ? "OK" : "Trading partner not found" );
        }
        break;
      case "OXTA_ECX_PKG.OXTA_ENQUEUE":
      case "OXTA_ECT_PKG.OXTA_ENQUEUE":
        enqueue( c );
        break;
      case "OXTA_ECX_PKG.OXTA_DEQUEUE":
      case "OXTA_ECT_PKG.OXTA_DEQUEUE":
        dequeue( c );
        break;
      case "ECX_ERRORLOG.EXTERNAL_SYSTEM":
      case "ECT_ERRORLOG.EXTERNAL_SYSTEM":
        // message id, status, message, time; OUT code and message
        update( c.m_conn, "insert into ecx_external_log (out_msgid, status, error_message, time_stamp) "
          + "values (?, ?, ?, sysdate)", c.in( 1 ), c.in( 2 ), c.in( 3 ) );
        c.out( 5, 0 );
        c.out( 6, "OK" );
        break;
      default:
        throw new SQLException( "Unknown procedure " + c.m_name );
    }
  }

  /* the 18 message columns, in the order of the queue procedures' parameters */
  private static final String COLUMNS = "message_type, message_standard, transaction_type, transaction_subtype, "
    + "document_number, partyid, party_site_id, party_type, protocol_type, protocol_address, username, password, "
    + "attribute1, attribute2, attribute3, attribute4, attribute5, payload";

  private static final SecureRandom RANDOM = new SecureRandom();

  private static String queueTable( ProcedureCall c ) throws SQLException
  {
    String table = queryOne( c.m_conn, "select queue_table from user_queues where name = ?", c.in( 1 ) );
    if ( table == null )
      throw new SQLException( "No queue " + c.in( 1 ) );
    return table;
  }

  /* queue, 18 columns, original id, delay in seconds; OUT the new message id */
  private static void enqueue( ProcedureCall c ) throws SQLException
  {
    byte[] id = new byte[16];
    RANDOM.nextBytes( id );
    long now = System.currentTimeMillis();
    Object[] params = new Object[22];
    params[0] = id;
    params[1] = c.in( 20 );
    params[2] = new Timestamp( now );
    params[3] = new Timestamp( now + 1000L * ( (Number) c.in( 21 ) ).intValue() );
    for ( int i = 0; i < 18; i++ )
      params[4 + i] = c.in( 2 + i );
    update( c.m_conn, "insert into " + queueTable( c ) + " (msgid, org_msgid, enq_time, deq_time, " + COLUMNS
      + ") values (?, ?, ?, ?" + ", ?".repeat( 18 ) + ")", params );
    c.out( 22, id );
  }

  /*
   * queue; OUT 18 columns, message id, original id. Waits until the queue holds a message
   * whose delay has passed and removes it in the caller's transaction; a message that another
   * transaction has taken is skipped.
   */
  private static void dequeue( ProcedureCall c ) throws SQLException
  {
    String table = queueTable( c );
    for ( ;; )
    {
      try ( PreparedStatement st = c.m_conn.prepareStatement( "select msgid, org_msgid, " + COLUMNS + " from " + table
        + " where deq_time <= ? order by enq_time fetch first 1 rows only for update skip locked" ) )
      {
        st.setTimestamp( 1, new Timestamp( System.currentTimeMillis() ) );
        ResultSet rs = st.executeQuery();
        if ( rs.next() )
        {
          for ( int i = 0; i < 18; i++ )
            c.out( 2 + i, i == 17 ? new CLOB( rs.getString( 3 + i ) ) : rs.getString( 3 + i ) );
          c.out( 20, rs.getBytes( 1 ) );
          c.out( 21, rs.getString( 2 ) );
          update( c.m_conn, "delete from " + table + " where msgid = ?", rs.getBytes( 1 ) );
          return;
        }
      }
      try
      {
        Thread.sleep( 500 );
      }
      catch ( InterruptedException e )
      {
        throw new SQLException( e );
      }
    }
  }

  static String queryOne( Connection conn, String sql, Object param ) throws SQLException
  {
    try ( PreparedStatement st = conn.prepareStatement( sql ) )
    {
      st.setObject( 1, param );
      ResultSet rs = st.executeQuery();
      return rs.next() ? rs.getString( 1 ) : null;
    }
  }

  static int update( Connection conn, String sql, Object... params ) throws SQLException
  {
    try ( PreparedStatement st = conn.prepareStatement( sql ) )
    {
      for ( int i = 0; i < params.length; i++ )
        st.setObject( i + 1, params[i] instanceof CLOB ? params[i].toString() : params[i] );
      return st.executeUpdate();
    }
  }
}
