/*
 * Holds one column of a level's insert: the column name, a type code, and the text gathered for
 * the current row, which Events appends to and clears after each row is written.
 */
package oracle.apps.ecx.loader;

/* $Header: Attributes.java 115.2 2001/11/10 05:29:23 ship $ */

public class Attributes {
	
	public final static String RCS_ID="$Header: Attributes.java 115.2 2001/11/10 05:29:23 jdoe ship $";
	
	String i_colName;
	int	i_dataType;
	String i_value;


    public Attributes() {
    }

    public Attributes(String colName,int dataType) {
		i_colName = colName;
		i_dataType = dataType;
    }


    public int getType() {
		return i_dataType;
    }

    public String getName() {
		return i_colName;
    }

    public String getValue() {
		return i_value;
    }

    public void setValue(String data) {
		i_value = data;
    }

}
