/*
 * Carries one party's credential from AuthCredentialServerImplEct, which fills it from the stored
 * procedure's output, to AUTH2RequestHandler. That handler uses the protocol type and address to
 * choose between sending mail and opening an HTTP or HTTPS connection.
 */
package oracle.apps.ecx.oxta;

/*
** Holds the information needed to perform an AUTH2 process
*/
public class AuthenticationCredential
{
  public static final String RCS_ID = "$Header: AuthenticationCredential.java 115.1 2001/08/08 19:27:27 jdoe noship $";

  /**
   * A method string that matches none of the five known names maps to -1, which AUTH2 rejects.
   * Types 3 and 4 also need an OXTA success code from the peer.
   */
  public static final int TYPE_UNKNOWN = -1;
  public static final int TYPE_SMTP = 0;
  public static final int TYPE_HTTP = 1;
  public static final int TYPE_HTTPS = 2;
  public static final int TYPE_OXTA_HTTP = 3;
  public static final int TYPE_OXTA_HTTPS = 4;

  protected String m_username = null;
  protected String m_password = null;
  protected int m_protocolType = TYPE_UNKNOWN;
  protected String m_protocolAddress = null;

  /*** GETTER METHODS ***/

  public String getUsername(){ return m_username; }

  public String getPassword(){ return m_password; }

  public int getProtocolType(){ return m_protocolType; }

  public String getProtocolAddress(){ return m_protocolAddress; }

  /*** SETTER METHODS ***/

  public void setUsername( String username ){ m_username = username; }

  public void setPassword( String password ){ m_password = password; }

  public void setProtocolType( int type ) { m_protocolType = type; }

  public void setProtocolAddress( String addr ){ m_protocolAddress = addr; }
}
