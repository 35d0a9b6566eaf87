/*
 * Stand-in for the vendor XML parser's DOM parser (see README, stubs/): documents and DTDs
 * are parsed by the JDK's own parser. Warnings go to the error stream when shown; errors
 * end the parse with an XMLParseException.
 */
package oracle.xml.parser.v2;

import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.io.StringReader;
import java.net.URL;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;

import org.w3c.dom.Document;
import org.xml.sax.ErrorHandler;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.XMLReader;

public class DOMParser implements ErrorHandler
{
  private boolean m_validate;
  private boolean m_showWarnings;
  private PrintStream m_err = System.err;
  private Document m_doc;
  private DTD m_dtd;

  public void setValidationMode( boolean validate ) { m_validate = validate; }

  public void showWarnings( boolean show ) { m_showWarnings = show; }

  public void setErrorStream( OutputStream out )
  {
    m_err = out instanceof PrintStream ? (PrintStream) out : new PrintStream( out, true );
  }

  public void parse( URL url ) throws IOException, SAXException
  {
    try
    {
      DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
      factory.setValidating( m_validate );
      DocumentBuilder builder = factory.newDocumentBuilder();
      builder.setErrorHandler( this );
      m_doc = builder.parse( url.toString() );
    }
    catch ( ParserConfigurationException e )
    {
      throw new SAXException( e );
    }
  }

  /* reads the DTD at url; its declarations are then in getDoctype() */
  public void parseDTD( String url, String root ) throws IOException, SAXException
  {
    String name = root == null ? "dtd" : root;
    try
    {
      XMLReader reader = SAXParserFactory.newInstance().newSAXParser().getXMLReader();
      DTD dtd = new DTD();
      reader.setProperty( "http://xml.org/sax/properties/declaration-handler", dtd );
      reader.setDTDHandler( dtd );
      reader.setErrorHandler( this );
      reader.parse( new InputSource( new StringReader(
        "<!DOCTYPE " + name + " SYSTEM \"" + url + "\"><" + name + "/>" ) ) );
      m_dtd = dtd;
    }
    catch ( ParserConfigurationException e )
    {
      throw new SAXException( e );
    }
  }

  public Document getDocument() { return m_doc; }

  /**
   * Only parseDTD sets this, and parse(URL) leaves it unchanged, whereas the vendor's parser also
   * gives the DTD of a document it has parsed.
   */
  public DTD getDoctype() { return m_dtd; }

  public void warning( SAXParseException e )
  {
    if ( m_showWarnings )
      m_err.println( "Warning: " + e.getMessage() );
  }

  public void error( SAXParseException e ) throws XMLParseException
  {
    throw new XMLParseException( e );
  }

  public void fatalError( SAXParseException e ) throws XMLParseException
  {
    throw new XMLParseException( e );
  }
}
