/*
 * Stand-in for the vendor XML parser's DTD (see README, stubs/): the declarations the JDK's
 * parser reports while DOMParser.parseDTD reads a DTD, kept as declaration text.
 */
package oracle.xml.parser.v2;

import java.io.IOException;
import java.io.OutputStream;
import java.util.LinkedHashMap;
import java.util.Map;

import org.xml.sax.DTDHandler;
import org.xml.sax.ext.DeclHandler;

/**
 * Unlike the vendor's DTD, which is a DOM DocumentType node, this stub only collects declaration
 * text from the SAX callbacks.
 */
public class DTD implements DeclHandler, DTDHandler
{
  private final StringBuilder m_text = new StringBuilder();
  private final Map<String, String> m_elements = new LinkedHashMap<>();

  /* the element's declaration, or null when the DTD does not declare it */
  public String findElementDecl( String name )
  {
    // Gives the declaration as text, where the vendor's DTD gives an ElementDecl object.
    return m_elements.get( name );
  }

  /* prints every declaration, one a line */
  public void printExternalDTD( OutputStream out ) throws IOException
  {
    out.write( m_text.toString().getBytes() );
    out.flush();
  }

  private void add( String decl )
  {
    m_text.append( decl ).append( '\n' );
  }

  private static String ids( String publicId, String systemId )
  {
    return publicId != null ? "PUBLIC \"" + publicId + "\" \"" + systemId + "\"" : "SYSTEM \"" + systemId + "\"";
  }

  public void elementDecl( String name, String model )
  {
    String decl = "<!ELEMENT " + name + " " + model + ">";
    m_elements.put( name, decl );
    add( decl );
  }

  public void attributeDecl( String eName, String aName, String type, String mode, String value )
  {
    add( "<!ATTLIST " + eName + " " + aName + " " + type + ( mode == null ? "" : " " + mode )
      + ( value == null ? "" : " \"" + value + "\"" ) + ">" );
  }

  public void internalEntityDecl( String name, String value )
  {
    add( "<!ENTITY " + ( name.startsWith( "%" ) ? "% " + name.substring( 1 ) : name ) + " \"" + value + "\">" );
  }

  public void externalEntityDecl( String name, String publicId, String systemId )
  {
    add( "<!ENTITY " + ( name.startsWith( "%" ) ? "% " + name.substring( 1 ) : name ) + " " + ids( publicId, systemId ) + ">" );
  }

  public void notationDecl( String name, String publicId, String systemId )
  {
    add( "<!NOTATION " + name + " " + ids( publicId, systemId ) + ">" );
  }

  public void unparsedEntityDecl( String name, String publicId, String systemId, String notationName )
  {
    add( "<!ENTITY " + name + " " + ids( publicId, systemId ) + " NDATA " + notationName + ">" );
  }
}
