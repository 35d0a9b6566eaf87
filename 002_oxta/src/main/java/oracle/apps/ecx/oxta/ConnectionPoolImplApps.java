package oracle.apps.ecx.oxta;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

/*
** The pool of the Applications context: connects at dbconnect as the APPS user
** with the password setBootStrapValues decrypts.
*/
public class ConnectionPoolImplApps extends ConnectionPoolImplExchange
{
  public static final String RCS_ID = "$Header$";

  public Connection getStandaloneConnection()
      throws DBConnectionUnavailableException
  {
    return connect( SystemProperties.dbconnect, mDbUser, mDbPwd );
  }

  /*
  ** Opens a connection with auto-commit off
  */
  protected Connection connect( String connStr, String user, String password )
      throws DBConnectionUnavailableException
  {
    try
    {
      Connection conn = DriverManager.getConnection( connStr, user, password );
      conn.setAutoCommit( false );
      return( conn );
    }
    catch(SQLException sqle)
    {
      throw new DBConnectionUnavailableException( connStr, sqle.getMessage() );
    }
  }
}
