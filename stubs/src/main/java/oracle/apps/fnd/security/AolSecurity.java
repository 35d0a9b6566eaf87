/*
 * Stand-in for the vendor's security class (see README, stubs/): a password is kept
 * encrypted with a key as hex digits, the JDK's AES in counter mode under the SHA-256
 * digest of the whole key, so only that same key turns it back.
 * standin.Procedures encrypts what decrypt turns back.
 */
package oracle.apps.fnd.security;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.util.HexFormat;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AolSecurity
{
  public static String encrypt( String key, String value )
  {
    if ( value == null )
      return null;
    return HexFormat.of().formatHex( crypt( Cipher.ENCRYPT_MODE, key, value.getBytes( StandardCharsets.UTF_8 ) ) );
  }

  public String decrypt( String key, String value )
  {
    if ( value == null )
      return null;
    return new String( crypt( Cipher.DECRYPT_MODE, key, HexFormat.of().parseHex( value ) ), StandardCharsets.UTF_8 );
  }

  private static byte[] crypt( int mode, String key, byte[] data )
  {
    try
    {
      byte[] digest = MessageDigest.getInstance( "SHA-256" ).digest( key.getBytes( StandardCharsets.UTF_8 ) );
      Cipher cipher = Cipher.getInstance( "AES/CTR/NoPadding" );
      cipher.init( mode, new SecretKeySpec( digest, "AES" ), new IvParameterSpec( new byte[16] ) );
      return cipher.doFinal( data );
    }
    catch ( GeneralSecurityException e )
    {
      throw new IllegalStateException( e );
    }
  }
}
