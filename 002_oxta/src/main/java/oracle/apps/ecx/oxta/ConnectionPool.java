/*
 * Lends database connections: getConnection and releaseConnection go in pairs, as OXTAMonitor does
 * in a finally, while getStandaloneConnection stands apart from borrowing.
 */
package oracle.apps.ecx.oxta;

import java.sql.Connection;

/*
** A pool of database connections
*/
public interface ConnectionPool
{
  public static final String RCS_ID = "$Header$";

  public void init( int count ) throws DBConnectionUnavailableException;

  public Connection getConnection() throws DBConnectionUnavailableException;

  public void releaseConnection( Connection conn );

  public Connection getStandaloneConnection() throws DBConnectionUnavailableException;
}
