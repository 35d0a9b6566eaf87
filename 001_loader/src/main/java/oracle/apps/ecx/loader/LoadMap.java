/*
 * Parses a map XML file with a SAX parser and passes its element starts, character data and
 * processing instructions to a shared Events object. At the end of the document it calls
 * processLastLevel. main checks for four arguments and sets up Events with the database login
 * before parsing. It then registers one LoadMap instance as the document, entity, DTD and error
 * handler. Recoverable parse errors are turned into SAXException, so they stop the parse just as
 * fatal ones do; main prints the message and returns.
 */
package oracle.apps.ecx.loader;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;

import oracle.xml.parser.v2.SAXParser;

import org.xml.sax.AttributeList;
import org.xml.sax.HandlerBase;
import org.xml.sax.InputSource;
import org.xml.sax.Locator;
import org.xml.sax.Parser;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

/**
 * Loads a Map file by passing its SAX events to Events.
 *
 *
 * Note: This Program requires oracle XML2 parser
 */
public class LoadMap extends HandlerBase
{
  public static final String RCS_ID = "$Header: LoadMap.java 115.4 2001/11/10 05:30:52 jdoe ship $";

  /**
   * Set by the parser before document events begin; resolveEntity reads it to report where an
   * entity reference was met.
   */
  Locator locator;
  /**
   * Static and shared by main and every handler method, so initEvents must be called on it before
   * parsing begins.
   */
  private static Events ev = new Events();
  private static String user;
  private static String passwd;
  private static String tnsname;

  public static void main(String[] argv) {
    try {
      if(argv.length != 4) {
        System.err.println("Usage: LoadMap username password tnsname filename");
        System.exit(1);
      }

      user = argv[0];
      passwd = argv[1];
      tnsname = argv[2];

      LoadMap samples = new LoadMap();
      System.out.println("Database Connect String      "+tnsname);
      System.out.println("UserName "+user);
      // Must come before parse, because the handler callbacks forward to ev as soon as the parser
      // starts.
      ev.initEvents(user, passwd, tnsname);

      /* Create SAX Parser */

      Parser parser = new SAXParser();

      parser.setDocumentHandler(samples);
      parser.setEntityResolver(samples);
      parser.setDTDHandler(samples);
      parser.setErrorHandler(samples);

      try {
        // The fourth argument is turned into a file URL string, since the parser takes a system id
        // rather than a path.
        parser.parse(fileToURL(new File(argv[3])).toString());
      }
      catch (SAXParseException e){
        System.out.println(e.getMessage());
        // Unlike the usage check, these paths return without calling System.exit(1).
        return;
      }
      catch (SAXException e){
        System.out.println(e.getMessage());
        return;
      }
    }

    catch(Exception e) {
      System.out.println(e.toString());
    }
  }
  /* Create URL for the File to be loaded */
  static URL fileToURL(File file){
    String path = file.getAbsolutePath();
    String fSep = System.getProperty("file.separator");

    // On Windows, C:\maps\m.xml becomes C:/maps/m.xml, then /C:/maps/m.xml, and finally the URL
    // file:/C:/maps/m.xml. A path that already starts with '/' is left as it is.
    if ((fSep != null) && (fSep.length() == 1))
      path = path.replace(fSep.charAt(0), '/');
    if ((path.length() > 0) && (path.charAt(0) != '/'))
      path = '/' + path;
    try {
      return new URL("file", null, path);
    }
    catch (MalformedURLException e){
      // The "file" protocol is always known to java.net.URL, so a MalformedURLException here is
      // turned into an Error rather than handled.
      throw new Error("unexpected MalformedURLException");
    }
  }

  public void setDocumentLocator (Locator locator) {
    this.locator = locator;
  }

  public void startDocument () {
    System.out.println("Started Processing of the Document");
  }

  public void endDocument () throws SAXException {
    // Reached only when parsing gets to the end of the document without an exception, so the last
    // level is processed only for a complete parse.
    ev.processLastLevel();
    System.out.println("Finished Processing the Document");
  }

  public void startElement (String name, AttributeList atts) throws SAXException {
    ev.processEvents(name);
  }

  public void endElement (String name) throws SAXException {
  }

  public void characters (char ch[], int start, int length) {
    // Each chunk is passed on as is; a parser may split one run of text into several calls, and
    // each piece reaches processValue separately.
    ev.processValue(new String(ch,start,length));
  }

  public void ignorableWhitespace (char ch[], int start, int length) {
  }

  public void processingInstruction (String target, String data) throws SAXException {
    ev.processPI(target,data);
  }

  public InputSource resolveEntity (String PublicID, String SysId) throws SAXException {
    System.out.println("ResolveEntity:"+PublicID+" "+SysId);
    System.out.println("Locator:"+locator.getPublicId() + " "+
                       locator.getSystemId() + " "+
                       locator.getLineNumber() + " "+
                       locator.getColumnNumber());
    // Returning null makes the parser open the system id itself.
    return null;
  }

  public void notationDecl(String name, String PublicID, String SysID) {
    System.out.println("NotationDecl:"+name+" "+PublicID+" "+SysID);

  }

  public void unparsedEntityDecl(String name, String PublicId, String SysId, String Notation_name) {
    System.out.println("UnparsedEntityDecl:"+name+" "+PublicId+" "+SysId+" "+Notation_name);
  }

  /* Handle Warnings and Errors */

  public void warning(SAXParseException e) throws SAXException {
    System.out.println("Warning:"+e.getMessage());
  }

  public void error(SAXParseException e) throws SAXException {
    // Turning validity errors into SAXException aborts the parse; main catches the exception and
    // prints its message.
    throw new SAXException(e.getMessage());
  }

  public void fatalError (SAXParseException e) throws SAXException {
    System.out.println("Fatal error");
    throw new SAXException(e.getMessage());
  }
}
