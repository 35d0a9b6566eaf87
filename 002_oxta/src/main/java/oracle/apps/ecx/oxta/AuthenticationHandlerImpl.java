/*
 * Counts fnd_user rows whose name and password both equal the arguments, on the caller's
 * connection. The six-argument form ignores application, event and reserved values and checks only
 * name and password.
 */
package oracle.apps.ecx.oxta;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/*
** Checks a user name and password against the users the database holds
*/
public class AuthenticationHandlerImpl implements AuthenticationHandler
{
  public static final String RCS_ID = "$Header$";

  public boolean isUserAuthenticated( String userId, String password, Connection conn ) throws SQLException
  {
    PreparedStatement stmt = conn.prepareStatement(
      "select count(*) from fnd_user where user_name = ? and user_password = ?" );
    try
    {
      stmt.setString( 1, userId );
      stmt.setString( 2, password );
      ResultSet rs = stmt.executeQuery();
      // True when at least one row matches; a count of 0 or an empty result gives false.
      return rs.next() && rs.getInt( 1 ) > 0;
    }
    finally
    {
      // Closing in finally releases the statement even when the query throws; the SQLException
      // still reaches the caller.
      stmt.close();
    }
  }

  public boolean isUserAuthenticated( String userRespName, String userPassword, String appName, String eventID,
          String reserved, Connection conn ) throws SQLException
  {
    return isUserAuthenticated( userRespName, userPassword, conn );
  }
}
