/*
 * Turns a stream of XML parse callbacks into row inserts. initEvents must run first to connect,
 * then processPI reads the map type, loads the matching definition file and prepares one insert
 * per level. processEvents records the current element and, when a new level starts, writes the
 * previous level's row. processValue appends text to the matching attribute of the current level.
 * processLastLevel writes the final row, commits, closes the statements and connection, and prints
 * per-table counts.
 */
package oracle.apps.ecx.loader;

import java.util.Enumeration;
import java.util.Hashtable;

public class Events {
        public final static String RCS_ID="$Header: Events.java 115.3 2001/11/10 05:30:07 jdoe ship $";
        
        private LoadMapFromFile f = new LoadMapFromFile();
        private Hashtable m = new Hashtable(20);
	private String currentLevel;
        private String previousLevel;
        private boolean firstTimeFlag = true;
	private String currentEvent;
	private String currentValue;
        private CoreDbServices db = new CoreDbServices();
	private ProcessOldMap oldMap = new ProcessOldMap();
	private String mapType;

        public Events() {
	    super();
        }
        
        
        public void initEvents(String username,String pwd,String ts) {
            db.setDb(username,pwd,ts);	    
	    db.setCommitOff();
        }
        
	public void processPI(String instr,String data) {
	    if (instr == null)
		instr = "xGateway";
	    if (instr.equals("xGateway")) {
		// Takes characters from index 9 up to two before the end, so a 15-character string yields
		// characters 9 through 12.
		mapType = data.substring(9,data.length()-2); 
		if (mapType == null)
		    mapType = "MAP";
		System.out.println("Processing Instructions for xmlGateway=> "+mapType);
		getXMLDefFile(mapType);
	    }	    
	    else if (instr.equals("xGatewayVersion")) {
		// the version instruction needs no processing
	    }
	    else {		
		System.out.println("Processing Instruction for XML gateway not defined");
		// Exits with status 0 here, whereas database failures exit with 1.
		System.exit(0);
	    }
	}
	
	private boolean getLevel(String elename) {
	    boolean found = false;
	    if (m.containsKey(elename)) {
		currentLevel = elename;
		found = true;
	    }
	    return found;
	}
	
	public void getXMLDefFile(String file) {
	    if (file.equals("MAP")) 
		f.LoadMapFromFile("ECX_MAP_DEF.xml");		
	    else if (file.equals("OBJECTS"))
		f.LoadMapFromFile("ECX_OBJECTS_DEF.xml");		
	    else {
		System.out.println("Unsupported File Defination");
		System.exit(0);
	    }

	    // m becomes the loaded level table, keyed by element name. buildInsert then prepares a
	    // cursor for every level, which needs the connection opened by initEvents.
	    m = f.getMap();
	    db.buildInsert(m);	    
	}
	
	public void processEvents(String ele) {
	    currentEvent = ele;	    
	    if (getLevel(ele)) {
		if (firstTimeFlag) {
		    firstTimeFlag = false;
		}
		else  {
		    // A level's row is written only when the next level element opens, because its values
		    // have all been gathered by then. The first level has nothing before it.
		    processLevel(previousLevel);
		}
		previousLevel = ele;		
	    }
	}
	
	public void processValue(String data) {
	    // fill the Hashtable with information for the Current Level only if the curren Element belongs to the current Level Table
	    if (currentEvent != null) {
		Hashtable ht = ((Levels)m.get(currentLevel)).getAttribArray();
		if (ht.containsKey(currentEvent)) {		    
		    Attributes a = (Attributes)ht.get(currentEvent);
		    // Text for one element may arrive in several calls, so the pieces are appended. For
		    // example, "AB" then "C" gives "ABC".
		    String currentValue = a.getValue();
		    if (currentValue != null) {
			currentValue += data;
			a.setValue(currentValue);
		    }
		    else
			a.setValue(data);
		}		
	    }
	}
	
	public void processLastLevel() {
	    processLevel(previousLevel);
	    db.commitData();
	    db.closeStmt(m);
	    db.relDb();

	    System.out.println("Following No. of rows Inserted for the Map");
	    System.out.println("==========================================");
	    Enumeration e = m.elements();
	    while (e.hasMoreElements()) {
		Levels l = (Levels)e.nextElement();
		System.out.println(l.getRowsProcessed() + " row(s) Processed for "+l.gettableName());
	    }
	}
	
	public void processLevel(String level) {	    
	    if (level != null) {
		Levels l = (Levels)m.get(level);
		Hashtable ht = l.getAttribArray();
		Enumeration e1 = ht.elements();		
		while ( e1.hasMoreElements()) {
		    Attributes a = (Attributes)e1.nextElement();
		    // For ECX_MAPPINGS the MAP_CODE value is used to look up an existing map. For type
		    // MAP, that map's data is deleted through the current level table before the new rows
		    // are inserted.
		    if (level.equals("ECX_MAPPINGS")) {
			if (a.getName().equals("MAP_CODE")) {
			    if (a.getValue() == null) {
				System.out.println("Map Code not specified in the File");
				System.exit(0);
			    }
			    System.out.println("Map Code "+a.getValue());
			    oldMap.getOldMap(db.getConn(),a.getValue());
			    
			    if (mapType.equals("MAP")) 
				oldMap.deleteMapData(db.getConn(),m);
			}
		    }
		}
		
		// For MAP every level is inserted. For other types the ECX_MAPPINGS row is skipped and the
		// remaining levels are bound with oldMap.getMapId().
		if (mapType.equals("MAP"))  {
		    db.bindValues(l,l.getCursor(),oldMap.getMapId());
		    db.execUpdate(l.getCursor());
		    l.setRowsProcessed();
		}		    
		else if (!level.equals("ECX_MAPPINGS"))  {
		    db.bindValues(l,l.getCursor(),oldMap.getMapId());
		    db.execUpdate(l.getCursor());
		    l.setRowsProcessed();
		}
		
		// Code to Reset the Map Atributes Value
		Enumeration e = ht.elements();
		while (e.hasMoreElements()) {
		    Attributes a = (Attributes)e.nextElement();
		    a.setValue(null);
		}
	    }
	}
}
