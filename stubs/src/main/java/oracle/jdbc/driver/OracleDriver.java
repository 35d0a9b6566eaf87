/*
 * Stand-in for the vendor's JDBC driver (see README, stubs/). It takes
 * jdbc:oracle:thin:@host:port:sid and hands the connection on to the H2 database
 * server at host:port, database sid, in Oracle compatibility mode. prepareCall gives
 * an OracleCallableStatement that carries out the stored procedures of standin.Procedures.
 */
package oracle.jdbc.driver;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.Properties;
import java.util.logging.Logger;

import standin.ProcedureCall;

public class OracleDriver implements Driver
{
  private static final String PREFIX = "jdbc:oracle:thin:@";

  public boolean acceptsURL( String url )
  {
    return url != null && url.startsWith( PREFIX );
  }

  public Connection connect( String url, Properties info ) throws SQLException
  {
    if ( !acceptsURL( url ) )
      return null;
    String[] parts = url.substring( PREFIX.length() ).split( ":" );
    if ( parts.length != 3 )
      throw new SQLException( "Connect string is not host:port:sid: " + url );
    Connection h2 = new org.h2.Driver().connect(
      "jdbc:h2:tcp://" + parts[0] + ":" + parts[1] + "/" + parts[2] + ";MODE=Oracle", info );
    return (Connection) Proxy.newProxyInstance( Connection.class.getClassLoader(),
      new Class[] { Connection.class }, ( proxy, method, args ) -> {
        if ( method.getName().equals( "prepareCall" ) )
          return ProcedureCall.prepare( h2, (String) args[0] );
        try {
          return method.invoke( h2, args );
        } catch ( InvocationTargetException e ) {
          throw e.getCause();
        }
      } );
  }

  public DriverPropertyInfo[] getPropertyInfo( String url, Properties info )
  {
    return new DriverPropertyInfo[0];
  }

  public int getMajorVersion() { return 1; }

  public int getMinorVersion() { return 0; }

  public boolean jdbcCompliant() { return false; }

  public Logger getParentLogger() throws SQLFeatureNotSupportedException
  {
    throw new SQLFeatureNotSupportedException();
  }
}
