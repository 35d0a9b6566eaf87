/*
 * Reads the username and password parameters by their queue column names and sets the response's
 * OXTA code. Missing or empty values give SC_AUTH_MISSVAL without touching the database. Otherwise
 * the configured authentication handler chooses between SC_OK and SC_AUTH_FAILURE, using the
 * request's connection.
 */
package oracle.apps.ecx.oxta;

import java.io.IOException;
import java.sql.Connection;
import java.sql.SQLException;

import javax.servlet.http.HttpServletRequest;

/*
** Handles an AUTH request: checks USERNAME and PASSWORD
*/
public class AUTHRequestHandler extends RequestHandler
{
  public static final String RCS_ID = "$Header$";

  public AUTHRequestHandler( HttpServletRequest req, OXTAHttpResponse response,
      Connection conn )
  {
    super( req, response, conn );
  }

  public void handleRequest() throws SQLException, IOException
  {
    String user = m_request.getParameter( OXTAQueueMessage.getColumnName( OXTAQueueMessage.COL_USERNAME ) );
    String password = m_request.getParameter( OXTAQueueMessage.getColumnName( OXTAQueueMessage.COL_PASSWORD ) );

    // Null and empty are treated alike; a SQLException from the handler propagates and leaves the
    // response code as it was.
    if( user == null || user.equals("") || password == null || password.equals("") )
      m_httpResponse.setOXTACode( OXTACode.SC_AUTH_MISSVAL );
    else if( SystemProperties.getAuthenticationHandler().isUserAuthenticated( user, password, m_conn ) )
      m_httpResponse.setOXTACode( OXTACode.SC_OK );
    else
      m_httpResponse.setOXTACode( OXTACode.SC_AUTH_FAILURE );
  }
}
