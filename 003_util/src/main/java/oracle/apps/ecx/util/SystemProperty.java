/*
 * Looks up the platform's file and line separators from the JVM's system properties, echoes each
 * one to standard output, and returns it, turning any lookup exception into an Error.
 */
package oracle.apps.ecx.util;

public class SystemProperty {
	public static final String RCS_ID = "$Header: SystemProperty.java 115.1 2001/11/27 21:59:39 jdoe noship $";


	public static String getFileSeparator() {
		try {
			String str = System.getProperty("file.separator");
			System.out.println("File Separator :" + str);
			return str;
		} catch (Exception exception) {
			throw new Error(
				"Could not get the File Separator for the Operating System");
		}
	}

	public static String getLineSeparator() {
		try {
			String str = System.getProperty("line.separator");
			System.out.println("Line Separator :" + str);
			return str;
		} catch (Exception exception) {
			throw new Error(
				"Could not get the Line Separator for theOperating System ");
		}
	}
}
