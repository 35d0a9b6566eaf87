/*
 * A one-shot sender thread: run calls send once and records the resulting code in the shared log
 * message. Whatever happens, run then clears m_running and signals the semaphore. send resolves
 * the URL and opens the socket through connect, which HTTPSTransportSender overrides for SSL. It
 * writes one request built by OXTAHttpRequest, reads the whole reply until the peer closes, and
 * maps each failure to its own code. safeStop may come from another thread; it closes the socket
 * to break a blocked write or read.
 */
package oracle.apps.ecx.oxta;

import java.io.IOException;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.Socket;
import java.net.URL;
import java.text.ParseException;

import oracle.sql.CLOB;

/*
** Sends a message to its PROTOCOL_ADDRESS over HTTP: to an OXTA peer as a SEND
** request, whose OXTA code becomes the result; to a plain HTTP peer as a POST of
** the payload, where a 2xx answer is success.
*/
public class HTTPTransportSender extends Thread implements TransportSender
{
  public static final String RCS_ID = "$Header$";

  protected OXTAQueueMessage m_msg;
  protected OXTASemaphore m_sem;
  protected OXTALogMessage m_logMsg;
  protected boolean m_oxta = true;
  /**
   * Cleared only in run's finally, after the result code has been set.
   */
  protected volatile boolean m_running = true;
  /**
   * Set by safeStop; tells send that an I/O failure came from the stop rather than the peer.
   */
  protected volatile boolean m_stopped = false;
  /**
   * Volatile so safeStop on another thread sees the socket send opened.
   */
  protected volatile Socket m_socket;

  public HTTPTransportSender( OXTAQueueMessage msg, OXTASemaphore sem, OXTALogMessage logMsg )
  {
    this( msg, sem, logMsg, true );
  }

  /*
  ** With oxta FALSE, the peer is a plain HTTP server
  */
  public HTTPTransportSender( OXTAQueueMessage msg, OXTASemaphore sem, OXTALogMessage logMsg, boolean oxta )
  {
    m_msg = msg;
    m_sem = sem;
    m_logMsg = logMsg;
    m_oxta = oxta;
  }

  public static URL getURLObj( String address ) throws ConnectionFailureException
  {
    try
    {
      return new URL( address );
    }
    catch( MalformedURLException e )
    {
      throw new ConnectionFailureException( e.toString() );
    }
  }

  /*
  ** A socket to host:port (-1 is port 80), through the proxy when OXTAOutUseProxy is TRUE
  */
  public static Socket getConnection( String host, int port ) throws ConnectionFailureException
  {
    // URL.getPort gives -1 when the address names no port.
    if( port == -1 )
      port = 80;
    if( SystemProperties.USE_PROXY )
      return SystemProperties.getProxyConnection( host, port );
    try
    {
      return new Socket( host, port );
    }
    catch( IOException e )
    {
      throw new ConnectionFailureException( e.toString() );
    }
  }

  protected Socket connect( URL url ) throws ConnectionFailureException
  {
    return getConnection( url.getHost(), url.getPort() );
  }

  public boolean isRunning()
  {
    return m_running;
  }

  public void safeStop()
  {
    m_stopped = true;
    try
    {
      // Still null until connect succeeds, so a stop before then only sets the flag.
      if( m_socket != null )
        m_socket.close();
    }
    catch( IOException e )
    {
    }
  }

  public void run()
  {
    try
    {
      // Any exception from send, runtime ones included, is logged and recorded as SC_CLIENT_ERR
      // instead.
      m_logMsg.setResultCode( send() );
    }
    catch( Exception e )
    {
      SystemProperties.logErrorMessage("HTTPTransportSender: " + e.toString());
      m_logMsg.setResultCode( OXTACode.SC_CLIENT_ERR );
    }
    finally
    {
      m_running = false;
      m_sem.vSignal();
    }
  }

  protected int send() throws Exception
  {
    URL url;
    try
    {
      // A missing or malformed PROTOCOL_ADDRESS returns SC_INVALID_URL before any socket exists.
      url = getURLObj( (String) m_msg.getValue( OXTAQueueMessage.COL_PROTOCOL_ADDRESS ) );
    }
    catch( ConnectionFailureException e )
    {
      return OXTACode.SC_INVALID_URL;
    }
    try
    {
      m_socket = connect( url );
    }
    catch( ConnectionFailureException e )
    {
      // The failure's reason indexes the code table in the order the comment below lists, so
      // reason 1 gives SC_PROXY_FAILURE. A reason outside 0 to 4 throws, and run records
      // SC_CLIENT_ERR.
      SystemProperties.logErrorMessage("HTTPTransportSender: " + e.toString());
      // by reason: CF_GENERAL, CF_PROXY, CF_SSL_CERTFILE, CF_SSL_HANDSHAKE, CF_SSL_VERICHAIN
      return new int[] { OXTACode.SC_CONNECT_FAILURE, OXTACode.SC_PROXY_FAILURE, OXTACode.SC_INVALID_CACERT,
        OXTACode.SC_SSLHANDSHAKE_FAILURE, OXTACode.SC_SSLVERICHAIN_FAILURE }[ e.getReason() ];
    }
    try
    {
      CLOB clob = (CLOB) m_msg.getValue( OXTAQueueMessage.COL_PAYLOAD );
      // A null payload is sent as empty text; getSubString is 1-based, so this takes the whole
      // CLOB.
      String payload = clob == null ? "" : clob.getSubString( 1, (int) clob.length() );
      OXTAHttpRequest req = m_oxta ? new OXTAHttpRequest( m_msg, payload, url.getFile() )
        : new OXTAHttpRequest( payload, url.getFile() );
      OutputStream out = m_socket.getOutputStream();
      out.write( req.getRequestStr().getBytes( "UTF-8" ) );
      out.flush();
      // Reads until the peer closes, which the request's Connection: close header asks it to do.
      String answer = new String( m_socket.getInputStream().readAllBytes(), "UTF-8" );

      OXTAHttpResponse resp = new OXTAHttpResponse( m_oxta );
      resp.parseResponse( answer );
      // Any non-2xx status, such as 500, gives SC_UNKNOWN_RES even when an OXTA code came with it.
      if( resp.getHttpCode() != 1 )
        return OXTACode.SC_UNKNOWN_RES;
      return m_oxta ? resp.getOXTACode() : OXTACode.SC_OK;
    }
    catch( ParseException e )
    {
      return OXTACode.SC_UNKNOWN_RES;
    }
    catch( IOException e )
    {
      // An I/O failure after safeStop closed the socket counts as a timeout; any other counts as a
      // connect failure.
      return m_stopped ? OXTACode.SC_TIMEOUT : OXTACode.SC_CONNECT_FAILURE;
    }
    finally
    {
      // Reached only after connect succeeded, so m_socket is set here.
      m_socket.close();
    }
  }
}
