/*
 * Declares two checks of whether a user is authenticated against a JDBC Connection: one by user ID
 * and password, one by userRespName, password, appName, eventID and a reserved value.
 */
package oracle.apps.ecx.oxta;

import java.sql.Connection;
import java.sql.SQLException;

public interface AuthenticationHandler
{
  public static final String RCS_ID = "$Header: AuthenticationHandler.java 115.1 2002/01/07 19:36:18 jdoe noship $";

  public abstract boolean isUserAuthenticated( String userId, String password, Connection conn ) throws SQLException;

  public abstract boolean isUserAuthenticated( String userRespName, String userPassword, String appName, String eventID,
          String reserved, Connection conn) throws SQLException;
}
