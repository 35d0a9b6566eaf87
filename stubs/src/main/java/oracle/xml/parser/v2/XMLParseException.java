/* Stand-in for the vendor XML parser's parse error (see README, stubs/). */
package oracle.xml.parser.v2;

import org.xml.sax.SAXParseException;

public class XMLParseException extends SAXParseException
{
  public XMLParseException( SAXParseException e )
  {
    super( e.getMessage(), e.getPublicId(), e.getSystemId(), e.getLineNumber(), e.getColumnNumber() );
  }
}
