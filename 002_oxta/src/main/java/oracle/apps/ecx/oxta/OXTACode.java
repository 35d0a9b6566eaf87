/*
 * Converts between the integer status constants declared here and their four-digit code strings
 * and display texts. Each constant's value is also its row index in m_text, so getText and
 * getCodeStr are direct array lookups. getCode goes the other way with a linear search over the
 * code strings and returns the row index, or -1 when nothing matches.
 */
package oracle.apps.ecx.oxta;

public class OXTACode
{

  public static final String RCS_ID = "$Header: OXTACode.java 115.3 2001/05/11 23:38:32 devuser1 noship $";

  // return code to indicate unknown code
  public static final int UNKNOWN_CODE = -1;

  // Server-side codes
  // AS and Transport common codes
  public static final int SC_OK = 0;
  public static final int SC_DB_UNAVAIL = 1;
  public static final int SC_SERVER_ERR = 2;
  // AS codes
  public static final int SC_BAD_REQ = 3;
  public static final int SC_UNKNOWN_REQ = 4;
  public static final int SC_AUTH_MISSVAL = 5;
  public static final int SC_AUTH_FAILURE = 6;
  public static final int SC_PROTCL_NOTSUPP = 7;
  public static final int SC_SEND_MISSVAL = 8;
  public static final int SC_LEN_MISS = 9;
  public static final int SC_LEN_TOOLARGE = 10;
  public static final int SC_AUTH2_MISSVAL = 11;
  public static final int SC_AUTH2_FAILIURE = 12;
  public static final int SC_EME_MISSVAL = 13;
  public static final int SC_EME_INVALID_EMAIL = 14;
  public static final int SC_EME_SMTP_NOTSET = 15;
  // Transport codes
  public static final int SC_UNKNOWN_PROTCL = 16;
  public static final int SC_TIMEOUT = 17;
  public static final int SC_CLIENT_ERR = 18;
  public static final int SC_MAX_ATTEMPTS = 19;
  public static final int SC_SMTP_NOTSET = 20;
  public static final int SC_INVALID_EMAIL = 21;
  public static final int SC_MAIL_ERR = 22;

  // HTTPTransport codes
  public static final int SC_INVALID_URL = 23;
  public static final int SC_PROXY_FAILURE = 24;
  public static final int SC_CONNECT_FAILURE = 25;
  public static final int SC_UNKNOWN_RES = 26;
  // SSL codes
  public static final int SC_INVALID_CACERT = 27;
  public static final int SC_SSLHANDSHAKE_FAILURE = 28;
  public static final int SC_SSLVERICHAIN_FAILURE = 29;

  /**
   * Row i holds the code string and the text for the constant whose value is i; for example,
   * SC_AUTH_FAILURE is 6 and row 6 is "3003" with "Authentication Failure". A new constant must
   * take the next index and its row must go at that same position, or every lookup after it
   * shifts.
   */
  protected static final String [][] m_text =
  {
    { "1000", "OK" },
    { "2000", "Database Unavailable" },
    { "2001", "Unknown Serverside Error"},
    { "3000", "Bad Request" },
    { "3001", "Unknown Request Type" },
    { "3002", "Incomplete Credentials" },
    { "3003", "Authentication Failure" },
    { "3004", "OXTA Version Not Supported" },
    { "3100", "Value Missing For SEND" },
    { "3101", "Length Required" },
    { "3102", "Length Too Large" },
    { "3200", "Value Missing For AUTH2" },
    { "3201", "AUTH2 Failure" },
    { "3300", "Value Missing For EME" },
    { "3301", "Incorrect E-mail Address Format For EME" },
    { "3302", "Mail Server Not Set" },
    { "4000", "Unknown Protocol Type" },
    { "4001", "Timeout Exceeded" },
    { "4002", "Unknown Clientside Exception" },
    { "4003", "Max Transport Attempts Exceeded" },
    { "4100", "Mail Server Not Set" },
    { "4101", "Incorrect E-mail Address Format" },
    { "4102", "Cannot Send E-mail" },
    { "4200", "Incorrect URL Format" },
    { "4201", "Failure Connecting To Proxy" },
    { "4202", "Failure Connecting To Server" },
    { "4203", "Unknown Response From Server" },
    { "4300", "Invalid CACert File" },
    { "4301", "SSL Handshake Failure" },
    { "4302", "SSL Verify Cert Chain Failure" }
  };

  public static String getText( int code )
  {
    // UNKNOWN_CODE (-1) yields null instead of an index. The only other valid inputs are 0 to 29,
    // the 30 rows; any other value throws ArrayIndexOutOfBoundsException.
    if ( code == UNKNOWN_CODE )
      return null;
    return m_text[code][1];
  }
  /**
   * Texts are not unique: rows 15 ("3302") and 20 ("4100") both read "Mail Server Not Set". Only
   * the code string tells those two apart.
   */
  public static String getCodeStr( int code )
  {
    if ( code == UNKNOWN_CODE )
      return null;
    return m_text[code][0];
  }
  /**
   * Compares against column 0 only, so getCode("4001") returns 17, which is SC_TIMEOUT. A null or
   * unlisted string never matches and falls through to UNKNOWN_CODE.
   */
  public static int getCode( String str )
  {
    for ( int i=0; i < m_text.length; i++ )
      if ( m_text[i][0].equals( str ) )
        return i;
    return UNKNOWN_CODE;
  }

}
