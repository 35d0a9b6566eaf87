/*
 * Serves the transport agent's HTTP requests. init loads the system properties and then starts the
 * outbound client; a start failure is logged and rethrown as a ServletException, so the container
 * does not put the servlet in service. GET and POST take the same path: doPost checks REQUEST_TYPE
 * and the OXTA protocol version, and handle borrows a connection from the shared pool, picks the
 * handler for the type, commits its work and releases the connection in its finally block. The
 * code left on the OXTAHttpResponse is sent back in two headers and a one-line plain-text body.
 */
package oracle.apps.ecx.oxta;

import java.io.IOException;
import java.sql.Connection;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/*
** The transport agent's servlet. Its start loads the system properties and
** starts the outbound delivery; each request is handed, with a pooled database
** connection, to the handler of its REQUEST_TYPE, and the OXTA code the handler
** sets is written back.
*/
public class OXTAServlet extends HttpServlet
{
  public static final String RCS_ID = "$Header$";

  public void init() throws ServletException
  {
    try
    {
      // The order is visible in the log: the client line is printed only after both calls return,
      // and a failure in either one logs 'Start failed' instead.
      SystemProperties.getProperties();
      System.err.println("OXTAServlet: Properties loaded.");
      SystemProperties.startClientMain();
      System.err.println("OXTAServlet: Client main started.");
    }
    catch( Exception e )
    {
      SystemProperties.logErrorMessage("OXTAServlet: Start failed: " + e.toString());
      throw new ServletException( e );
    }
  }

  public void doGet( HttpServletRequest req, HttpServletResponse resp ) throws IOException
  {
    // getParameter reads the query string of a GET as well as a form body, so a GET carries the
    // same parameters.
    doPost( req, resp );
  }

  public void doPost( HttpServletRequest req, HttpServletResponse resp ) throws IOException
  {
    OXTAHttpResponse oxtaResp = new OXTAHttpResponse();
    String type = req.getParameter("REQUEST_TYPE");

    // A missing or empty REQUEST_TYPE is refused before the version is looked at, so such a
    // request gets SC_BAD_REQ whatever its OXTA_VERSION. A handler runs only when both checks
    // pass.
    if( type == null || type.equals("") )
      oxtaResp.setOXTACode( OXTACode.SC_BAD_REQ );
    else if( !SystemProperties.isProtocolSupported( "OXTA", req.getParameter("OXTA_VERSION") ) )
      oxtaResp.setOXTACode( OXTACode.SC_PROTCL_NOTSUPP );
    else
      handle( type, req, oxtaResp );

    // The HTTP status stays at its default, so every outcome is reported only through the OXTA
    // code. That code is written three times: its string in HEADER_CODE, its text in HEADER_TEXT,
    // and both on one body line as the string, a space and the text.
    int code = oxtaResp.getOXTACode();
    resp.setContentType( "text/plain" );
    resp.setHeader( OXTAHttpResponse.HEADER_CODE, OXTACode.getCodeStr( code ) );
    resp.setHeader( OXTAHttpResponse.HEADER_TEXT, OXTACode.getText( code ) );
    resp.getWriter().println( OXTACode.getCodeStr( code ) + " " + OXTACode.getText( code ) );
  }

  /*
  ** Runs the request's handler on a pooled connection and commits its work
  */
  protected void handle( String type, HttpServletRequest req, OXTAHttpResponse oxtaResp )
  {
    ConnectionPool pool = SystemProperties.getConnectionPool();
    Connection conn = null;
    try
    {
      // A null connection and a DBConnectionUnavailableException both end as SC_DB_UNAVAIL, but
      // only the exception is logged.
      conn = pool.getConnection();
      if( conn == null )
      {
        oxtaResp.setOXTACode( OXTACode.SC_DB_UNAVAIL );
        return;
      }
      RequestHandler handler = null;
      // Types are matched exactly, case included, so 'auth' matches nothing and leaves handler
      // null.
      if( type.equals("AUTH") )
        handler = new AUTHRequestHandler( req, oxtaResp, conn );
      else if( type.equals("SEND") )
        handler = new SENDRequestHandler( req, oxtaResp, conn );
      else if( type.equals("AUTH2") )
        handler = new AUTH2RequestHandler( req, oxtaResp, conn );
      else if( type.equals("EME") )
        handler = new EMERequestHandler( req, oxtaResp, conn );

      // An unknown type is detected only after a connection has been borrowed; the finally block
      // still returns it to the pool.
      if( handler == null )
      {
        oxtaResp.setOXTACode( OXTACode.SC_UNKNOWN_REQ );
        return;
      }
      SystemProperties.logMessage("OXTAServlet: Handling " + type + " request.");
      handler.handleRequest();
      // The commit runs whenever the handler returns normally, including after it has only set an
      // error code. Its queued work becomes visible only here.
      conn.commit();
    }
    catch( DBConnectionUnavailableException e )
    {
      oxtaResp.setOXTACode( OXTACode.SC_DB_UNAVAIL );
      SystemProperties.logErrorMessage("OXTAServlet: " + e.toString());
    }
    catch( Exception e )
    {
      // Any other exception, from the handler or from the commit, gives SC_SERVER_ERR with the
      // full stack logged, and the work is rolled back. An exception from the rollback itself is
      // swallowed so that the finally block still runs.
      oxtaResp.setOXTACode( OXTACode.SC_SERVER_ERR );
      SystemProperties.logErrorMessage("OXTAServlet: " + SystemProperties.getErrorStack( e ));
      try
      {
        conn.rollback();
      }
      catch( Exception ex )
      {
      }
    }
    finally
    {
      // Only a connection that was actually obtained is released, and it goes back to the pool
      // even after a failed rollback.
      if( conn != null )
        pool.releaseConnection( conn );
    }
  }
}
