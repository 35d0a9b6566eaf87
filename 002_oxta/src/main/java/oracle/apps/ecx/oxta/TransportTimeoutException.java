/*
 * Checked exception carrying only a message string, which is passed to Exception.
 */
package oracle.apps.ecx.oxta;

public class TransportTimeoutException extends Exception
{
	public static final String RCS_ID = "$Header: TransportTimeoutException.java 115.0 2001/05/06 07:40:05 devuser2 noship $";
  public TransportTimeoutException(String str)
  {
    super(str);
  }
}
