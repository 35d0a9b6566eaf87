package oracle.apps.ecx.loader;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.Writer;
import java.net.MalformedURLException;
import java.net.URL;
import java.sql.Connection;
import java.sql.Types;

import oracle.jdbc.driver.OracleCallableStatement;
import oracle.jdbc2.Clob;
import oracle.sql.CLOB;
import oracle.xml.parser.v2.DOMParser;
import oracle.xml.parser.v2.DTD;
import oracle.xml.parser.v2.XMLParseException;

import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

/**
 * Loads a DTD document into a temporary CLOB and stores it through ECX_DTD_UTILS.INS.
 *
 *
 * Note: This Program requires oracle XML2 parser
 */
public class LoadDTDToClob
{
  public static final String RCS_ID = "$Header: LoadDTDToClob.java 115.3 2001/11/10 05:31:29 jdoe ship $";

  private static String l_filename;
  private static int    l_returnCode;
  private static String l_retMessage;
  private static String l_xmlDoc;
  private static String l_rootElement;
  private static String l_location;

  private static String user;
  private static String passwd;
  private static String tnsname;
  private static Connection con;
  private static CoreDbServices db = new CoreDbServices();

  public static void main(String[] argv) {
    try {
      // Exactly six arguments are required, in this order: user, password, connect string, file,
      // root element and location. Any other count exits with status 1 before anything is parsed
      // or connected.
      if(argv.length != 6) {
        System.err.println("Usage:LoadDTDToClob user passwd tnsname filename RootElementName Location");
        System.exit(1);
      }

      user = argv[0];
      passwd = argv[1];
      tnsname = argv[2];
      l_filename = argv[3];
      l_rootElement = argv[4];
      l_location = argv[5];

      System.out.println("Database Connect String      "+tnsname);
      System.out.println("UserName "+user);
      System.out.println("FileName "+l_filename);
      System.out.println("Root Element "+l_rootElement);
      System.out.println("Location "+l_location);

      /* Use the XML parser as a validating DOM parser */
      DOMParser parser = new DOMParser();
      parser.setValidationMode(true);

      try {
        parser.parseDTD(fileToURL(new File(argv[3])).toString(), null);

        /* If there is a DTD present the returned doctype is not null */
        DTD doctype = parser.getDoctype();
        // A file that yields no doctype ends main quietly, without connecting or loading.
        if (doctype == null)
          return;

        /* Check whether Root Element is present in the Document or not */
        if (doctype.findElementDecl(l_rootElement) == null){
          System.out.println("Root Element not found. Skipping the Loading");
          // System.exit is not caught by the handlers below. When the root element is not
          // declared, the process ends with status 1 and nothing is stored.
          System.exit(1);
        }

        /* Create BYTEARRAYOUTPUTSTREAM Object to store the DTD Doc */
        ByteArrayOutputStream byteOutStream = new ByteArrayOutputStream();

        /* Store the contents of DTD to External DTD */
        doctype.printExternalDTD(byteOutStream);

        // toString() decodes the bytes with the platform default charset.
        l_xmlDoc = byteOutStream.toString();

        /* Create Connection */
        db.setDb(user,passwd,tnsname);
        // Commit is off, so creating the CLOB, the insert and the free happen in one transaction.
        // Load commits it only at the very end.
        db.setCommitOff();
        con = db.getConn();

        /* passed to Load procedure */
        if(l_xmlDoc != null)
          Load();
        byteOutStream.close();
        db.relDb();
      }

      /* Check for Warnings and Errors */
      catch (XMLParseException e){
        // Parse failures print only their message and end with status 1 before any connection is
        // made.
        System.out.println(e.getMessage());
        System.exit(1);
      }
      catch (SAXParseException e){
        System.out.println(e.getMessage());
        System.exit(1);
      }
      catch (SAXException e){
        System.out.println(e.getMessage());
        System.exit(1);
      }

    }
    catch(Exception e) {
      System.out.println(e.toString());
      System.exit(1);
    }
  }

