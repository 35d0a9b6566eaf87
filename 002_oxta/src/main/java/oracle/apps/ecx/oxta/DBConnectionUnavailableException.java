package oracle.apps.ecx.oxta;

/*
** Thrown when a connection to the database cannot be obtained.
*/
public class DBConnectionUnavailableException extends Exception
{
  public static final String RCS_ID = "$Header: DBConnectionUnavailableException.java 115.0 2001/05/06 07:33:15 asmith noship $";

  /*
  ** Creates a new DB exception
  */
  public DBConnectionUnavailableException( String connectionStr, String sqlError )
  {
    // pass info on up - default message will suffice
    super( "Unable to get connection to database: " + connectionStr + " with SQL Error: " + sqlError );
  }
}
