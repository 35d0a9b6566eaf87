package oracle.apps.ecx.oxta;

/*
** Thrown when a connection could not be established.
*/
public class ConnectionFailureException extends Exception
{
  public static final String RCS_ID = "$Header: ConnectionFailureException.java 115.1 2001/05/11 19:35:17 asmith noship $";

  public static final int CF_GENERAL = 0;
  public static final int CF_PROXY = 1;
  public static final int CF_SSL_CERTFILE = 2;
  public static final int CF_SSL_HANDSHAKE = 3;
  public static final int CF_SSL_VERICHAIN = 4;

  protected int m_reason = CF_GENERAL;

  /*
  ** Creates a new connection exception
  */
  public ConnectionFailureException( String errMsg )
  {
    super( "Connection failure resulting from: " + errMsg );
  }

  /*
  ** Creates a new connection failure with reason code
  */
  public ConnectionFailureException( String errMsg, int reason )
  {
    super( "Connection failure resulting from: " + errMsg );
    m_reason = reason;
  }

  /*
  ** gets the reason code for this exception
  */
  public int getReason()
  {
    return( m_reason );
  }
}
