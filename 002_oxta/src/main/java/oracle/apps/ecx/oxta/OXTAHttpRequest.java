package oracle.apps.ecx.oxta;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/*
** The whole text of an HTTP request to a party: an AUTH or SEND request to an
** OXTA peer, or a plain POST of a payload. It asks the peer to close after
** answering.
*/
public class OXTAHttpRequest
{
  public static final String RCS_ID = "$Header$";

  protected String m_file;
  protected String m_contentType = "application/x-www-form-urlencoded";
  protected StringBuffer m_body = new StringBuffer();

  /*
  ** An AUTH request with the credential's username and password
  */
  public OXTAHttpRequest( AuthenticationCredential cred, String file )
      throws UnsupportedEncodingException
  {
    m_file = file;
    addParam( "REQUEST_TYPE", "AUTH" );
    addParam( OXTAQueueMessage.getColumnName( OXTAQueueMessage.COL_USERNAME ), cred.getUsername() );
    addParam( OXTAQueueMessage.getColumnName( OXTAQueueMessage.COL_PASSWORD ), cred.getPassword() );
  }

  /*
  ** A SEND request with the message's columns, the payload given as text
  */
  public OXTAHttpRequest( OXTAQueueMessage msg, String payload, String file )
      throws UnsupportedEncodingException
  {
    m_file = file;
    addParam( "REQUEST_TYPE", "SEND" );
    for( int i = 0; i < msg.getColumnCount(); i++ )
    {
      if( i == OXTAQueueMessage.COL_PAYLOAD )
        addParam( OXTAQueueMessage.getColumnName( i ), payload );
      else
        addParam( OXTAQueueMessage.getColumnName( i ), (String) msg.getValue( i ) );
    }
  }

  /*
  ** A plain POST of the payload
  */
  public OXTAHttpRequest( String payload, String file )
  {
    m_file = file;
    m_contentType = "text/xml; charset=UTF-8";
    m_body.append( payload );
  }

  protected void addParam( String name, String value ) throws UnsupportedEncodingException
  {
    if( value == null )
      return;
    if( m_body.length() > 0 )
      m_body.append( '&' );
    m_body.append( name ).append( '=' ).append( URLEncoder.encode( value, "UTF-8" ) );
  }

  public String getRequestStr() throws UnsupportedEncodingException
  {
    return "POST " + ( m_file.equals("") ? "/" : m_file ) + " HTTP/1.0\r\n"
      + "Content-Type: " + m_contentType + "\r\n"
      + "Content-Length: " + m_body.toString().getBytes( "UTF-8" ).length + "\r\n"
      + "Connection: close\r\n\r\n"
      + m_body;
  }
}
