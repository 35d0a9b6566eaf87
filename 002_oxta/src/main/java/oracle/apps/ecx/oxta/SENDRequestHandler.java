/*
 * Turns a SEND request into a message on the inbound queue. The content length is checked first.
 * Then each column of a new OXTAQueueMessage is filled from the request parameter of the same
 * name, and the USERNAME and PASSWORD columns are checked by the authentication handler on the
 * request's connection. Only after that is the payload string copied into a temporary CLOB, which
 * replaces the string in the message before enQueue. The servlet commits once this method returns.
 */
package oracle.apps.ecx.oxta;

import java.io.IOException;
import java.sql.Connection;
import java.sql.SQLException;

import javax.servlet.http.HttpServletRequest;

import oracle.sql.CLOB;

/*
** Handles a SEND request: an inbound message, its columns as parameters named by
** the queue message's column names, put on the inbound queue
*/
public class SENDRequestHandler extends RequestHandler
{
  public static final String RCS_ID = "$Header$";

  public SENDRequestHandler( HttpServletRequest req, OXTAHttpResponse response,
      Connection conn )
  {
    super( req, response, conn );
  }

  public void handleRequest() throws SQLException, IOException
  {
    // getContentLength gives -1 when the length is unknown, as with a chunked body, so such a
    // request is refused before any parameter is read.
    int length = m_request.getContentLength();
    if( length < 0 )
    {
      m_httpResponse.setOXTACode( OXTACode.SC_LEN_MISS );
      return;
    }
    // A negative SIZE_MAX_CONTENTLEN switches the limit off. Otherwise a body exactly at the limit
    // is accepted: with 400000, a 400000-byte body passes and a 400001-byte body gets
    // SC_LEN_TOOLARGE.
    if( SystemProperties.SIZE_MAX_CONTENTLEN >= 0 && length > SystemProperties.SIZE_MAX_CONTENTLEN )
    {
      m_httpResponse.setOXTACode( OXTACode.SC_LEN_TOOLARGE );
      return;
    }

    OXTAQueueMessage msg = new OXTAQueueMessage();
    for( int i = 0; i < msg.getColumnCount(); i++ )
    {
      String value = m_request.getParameter( OXTAQueueMessage.getColumnName( i ) );
      // An optional column may stay null, but a required one must be non-empty. The first required
      // gap ends the loop, so nothing is queued or authenticated.
      if( OXTAQueueMessage.isColumnRequired( i ) && ( value == null || value.equals("") ) )
      {
        m_httpResponse.setOXTACode( OXTACode.SC_SEND_MISSVAL );
        SystemProperties.logMessage("SENDRequestHandler: Missing " + OXTAQueueMessage.getColumnName( i ) );
        return;
      }
      msg.setValue( i, value );
    }

    if( !SystemProperties.getAuthenticationHandler().isUserAuthenticated(
          (String) msg.getValue( OXTAQueueMessage.COL_USERNAME ),
          (String) msg.getValue( OXTAQueueMessage.COL_PASSWORD ), m_conn ) )
    {
      m_httpResponse.setOXTACode( OXTACode.SC_AUTH_FAILURE );
      return;
    }

    // the payload goes into the queue as a clob
    OXTAQueue inQueue = SystemProperties.getOXTAInQueue();
    // The finally block frees the temporary CLOB whether the write or enQueue fails, and SC_OK is
    // set only after enQueue has returned.
    CLOB clob = inQueue.createTemporaryClob( m_conn );
    try
    {
      writeDataToClob( (String) msg.getValue( OXTAQueueMessage.COL_PAYLOAD ), clob );
      msg.setValue( OXTAQueueMessage.COL_PAYLOAD, clob );
      inQueue.enQueue( msg, m_conn );
    }
    finally
    {
      inQueue.freeTemporaryClob( clob, m_conn );
    }
    m_httpResponse.setOXTACode( OXTACode.SC_OK );
  }
}
