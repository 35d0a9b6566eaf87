package oracle.apps.ecx.oxta;

import java.text.ParseException;

/*
** The response to an OXTA request. The servlet writes its OXTA code in the
** header HEADER_CODE (and the code's text in HEADER_TEXT); parseResponse reads
** a peer's whole HTTP response back.
*/
public class OXTAHttpResponse
{
  public static final String RCS_ID = "$Header$";

  public static final String HEADER_CODE = "OXTA-Code";
  public static final String HEADER_TEXT = "OXTA-Text";

  protected boolean m_oxta = true;
  protected int m_oxtaCode = OXTACode.UNKNOWN_CODE;
  // 1 when the HTTP status is a success (2xx), else 0
  protected int m_httpCode = 0;

  /*
  ** A response of an OXTA peer
  */
  public OXTAHttpResponse()
  {
  }

  /*
  ** With FALSE, the response of a plain HTTP peer, which carries no OXTA code
  */
  public OXTAHttpResponse( boolean oxta )
  {
    m_oxta = oxta;
  }

  public void setOXTACode( int code ) { m_oxtaCode = code; }

  public int getOXTACode() { return m_oxtaCode; }

  public int getHttpCode() { return m_httpCode; }

  /*
  ** Reads the status line and, from an OXTA peer, the OXTA code header
  */
  public void parseResponse( String response ) throws ParseException
  {
    String[] lines = response.split( "\r?\n" );
    String[] status = lines[0].split( " " );
    if( !lines[0].startsWith( "HTTP/" ) || status.length < 2 )
      throw new ParseException( "Not an HTTP response: " + lines[0], 0 );
    try
    {
      int httpStatus = Integer.parseInt( status[1] );
      m_httpCode = ( httpStatus >= 200 && httpStatus < 300 ) ? 1 : 0;
    }
    catch( NumberFormatException e )
    {
      throw new ParseException( "No HTTP status: " + lines[0], 0 );
    }
    if( !m_oxta )
      return;
    for( int i = 1; i < lines.length && !lines[i].equals(""); i++ )
    {
      int colon = lines[i].indexOf( ':' );
      if( colon > 0 && lines[i].substring( 0, colon ).trim().equalsIgnoreCase( HEADER_CODE ) )
      {
        m_oxtaCode = OXTACode.getCode( lines[i].substring( colon + 1 ).trim() );
        return;
      }
    }
    throw new ParseException( "No " + HEADER_CODE + " header in the response", 0 );
  }
}
