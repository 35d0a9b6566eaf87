/*
 * Stand-in for the database server (see README, stubs/): starts H2's TCP server on
 * localhost at the given port, in a new folder, creates the database "ecx" with the
 * user APPS (password APPS) and runs the given schema scripts in it as that user.
 * Usage: DatabaseServer port script...
 */
package standin;

import java.io.FileReader;
import java.io.Reader;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;

import org.h2.tools.RunScript;
import org.h2.tools.Server;

public class DatabaseServer
{
  public static Server start( int port, String... scripts ) throws Exception
  {
    Server server = Server.createTcpServer( "-tcpPort", String.valueOf( port ), "-ifNotExists",
      "-baseDir", Files.createTempDirectory( "ecxdb" ).toString() ).start();
    try ( Connection conn = DriverManager.getConnection(
      "jdbc:h2:tcp://localhost:" + port + "/ecx;MODE=Oracle", "APPS", "APPS" ) )
    {
      for ( String script : scripts )
        try ( Reader in = new FileReader( script ) )
        {
          RunScript.execute( conn, in );
        }
    }
    return server;
  }

  public static void main( String[] args ) throws Exception
  {
    String[] scripts = new String[args.length - 1];
    System.arraycopy( args, 1, scripts, 0, scripts.length );
    start( Integer.parseInt( args[0] ), scripts );
    System.out.println( "Database stand-in ready at localhost:" + args[0] + ":ecx" );
  }
}
