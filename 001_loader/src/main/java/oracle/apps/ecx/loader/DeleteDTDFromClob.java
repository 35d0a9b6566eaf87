/*
 * Command-line tool that removes a stored DTD. main checks for six arguments, connects through
 * CoreDbServices with auto-commit off, and calls Delete. Delete runs the ECX_DTD_UTILS.DEL
 * procedure with the root element, the bare file name and the location, prints its return code and
 * message, and commits. The settings live in static fields set by main, so Delete relies on main
 * having run first.
 */
package oracle.apps.ecx.loader;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.sql.Connection;
import java.sql.Types;

import oracle.jdbc.driver.OracleCallableStatement;

//DTD Delete Class

public class DeleteDTDFromClob {
	public final static String RCS_ID="$Header: DeleteDTDFromClob.java 115.3 2001/11/10 05:31:49 jdoe ship $";
	private static String l_filename;
	private static int l_returnCode;
	private static String l_retMessage;
	private static String l_xmlDoc;
	private static String l_rootElement;
	private static String l_location;
	private static String user;
	private static String passwd;
	private static String tnsname;
	/**
	 * Taken from db after setDb. Delete returns without work if it is still null.
	 */
	private static Connection con;
	private static CoreDbServices db = new CoreDbServices();
	
	
	public static  void main (String[] parms) {
		try {
			// Exactly six arguments are required: user, password, connect string, file name, root
			// element and location, in that order.
			if (parms.length != 6) {
				System.err.println ( "Usage:LoadDTDToClob user passwd tnsname filename RootElementName Location");
				System.exit(1);
			}
			
			// Input Parameters
			user = parms[0];
			passwd = parms[1];
			tnsname = parms[2];
			l_filename = parms[3];
			l_rootElement = parms[4];
			l_location = parms[5];
			System.out.println("Database Connect String      "+tnsname);
			System.out.println("UserName "+user);
			System.out.println("FileName "+l_filename);
			System.out.println("Root Element "+l_rootElement);
			System.out.println("Location "+l_location);
			
			new LoadDTDToClob();	
			
			// Create Connection to the Database
			db.setDb(user, passwd, tnsname);
			db.setCommitOff();
			con = db.getConn();			
			
			if (l_rootElement != null ) {
				Delete();
			}
			db.relDb();
		}
		catch(Exception e) {
			System.out.println(e.toString());
		}
	}
    
    //
    // fileToURL --
    // convert the File to a URL
    //
    
    static URL fileToURL(File file) {
    	String path = file.getAbsolutePath();
	String sep = System.getProperty("file.separator");
	if (sep != null && sep.length() == 1)
	    path = path.replace(sep.charAt(0), '/');
	
	if (path.length() > 0 && path.charAt(0) != '/')
	    path = '/' + path;
	try {
	    return new URL("file", null, path);
	}catch (MalformedURLException e)  {
	    throw new Error("unexpected MalformedURLException");
	}
    }
    
    public static void Delete() {
		String MessageInfo = "";
		
		try {
		    if(con != null) {
		    	con.setAutoCommit(false);
		    } else {
		        System.out.println("No Connection available");
		        return;
		    }
		    
		    // Parameters 1 to 3 are inputs and 4 and 5 are outputs. The outputs are registered
		    // before execute so they can be read afterwards.
		    OracleCallableStatement cs= (OracleCallableStatement) con.prepareCall( "begin ECX_DTD_UTILS.DEL(?,?,?,?,?); end ;" );
		    
		    cs.registerOutParameter( 4, Types.INTEGER);
		    cs.registerOutParameter( 5, Types.CHAR);
		    File file = new File(l_filename);
		    	
		    cs.setString( 1, l_rootElement);
		    // Only the last path element is sent, for example /tmp/dtd/po.dtd sends po.dtd, so the
		    // directory part never reaches the procedure.
		    cs.setString( 2, file.getName());
		    cs.setString( 3, l_location);
		    	
		    cs.execute();
		    l_returnCode = cs.getInt(4);
		    l_retMessage = cs.getString(5);
		    
		    System.out.println("Code "+l_returnCode);
		    System.out.println("Message "+l_retMessage);
		    // Commits whatever the procedure did. Errors are printed, rolled back and end the
		    // process with status 1.
		    con.commit();
		    return;
		} catch(Exception e) {
			System.out.println("Error :"+e);
			try {
			    con.rollback();
			} catch(Exception e1) {
			}
			System.exit(1);
		}
    }
}
