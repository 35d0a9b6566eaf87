package oracle.apps.ecx.oxta;

import java.io.IOException;
import java.io.Writer;
import java.sql.Connection;
import java.sql.SQLException;

import javax.servlet.http.HttpServletRequest;

import oracle.sql.CLOB;

/*
** Base of the handlers of the OXTA request types. A handler reads its request
** and sets the OXTA code of its response.
*/
public abstract class RequestHandler
{
  public static final String RCS_ID = "$Header$";

  protected HttpServletRequest m_request;
  protected OXTAHttpResponse m_httpResponse;
  protected Connection m_conn;

  public RequestHandler( HttpServletRequest req, OXTAHttpResponse response,
      Connection conn )
  {
    m_request = req;
    m_httpResponse = response;
    m_conn = conn;
  }

  /*
  ** Processes the request & sets the response's OXTA code
  */
  public abstract void handleRequest() throws SQLException, IOException;

  /*
  ** Writes data into the clob from its start
  */
  protected void writeDataToClob( String data, CLOB clob ) throws SQLException, IOException
  {
    Writer writer = clob.getCharacterOutputStream();
    writer.write( data );
    writer.flush();
    writer.close();
  }
}
