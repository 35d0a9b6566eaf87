package oracle.apps.ecx.oxta;

import java.net.Socket;
import java.net.URL;

/*
** Sends a message over HTTPS, as HTTPTransportSender does over HTTP
*/
public class HTTPSTransportSender extends HTTPTransportSender
{
  public static final String RCS_ID = "$Header$";

  public HTTPSTransportSender( OXTAQueueMessage msg, OXTASemaphore sem, OXTALogMessage logMsg )
  {
    super( msg, sem, logMsg );
  }

  public HTTPSTransportSender( OXTAQueueMessage msg, OXTASemaphore sem, OXTALogMessage logMsg, boolean oxta )
  {
    super( msg, sem, logMsg, oxta );
  }

  /*
  ** An SSL socket to host:port (-1 is port 443)
  */
  public static Socket getConnection( String host, int port ) throws ConnectionFailureException
  {
    return SystemProperties.getSSLConnection( host, port == -1 ? 443 : port );
  }

  protected Socket connect( URL url ) throws ConnectionFailureException
  {
    return getConnection( url.getHost(), url.getPort() );
  }
}
