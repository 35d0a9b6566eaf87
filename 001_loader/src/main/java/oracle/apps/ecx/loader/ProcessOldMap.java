/*
 * Finds the id for a map code in ecx_mappings, or takes a new id from the ecx_mappings_s sequence
 * when none exists. It then deletes rows carrying that id from a set of tables. getOldMap stores
 * the id in i_map_id, and deleteMapData reads that field, so getOldMap must run first on the same
 * instance. Every SQLException is printed and ends the process with status 1.
 */
package oracle.apps.ecx.loader;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Enumeration;
import java.util.Hashtable;

public class ProcessOldMap{

  public static final String RCS_ID = "$Header: ProcessOldMap.java 115.2 2001/11/10 05:29:01 jdoe ship $";

  /**
   * Starts at 0, and getOldMap reads 0 as meaning that no existing map was found.
   */
  private int            i_map_id;
  private int            i_source_object_id;
  private int						 i_target_object_id;

  private Connection	conn = null;

  public int getMapId(){
  	return i_map_id;
  }

  public int getOldMap(Connection		conn,
											 String				mapCode){

		String			stmt;
  	PreparedStatement	pstmt;
    ResultSet	rs;

  	try {
	  	stmt = "select map_id from ecx_mappings where map_code = ? ";

  	    pstmt = conn.prepareStatement (stmt);
				pstmt.setString(1,mapCode);
        rs = pstmt.executeQuery ();
        // If several rows share the map code, the id read last is the one kept.
        while (rs.next ()) {
        	i_map_id = rs.getInt (1);
        	System.out.println ("Map Code : "+mapCode+" Using Old Map id : " + i_map_id);
        }

        rs.close ();
				pstmt.close();

        	/* No existing map, so take a new id from the sequence */
        	if (i_map_id == 0) {
		        // Runs only when the lookup left i_map_id at 0; selecting from dual returns one
		        // row, so one sequence value is read.
		        try {
		        	stmt = "select ecx_mappings_s.nextval from dual ";
		      	    pstmt = conn.prepareStatement (stmt);
		              rs = pstmt.executeQuery ();
		              while (rs.next ()) {
		              		i_map_id = rs.getInt(1);
		              		System.out.println ("Map Code : "+mapCode+" New Map id : " + i_map_id);
		              }
		              rs.close ();
		              pstmt.close ();
		        } catch (SQLException sqex) {
		          SQLException	ex = sqex;

		          System.out.println("\n--- SQLException caught ---\n");
		          // Exit happens inside the loop, so only the first exception in the chain is
		          // printed, and the status is 1.
		          while (ex != null) {
		            System.out.println ("Message:   " + ex.getMessage ());
		            System.out.println ("SQLState:  " + ex.getSQLState ());
		            System.out.println ("ErrorCode: " + ex.getErrorCode ());
		            ex = ex.getNextException ();
		          	System.out.println ("");
		          	System.out.println ("Could not get the Map ");
		            System.exit(1);
		          }
		        } //end catch
			}

  } catch (SQLException sqex) {
          SQLException	ex = sqex;

          System.out.println("\n--- SQLException caught ---\n");
          // Exit happens on the first pass of the loop, so only the first exception in the chain
          // is printed.
          while (ex != null) {
            System.out.println ("Message:   " + ex.getMessage ());
            System.out.println ("SQLState:  " + ex.getSQLState ());
            System.out.println ("ErrorCode: " + ex.getErrorCode ());
            ex = ex.getNextException ();
          	System.out.println ("");
          	System.out.println ("Could not get the Map ");
            System.exit(1);
          }
          } //end catch

          // The value returned is the same one left in i_map_id for deleteMapData.
          return i_map_id;

  		} //end getOldMap

 	public void deleteMapData(Connection conn,
														Hashtable	table){

		String    	stmt;
  	PreparedStatement  	pstm;

    Enumeration	e;

		System.out.println ("Following No.of rows removed for the Map");
		System.out.println ("========================================");
		// Only the keys are used, as table names; the values are ignored. Hashtable key order is
		// not fixed, so the tables may be cleared in any order.
		for (e = table.keys(); e.hasMoreElements(); ) {

			String	s = (String) e.nextElement ();

      // A table name cannot be bound as a parameter, so it is spliced into the SQL text, while the
      // map id is bound at the next step.
      stmt = "delete from "+s+" where map_id = ? ";
    	try {
	      pstm = conn.prepareStatement (stmt);
	      pstm.setInt (1,i_map_id);
	      // Zero deleted rows is not treated as an error; the count is printed either way.
	      int i = pstm.executeUpdate ();
	      System.out.println (String.valueOf(i) + " row(s) deleted from "+s);
	      pstm.close ();
     	} catch (SQLException sqex) {
        	SQLException	ex = sqex;

         	System.out.println("\n--- SQLException caught ---\n");
          while (ex != null) {
            System.out.println ("Message:   " + ex.getMessage ());
            System.out.println ("SQLState:  " + ex.getSQLState ());
            System.out.println ("ErrorCode: " + ex.getErrorCode ());
            ex = ex.getNextException ();
          	System.out.println ("");
          	System.out.println ("Could not get the Map ");
            System.exit(1);
          }
         } //end catch
   		} //End of for Loop
 	}
}
