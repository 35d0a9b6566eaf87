package oracle.apps.ecx.oxta;

import java.sql.Connection;

/*
** The pool of other contexts: connects with OXTAdbconnect, OXTAdbuser and OXTAdbpwd,
** with no bootstrap look-up.
*/
public class ConnectionPoolImpl extends ConnectionPoolImplApps
{
  public static final String RCS_ID = "$Header$";

  public void setBootStrapValues()
  {
  }

  public Connection getStandaloneConnection()
      throws DBConnectionUnavailableException
  {
    return connect( SystemProperties.DB_CONN_STR, SystemProperties.DB_USER, SystemProperties.DB_PASSWD );
  }
}
