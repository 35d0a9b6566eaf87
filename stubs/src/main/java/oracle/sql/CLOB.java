/*
 * Stand-in for the vendor driver's CLOB (see README, stubs/): a character LOB held in
 * memory while the program uses it; standin.Procedures stores its text in the H2 tables.
 */
package oracle.sql;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.io.StringReader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;

public class CLOB implements oracle.jdbc2.Clob
{
  private final StringBuilder m_text;

  public CLOB( String text )
  {
    m_text = new StringBuilder( text == null ? "" : text );
  }

  /* The old driver's name for setCharacterStream(1). */
  public Writer getCharacterOutputStream()
  {
    return setCharacterStream( 1 );
  }

  public long length() { return m_text.length(); }

  public String getSubString( long pos, int length )
  {
    // A pos below 1 makes from negative, so substring throws StringIndexOutOfBoundsException,
    // where java.sql.Clob has getSubString throw SQLException.
    int from = (int) Math.min( pos - 1, m_text.length() );
    return m_text.substring( from, Math.min( from + length, m_text.length() ) );
  }

  public String toString() { return m_text.toString(); }

  public Reader getCharacterStream() { return new StringReader( toString() ); }

  public Reader getCharacterStream( long pos, long length )
  {
    return new StringReader( getSubString( pos, (int) length ) );
  }

  public InputStream getAsciiStream()
  {
    return new ByteArrayInputStream( toString().getBytes( StandardCharsets.US_ASCII ) );
  }

  public long position( String searchstr, long start )
  {
    // A missing searchstr gives 0 here, because indexOf's -1 plus 1 is 0, whereas java.sql.Clob
    // has position return -1.
    return m_text.indexOf( searchstr, (int) start - 1 ) + 1;
  }

  public long position( java.sql.Clob searchstr, long start ) throws SQLException
  {
    return position( searchstr.getSubString( 1, (int) searchstr.length() ), start );
  }

  public int setString( long pos, String str )
  {
    int from = (int) pos - 1;
    m_text.replace( from, Math.min( from + str.length(), m_text.length() ), str );
    return str.length();
  }

  public int setString( long pos, String str, int offset, int len )
  {
    return setString( pos, str.substring( offset, offset + len ) );
  }

  public OutputStream setAsciiStream( long pos ) throws SQLException
  {
    throw new SQLFeatureNotSupportedException();
  }

  public Writer setCharacterStream( long pos )
  {
    return new Writer() {
      long m_pos = pos;
      public void write( char[] cbuf, int off, int len ) { m_pos += setString( m_pos, new String( cbuf, off, len ) ); }
      public void flush() {}
      public void close() {}
    };
  }

  public void truncate( long len ) { m_text.setLength( (int) len ); }

  public void free() { m_text.setLength( 0 ); }
}
