/*
 * Describes one level of a map definition. It holds the target table, its attribute table keyed by
 * element name, the generated insert text, the prepared statement reused for each row, and a
 * running count of executed rows. CoreDbServices.buildInsert fills the statement fields, and
 * Events increments the count after each execUpdate.
 */
package oracle.apps.ecx.loader;

import java.sql.PreparedStatement;
import java.util.Hashtable;

/* $Header: Levels.java 115.2 2001/11/10 05:28:35 ship $ */

public class Levels {

    public final static String RCS_ID="$Header: Levels.java 115.2 2001/11/10 05:28:35 jdoe ship $";
    
    private String i_seqName;
    private String i_startElement;
    private String i_tableName;
    private String i_insertStmt;
    private Hashtable i_map;
    private PreparedStatement i_cursor;
    private int i_rowsProcessed;
	
    public Levels() {
    }

    public Levels (String seqName,String startEle,String tableName,
		   String insertStmt,Hashtable map) {
	i_seqName = seqName;
	i_startElement = startEle;
	i_tableName = tableName;
	i_insertStmt = insertStmt;
	i_map = map;
    }
	
    
    public String getstartElement() {
	return i_startElement;
    }

    public String getseqName() {
	return i_seqName;
    }

    public String gettableName() {
	return i_tableName;
    }

    public int getRowsProcessed() {
	return i_rowsProcessed;
    }


    public Hashtable getAttribArray() {
	return i_map;
    }

    public void setInsert(String inst) {
	i_insertStmt = inst;
    }

    public String getInsert() {
	return i_insertStmt;
    }

    public void setCursor(PreparedStatement cursor) {
	i_cursor = cursor;
    }

    public PreparedStatement getCursor() {
	return i_cursor;
    }

    /**
     * Adds one per executed row, whatever row count execUpdate reported.
     */
    public void setRowsProcessed() {
	i_rowsProcessed++;
    }

}
