/*
 * Stand-in for the database's stored procedures (see README, stubs/): each is carried out
 * in Java on the caller's H2 connection and transaction, on the tables of the schema files.
 */
package standin;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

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
      default:
        throw new SQLException( "Unknown procedure " + c.m_name );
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
