/*
 * Command-line tool that deletes a stored map. main takes user, password, connect string and map
 * code, connects with auto-commit off, and asks ProcessOldMap for the map's id. If an id other
 * than -1 comes back, it loads the ECX_MAP_DEF.xml level definitions, passes them to
 * deleteMapData, and commits. Otherwise it reports that the map was not found. In both cases the
 * connection is released.
 */
package oracle.apps.ecx.loader;

import java.sql.Connection;
import java.util.Hashtable;

/* $Header: DeleteMap.java 115.2 2001/11/10 05:31:07 ship $ */

public class DeleteMap {

    public final static String RCS_ID="$Header: DeleteMap.java 115.2 2001/11/10 05:31:07 jdoe ship $";
    
    //used to create the db connection.
    private static CoreDbServices db = new CoreDbServices();

    private static ProcessOldMap oldMap = new ProcessOldMap();
    private static String user;
    private static String passwd;
    private static String tnsname;
    private static String mapCode;
    private Connection conn;
    
    private static int i_map_id = -1;
    private Hashtable m = new Hashtable();
    
    private static LoadMapFromFile l = new LoadMapFromFile();

    /**
        Deletes the map definition stored for the given map code.
     */
    public static  void main (String[] parms) {
	try {
	    if (parms.length != 4) {
		System.err.println ( "Usage: LoadMap username password tnsname MapCode");
		System.exit(1);
	    }
	    
	    user = parms[0];
	    passwd = parms[1];
	    tnsname = parms[2];
	    mapCode = parms[3];   
	    
	    db.setDb(user, passwd, tnsname);
	    db.setCommitOff();
	    System.out.println("Database Connect String      "+tnsname);
	    System.out.println("UserName "+user);
	    System.out.println("Map Code "+mapCode);
	    Connection con = db.getConn();		    
	    
	    if (mapCode == null) 
		return;			
	    
	    i_map_id = oldMap.getOldMap(con,mapCode);
	    if (i_map_id != -1) {
		// The definition file supplies the level table passed to deleteMapData, and it is read
		// only once a map id has been found.
		l.LoadMapFromFile("ECX_MAP_DEF.xml");
		oldMap.deleteMapData(con,l.getMap());		
		db.commitData();
	    } else {
		System.out.println("Map Definition Not Found for Map Code :"+mapCode);
	    }
	    
	    db.relDb();
	}	catch(Exception e) {
	    System.out.println(e.toString());
	    // ends the session uncommitted, so the server rolls its work back
	    System.exit(1);
	}
    }		
}
