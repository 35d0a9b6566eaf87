/*
 * Stand-in for the vendor's security class (see README, stubs/): a password is kept
 * encrypted with a key as hex digits, each character's code XOR the key's character
 * at that place. standin.Procedures encrypts what decrypt turns back.
 */
package oracle.apps.fnd.security;

public class AolSecurity
{
  public static String encrypt( String key, String value )
  {
    if ( value == null )
      return null;
    StringBuilder out = new StringBuilder();
    for ( int i = 0; i < value.length(); i++ )
      out.append( String.format( "%04x", value.charAt( i ) ^ key.charAt( i % key.length() ) ) );
    return out.toString();
  }

  public String decrypt( String key, String value )
  {
    if ( value == null )
      return null;
    StringBuilder out = new StringBuilder();
    for ( int i = 0; i * 4 < value.length(); i++ )
      out.append( (char) ( Integer.parseInt( value.substring( i * 4, i * 4 + 4 ), 16 ) ^ key.charAt( i % key.length() ) ) );
    return out.toString();
  }
}