  /* Create URL for the File to be loaded */
  static URL fileToURL(File file){
    String path = file.getAbsolutePath();
    String fSep = System.getProperty("file.separator");

    // The separator is turned into '/', and a leading '/' is added for drive paths. For example,
    // C:\dtd\po.dtd becomes /C:/dtd/po.dtd, giving file:/C:/dtd/po.dtd.
    if ((fSep != null) && (fSep.length() == 1))
      path = path.replace(fSep.charAt(0), '/');
    if ((path.length() > 0) && (path.charAt(0) != '/'))
      path = '/' + path;
    try {
      return new URL("file", null, path);
    }
    catch (MalformedURLException e){
      // The file protocol handler is always present, so this is not expected. It is raised as an
      // Error rather than returned as null.
      throw new Error("unexpected MalformedURLException");
    }
  }

  /* Starts Loading Document into CLOB */
  public static void Load(){

    /* Placeholder bound to the temporary CLOB parameter */
    Clob myCLOB = null;
    try{
      if(con != null){
        con.setAutoCommit(false);

        /* Create Clob for loading the InputStream */
        OracleCallableStatement cs1 = (OracleCallableStatement)
        con.prepareCall("begin DBMS_LOB.CREATETEMPORARY(?,true,dbms_lob.session); end ;");
        // The CLOB is created with cache on and session duration. It lives until FREETEMPORARY
        // below or until the session ends.
        cs1.registerOutParameter(1, Types.CLOB );
        cs1.setClob(1, myCLOB);
        cs1.execute();

        /* Stores the CLOB Returned */
        CLOB clob = (CLOB)cs1.getClob(1);
        // A null CLOB is only reported. INS is still called, with a null fourth argument.
        if (clob!= null) {
          try {
            /* Get Character output stream of CLOB */
            Writer clobWriter = clob.getCharacterOutputStream();
            /* Write the DTD content into the Clob */
            if(l_xmlDoc != null)
              clobWriter.write(l_xmlDoc);
            else
              clobWriter.write("");
            // Flush and close before INS, so that all of the written text is in the LOB when the
            // procedure reads it.
            clobWriter.flush();
            clobWriter.close() ;
          }
          catch(IOException e) {
            // passed on to the catch below, so INS does not run on a partial CLOB
            throw e;
          }
        }
        else {
          System.out.println("Clob obtanied is null");
        }
        /* Calls procedure for inserting the DTD */
        OracleCallableStatement cs2 = (OracleCallableStatement)
        con.prepareCall("begin ECX_DTD_UTILS.INS(?,?,?,?,?,?); end ;");
        // Parameters 1 to 4 are inputs: root element, file name, location and CLOB. Parameters 5
        // and 6 return a code and a message.
        cs2.registerOutParameter(5,Types.INTEGER);
        cs2.registerOutParameter(6,Types.CHAR);

        // Only the base name is passed, so /tmp/dtds/po.dtd is stored as po.dtd.
        File f = new File(l_filename);
        cs2.setString(1, l_rootElement);
        cs2.setString(2, f.getName());
        cs2.setString(3,l_location);
        cs2.setClob(4,clob);

        cs2.execute();

        l_returnCode = cs2.getInt(5);
        l_retMessage =cs2.getString(6);

        System.out.println("Code " + l_returnCode);
        System.out.println("Message "+ l_retMessage);

        /* Free the Local Clob */
        OracleCallableStatement cs3 = (OracleCallableStatement)
        con.prepareCall("begin DBMS_LOB.FREETEMPORARY(?); end ;");
        cs3.setClob(1,clob);
        cs3.execute();
        // The commit is reached only if no step above threw. Any exception goes to the catch
        // below, which prints it, rolls back and ends the process with status 1.
        con.commit();
      }
      else
        System.out.println("No Connection available");
    }
    catch(Exception e){
      System.out.println("Error :" + e);
      try {
        con.rollback();
      }
      catch(Exception e1) {
      }
      System.exit(1);
    }
  }
}
