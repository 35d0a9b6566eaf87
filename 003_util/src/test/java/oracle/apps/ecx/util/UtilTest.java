/*
 * Checks that TimeZoneOffset gives a zone's offset in hours, fractional where the zone has one and
 * shifted by daylight saving, and that SystemProperty reports the JVM's own file and line
 * separators.
 */
package oracle.apps.ecx.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class UtilTest
{
  @Test
  public void offsetCountsDaylightSavingAndFallsBackToGMT()
  {
    assertEquals( 5.5f, TimeZoneOffset.getOffset( 2001, 11, 27, 12, 0, 0, "Asia/Kolkata" ), 0f );
    assertEquals( -4f, TimeZoneOffset.getOffset( 2001, 7, 1, 12, 0, 0, "America/New_York" ), 0f );
    assertEquals( -5f, TimeZoneOffset.getOffset( 2001, 1, 1, 12, 0, 0, "America/New_York" ), 0f );
    // An unknown zone id yields 0, the same as GMT.
    assertEquals( 0f, TimeZoneOffset.getOffset( 2001, 7, 1, 12, 0, 0, "Nowhere/Else" ), 0f );
  }

  @Test
  public void separatorsAreTheSystems()
  {
    assertEquals( System.getProperty( "file.separator" ), SystemProperty.getFileSeparator() );
    assertEquals( System.getProperty( "line.separator" ), SystemProperty.getLineSeparator() );
  }
}
