/*
 * Wraps one JDBC connection for the loader. setDb opens it through the Oracle thin driver and
 * setCommitOff turns auto-commit off. buildInsert then prepares one parameterised INSERT per
 * level, and for each row bindValues fills that statement before execUpdate runs it. commitData,
 * closeStmt and relDb end a run in that order. i_stmt and i_sqlData keep the last statement text
 * and row data so each error handler can print them through printErrorStmt. A SQLException is not
 * thrown to the caller: it is printed and the process exits with status 1.
 */
package oracle.apps.ecx.loader;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Enumeration;
import java.util.Hashtable;

import oracle.jdbc.driver.OracleDriver;

/* $Header: CoreDbServices.java 115.5 2001/11/10 05:30:31 ship $ */
public class  CoreDbServices {
    
    public final static String RCS_ID="$Header: CoreDbServices.java 115.5 2001/11/10 05:30:31 jdoe ship $";
    
    /**
     * Set by setDb. The methods that use it need setDb to have run first.
     */
    private Connection con;
    /**
     * Text of the INSERT most recently built by buildInsert. After building, it holds the last
     * level's statement, whichever level is later bound or executed.
     */
    private String i_stmt;
    /**
     * Attribute table of the level last built or bound. printErrorStmt lists its column names and
     * values.
     */
    private Hashtable i_sqlData;
    
    public Connection getConn() {
	return con;
    }
    
    public void setCommitOff() {
	try {
	    con.setAutoCommit(false);
	}catch (SQLException  e) {
	    System.out.println("\n--- SQLException caught ---\n");
	    // Every failure handler exits the process with status 1 inside this loop, so only the
	    // first exception of a chain is printed.
	    while (e != null) {
		printErrorStmt();
		System.out.println ("Message:   " + e.getMessage ());
		System.out.println ("SQLState:  " + e.getSQLState ());
		System.out.println ("ErrorCode: " + e.getErrorCode ());
		e = e.getNextException ();
		System.out.println("");
		System.out.println("Could not set Commit Off ");
		System.exit(1);
	    }
	}
    }
    
    public void commitData() {
	try {
	    con.commit();
	}catch (SQLException  e) {
	    System.out.println("\n--- SQLException caught ---\n");
	    while (e != null) {
		printErrorStmt();
		System.out.println ("Message:   " + e.getMessage ());
		System.out.println ("SQLState:  " + e.getSQLState ());
		System.out.println ("ErrorCode: " + e.getErrorCode ());
		e = e.getNextException ();
		System.out.println("");
		System.out.println("Could not Save the data. ");
		System.exit(1);
	    }
	}
    }
    
    public void relDb() {
	try {
	    con.close();
	}catch (SQLException  e) {
	    System.out.println("\n--- SQLException caught ---\n");
	    while (e != null) {
		printErrorStmt();
		System.out.println ("Message:   " + e.getMessage ());
		System.out.println ("SQLState:  " + e.getSQLState ());
		System.out.println ("ErrorCode: " + e.getErrorCode ());
		e = e.getNextException ();
		System.out.println("");
		System.out.println("Could not release the Connection ");
		System.exit(1);
	    }
	}
    }
    
    public  void setDb(String username,String passwd,String dbstring) {
	System.out.println("Connecting...");
	try {
	    DriverManager.registerDriver (new oracle.jdbc.driver.OracleDriver());
	    con = DriverManager.getConnection ("jdbc:oracle:thin:@" + dbstring, username, passwd);
	    System.out.println("connected.");
	}catch (SQLException  e) {
	    System.out.println("\n--- SQLException caught ---\n");
	    while (e != null) {
		printErrorStmt();
		System.out.println ("Message:   " + e.getMessage ());
		System.out.println ("SQLState:  " + e.getSQLState ());
		System.out.println ("ErrorCode: " + e.getErrorCode ());
		e = e.getNextException ();
		System.out.println("");
		System.out.println("Could not Connect to the Database");
		System.exit(1);
	    }
	}
    }
    
    
    
