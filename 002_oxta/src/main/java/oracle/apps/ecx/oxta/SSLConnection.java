/*
 * Opens TLS client sockets that trust only the certificates in the file SSL_CERT_LOCATION names.
 * Each call reads the file again, puts every X.509 certificate it holds into an empty key store,
 * and builds a TLS context from a trust manager over that store, with no client key. The socket
 * goes straight to the host or over the tunnel getProxyConnection returns. The handshake is forced
 * here so that each failure becomes a ConnectionFailureException with a code: CF_SSL_CERTFILE for
 * the file, CF_SSL_VERICHAIN or CF_SSL_HANDSHAKE for the handshake, and no code for connect
 * errors.
 */
package oracle.apps.ecx.oxta;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.Socket;
import java.security.KeyStore;
import java.security.cert.CertPathValidatorException;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLHandshakeException;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

/*
** SSL connections that trust the CA certificates in the file SSL_CERT_LOCATION names
*/
public class SSLConnection
{
  public static final String RCS_ID = "$Header$";

  public static SSLSocket getSSLConnection( String host, int port ) throws ConnectionFailureException
  {
    SSLSocketFactory factory;
    try
    {
      InputStream in = new FileInputStream( SystemProperties.SSL_CERT_LOCATION );
      KeyStore trusted = KeyStore.getInstance( KeyStore.getDefaultType() );
      // Loading with nulls makes an empty store, which must be initialised before
      // setCertificateEntry accepts entries. The aliases run ca0, ca1 and so on, in the order the
      // certificates appear in the file.
      trusted.load( null, null );
      int i = 0;
      for( Certificate cert : CertificateFactory.getInstance( "X.509" ).generateCertificates( in ) )
        trusted.setCertificateEntry( "ca" + i++, cert );
      in.close();
      TrustManagerFactory tmf = TrustManagerFactory.getInstance( TrustManagerFactory.getDefaultAlgorithm() );
      tmf.init( trusted );
      SSLContext context = SSLContext.getInstance( "TLS" );
      context.init( null, tmf.getTrustManagers(), null );
      factory = context.getSocketFactory();
    }
    catch( Exception e )
    {
      throw new ConnectionFailureException( e.toString(), ConnectionFailureException.CF_SSL_CERTFILE );
    }

    SSLSocket socket;
    try
    {
      // Through a proxy, the TLS socket is layered over the already connected tunnel, and
      // autoClose true makes closing it close the tunnel as well. The host and port are passed
      // again as the peer name the TLS session uses.
      socket = SystemProperties.USE_PROXY
        ? (SSLSocket) factory.createSocket( SystemProperties.getProxyConnection( host, port ), host, port, true )
        : (SSLSocket) factory.createSocket( host, port );
    }
    catch( IOException e )
    {
      throw new ConnectionFailureException( e.toString() );
    }

    try
    {
      // Without an explicit handshake, a trust failure would first show on a read or write. Doing
      // it here lets the socket be closed and the error mapped before the caller receives it.
      socket.startHandshake();
    }
    catch( IOException e )
    {
      try
      {
        socket.close();
      }
      catch( IOException ex )
      {
      }
      // a chain that the CA certificates do not verify, or another handshake failure
      Throwable cause = e;
      // The cause chain is walked because the validator exception can sit several causes below the
      // outer one. VERICHAIN is chosen only if the outer exception is an SSLHandshakeException and
      // a CertPathValidatorException is found somewhere in its causes.
      while( cause != null && !( cause instanceof CertPathValidatorException ) )
        cause = cause.getCause();
      throw new ConnectionFailureException( e.toString(), ( e instanceof SSLHandshakeException && cause != null )
        ? ConnectionFailureException.CF_SSL_VERICHAIN : ConnectionFailureException.CF_SSL_HANDSHAKE );
    }
    return socket;
  }
}
