/*
 * Stand-in for the vendor XML parser's SAX parser (see README, stubs/): an org.xml.sax.Parser
 * that hands parsing and the SAX1 handlers on to the JDK's own parser.
 */
package oracle.xml.parser.v2;

import java.io.IOException;
import java.util.Locale;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.DTDHandler;
import org.xml.sax.DocumentHandler;
import org.xml.sax.EntityResolver;
import org.xml.sax.ErrorHandler;
import org.xml.sax.InputSource;
import org.xml.sax.Parser;
import org.xml.sax.SAXException;

/**
 * This stub has only the SAX1 Parser methods, whereas the vendor's SAXParser also serves as a SAX2
 * XMLReader.
 */
@SuppressWarnings( "deprecation" )
public class SAXParser implements Parser
{
  private final Parser m_parser;

  public SAXParser() throws SAXException
  {
    try
    {
      m_parser = SAXParserFactory.newInstance().newSAXParser().getParser();
    }
    catch ( ParserConfigurationException e )
    {
      throw new SAXException( e );
    }
  }

  public void setLocale( Locale locale ) throws SAXException { m_parser.setLocale( locale ); }

  public void setEntityResolver( EntityResolver resolver ) { m_parser.setEntityResolver( resolver ); }

  public void setDTDHandler( DTDHandler handler ) { m_parser.setDTDHandler( handler ); }

  public void setDocumentHandler( DocumentHandler handler ) { m_parser.setDocumentHandler( handler ); }

  public void setErrorHandler( ErrorHandler handler ) { m_parser.setErrorHandler( handler ); }

  public void parse( InputSource source ) throws SAXException, IOException { m_parser.parse( source ); }

  public void parse( String systemId ) throws SAXException, IOException { m_parser.parse( systemId ); }
}
