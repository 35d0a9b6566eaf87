package oracle.apps.ecx.oxta;

/*
** Thrown when a parameter is missing or has an invalid vlaue
*/
public class InvalidParamException extends Exception
{
  public static final String RCS_ID = "$Header: InvalidParamException.java 115.0 2001/05/06 07:35:42 asmith noship $";

  /*
  ** Creates a new invalid parameter exception with an error message
  */
  public InvalidParamException( String paramName, String message )
  {
    // pass info on up - default message will suffice
    super( "Parameter " + paramName + " not found or has invalid value."
      + ( ( message == null )? "" : " Error: " + message ) );
  }

  /*
  ** Creates a new invalid parameter exception
  */
  public InvalidParamException( String paramName )
  {
    // pass info on up - default message will suffice
    super( "Parameter " + paramName + " not found or has invalid value." );
  }
}