    /**
     * Builds one statement per level from that level's attribute table. With attributes A and B on
     * table T the text is roughly "INSERT INTO T ( A , B , MAP_ID ) VALUES ( ?, ?, ? )".
     * bindValues walks the same Hashtable, so its binding order matches these columns as long as
     * the table is not changed in between.
     */
    public void buildInsert(Hashtable htable) {
	Levels l1;
	Attributes a1;
	Enumeration e = htable.elements();
	while (e.hasMoreElements()) {
	    // Both halves are reset on each pass because i_stmt is reused for every level.
	    i_stmt  = "INSERT INTO ";
	    String stmt2 = " VALUES ( ";
	    l1 = (Levels)e.nextElement();
	    Hashtable h1 = l1.getAttribArray();
	    i_sqlData = h1;
	    i_stmt += l1.gettableName()+" ( ";
	    Enumeration e1 = h1.elements();
	    while (e1.hasMoreElements()) {
		a1 = (Attributes)e1.nextElement();
		i_stmt += a1.getName() + " ," ;
		stmt2 += " ?," ;
	    }
	    // MAP_ID is added as the last column for every level, so bindValues binds the map id after
	    // all attribute values.
	    i_stmt += " MAP_ID ) ";
	    stmt2 += " ? ) ";
	    i_stmt += stmt2;
	    // The prepared statement becomes the level's cursor and is reused for every row of that
	    // level.
	    l1.setInsert(i_stmt);
	    l1.setCursor(prepareInsert(i_stmt));
	}
    }
    
    
    public PreparedStatement prepareInsert(String istmt) {
	try {
	    return con.prepareStatement(istmt);
	    
	}catch (SQLException  e) {
	    System.out.println("\n--- SQLException caught ---\n");
	    while (e != null) {
		printErrorStmt();
		System.out.println ("SQL Stmt:  " + i_stmt);
		System.out.println ("SQL Stmt:  " + istmt);
		System.out.println ("Message:   " + e.getMessage ());
		System.out.println ("SQLState:  " + e.getSQLState ());
		System.out.println ("ErrorCode: " + e.getErrorCode ());
		e = e.getNextException ();
		System.out.println("");
		System.out.println("Could not prepare Insert statement ");
		System.exit(1);
	    }
	}
	return null;
    }
    
    
    /**
     * Parameters are cleared after each execute so no value from one row can be carried into the
     * next row bound on the same cursor.
     */
    public int execUpdate(PreparedStatement sql) {
	int rows = 0;
	
	try {
	    rows = sql.executeUpdate();
	    sql.clearParameters();
	    return rows;
	}catch (SQLException  e) {
	    System.out.println("\n--- SQLException caught ---\n");
	    while (e != null) {
		printErrorStmt();
		System.out.println ("SQL Stmt:  " + i_stmt);
		System.out.println ("Message:   " + e.getMessage ());
		System.out.println ("SQLState:  " + e.getSQLState ());
		System.out.println ("ErrorCode: " + e.getErrorCode ());
		e = e.getNextException ();
		System.out.println("");
		System.out.println("Could not Update rows for this Map ");
		System.exit(1);
	    }
	}
	return rows;
    }
    
    
    /**
     * Binds one row: walks the level's attributes in table order, rewrites some values in place,
     * then binds each one and finally the map id. Because values are rewritten on the Attributes
     * themselves, the stored text changes until the caller resets it.
     */
    public void bindValues(Levels lvl,PreparedStatement sql,int mapid){
	try {
	    Attributes a1;
	    int i = 1;
	    int index;
	    Hashtable hTable = lvl.getAttribArray();
	    i_sqlData = hTable;
	    Enumeration e1 = hTable.elements();
	    while (e1.hasMoreElements()) {
		a1 = (Attributes)e1.nextElement();
		// Logic to get the Category Code and the Id
		if (lvl.gettableName().equals("ECX_OBJECT_ATTRIBUTES"))  {
		    if ((a1.getName().equals("XREF_CATEGORY_ID")) && (a1.getValue() != null)) {
			index = getCategoryId(con,a1.getValue());
			if (index != -1) {
			    a1.setValue((new Integer(index)).toString());
			}else {
			    a1.setValue(null);
			}
		    }
		}
		
		// validate Data Types
		if (lvl.gettableName().equals("ECX_PROC_MAPPINGS") | 
		    lvl.gettableName().equals("ECX_TRAN_STAGE_DATA") |
		    lvl.gettableName().equals("ECX_OBJECT_ATTRIBUTES"))  {
		    
		    if ((a1.getName().equals("DATA_TYPE")) && (a1.getValue() != null)) {
			if (a1.getValue().equalsIgnoreCase("VARCHAR2")) {
			    a1.setValue("1");
			}
			else if (a1.getValue().equalsIgnoreCase("NUMBER")){
			    a1.setValue("2");
			}
			else if (a1.getValue().equalsIgnoreCase("DATE")){
			    a1.setValue("12");
			}
			else if (a1.getValue().equalsIgnoreCase("CHAR")){
			    a1.setValue("96");
			}
			else {
			    a1.setValue("1");
			    System.out.println("Warning :Unsupported Data Type.Setting to Varchar2");
			}
		    }
		}
		
		// All three branches call setString, so every value, null included, is bound as a string
		// whatever its type code.
		if (a1.getType() == 1) {
		    sql.setString(i, a1.getValue());
		}
		else if (a1.getType() == 2) {
		    sql.setString(i, a1.getValue());	    
		}
		else {
		    sql.setString(i, a1.getValue());
		}
		
		i++;
	    }
	    // i is now one past the last attribute, which is the MAP_ID placeholder. For example, with
	    // 3 attributes the map id goes at position 4.
	    sql.setInt(i, mapid);
	    
	}catch (SQLException  e) {
	    System.out.println("\n--- SQLException caught ---\n");
	    while (e != null) {
		printErrorStmt();
		System.out.println ("SQL Stmt:  " + i_stmt);
		System.out.println ("Message:   " + e.getMessage ());
		System.out.println ("SQLState:  " + e.getSQLState ());
		System.out.println ("ErrorCode: " + e.getErrorCode ());
		e = e.getNextException ();
		System.out.println("");
		System.out.println("Could not Bind Values ");
		System.exit(1);
	    }
	}
    }
    
    
    /**
     * Requires buildInsert to have set a cursor on every level in the table.
     */
    public void closeStmt(Hashtable h) {
	try {
	    Enumeration e1 = h.elements();
	    PreparedStatement sql;
	    while (e1.hasMoreElements()) {
		Levels l1 =(Levels)e1.nextElement();
		sql = l1.getCursor();
		sql.close();
	    }
	}catch (SQLException  e) {
	    System.out.println("\n--- SQLException caught ---\n");
	    while (e != null) {
		printErrorStmt();
		System.out.println ("SQL Stmt:  " + i_stmt);
		System.out.println ("Message:   " + e.getMessage ());
		System.out.println ("SQLState:  " + e.getSQLState ());
		System.out.println ("ErrorCode: " + e.getErrorCode ());
		e = e.getNextException ();
		System.out.println("");
		System.out.println("Could not Close SQL Statements.");
		System.exit(1);
	    }
	}
    }
    
    
    /**
     * Returns -1 when the code has no row; a failed query exits like the other methods. If several
     * rows match, the last one read wins.
     */
    public int getCategoryId(Connection conn,String catCode) {
	int index = -1;
	try {
	    String sql = "select xref_category_id from ecx_xref_hdr where xref_category_code = ? ";
	    // A new statement is prepared on each call, and bindValues calls this once for every
	    // category code it meets.
	    PreparedStatement st = conn.prepareStatement(sql);
	    st.setString(1,catCode);
	    ResultSet rs = st.executeQuery();
	    while (rs.next()) {
		index = rs.getInt(1);
	    }	
	    rs.close();
	    st.close();
	    return index;
	}catch (SQLException  e) {
	    System.out.println("\n--- SQLException caught ---\n");
	    while (e != null) {
		printErrorStmt();
		System.out.println ("SQL Stmt:  " + i_stmt);
		System.out.println ("Message:   " + e.getMessage ());
		System.out.println ("SQLState:  " + e.getSQLState ());
		System.out.println ("ErrorCode: " + e.getErrorCode ());
		e = e.getNextException ();
		System.out.println("");
		System.out.println("Could not get the Category Code ");
		System.exit(1);
	    }
	}
	return -1;
    }
    
    
    /**
     * Called first in every error handler, so the failing data is printed before the message.
     */
    public void printErrorStmt() {
	System.out.println("Error Encountered with the Following Data");
	// no row data is known before the first insert is built
	if (i_sqlData == null) {
	    return;
	}
	Attributes a1;
	Enumeration e = i_sqlData.elements();
	while (e.hasMoreElements()) {
	    a1 = (Attributes)e.nextElement();
	    System.out.println(" ColName "+a1.getName() + " Value "+a1.getValue() );
	}
    }
}
