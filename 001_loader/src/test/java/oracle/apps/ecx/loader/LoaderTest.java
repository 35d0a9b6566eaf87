/*
 * Checks the loader's command-line programs end to end. Class setup starts an H2 server on a free
 * port, built from two SQL scripts. Each test then launches a program in its own JVM through run
 * or load and checks its exit status, its printed output and the rows it left behind. Those rows
 * are read back over a separate JDBC connection with rows. All tests share one database, so each
 * uses its own map codes or DTD locations and cannot see another test's rows.
 */
package oracle.apps.ecx.loader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.h2.tools.Server;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import standin.DatabaseServer;

/* Runs the four programs as their users do, against the database stand-in. */
public class LoaderTest
{
  /**
   * Server, connect argument and JDBC connection are set once in startDatabase and shared by every
   * test.
   */
  static Server server;
  static String db;
  static Connection conn;

  @BeforeClass
  public static void startDatabase() throws Exception
  {
    int port;
    // Binding port 0 lets the system choose a free port; the socket is closed again so the server
    // can take that port.
    try ( ServerSocket s = new ServerSocket( 0 ) ) { port = s.getLocalPort(); }
    server = DatabaseServer.start( port, "../stubs/src/main/sql/standin.sql", "src/main/sql/schema.sql" );
    // The programs take their database as host:port:database, while the test itself connects
    // through the H2 URL on the next line.
    db = "localhost:" + port + ":ecx";
    conn = DriverManager.getConnection( "jdbc:h2:tcp://localhost:" + port + "/ecx", "APPS", "APPS" );
    // Cross-reference header 7 named UOM, which the po_map test expects as the xref_category_id of
    // its UOM attribute.
    conn.createStatement().execute( "insert into ecx_xref_hdr values (7, 'UOM')" );
  }

  @AfterClass
  public static void stopDatabase() throws Exception
  {
    conn.close();
    server.stop();
  }

  static String[] run( String program, String... args ) throws Exception
  {
    List<String> cmd = new ArrayList<>( List.of( "java", "-cp", System.getProperty( "java.class.path" ),
      "oracle.apps.ecx.loader." + program ) );
    cmd.addAll( List.of( args ) );
    // Merging stderr into stdout puts warnings and stack traces into the one output string the
    // tests search.
    Process p = new ProcessBuilder( cmd ).redirectErrorStream( true ).start();
    // The output is read to its end before waitFor, so a child that fills the pipe cannot block
    // while the test waits on it.
    String out = new String( p.getInputStream().readAllBytes() );
    // Element 0 is the exit status as text, element 1 the combined output.
    return new String[] { String.valueOf( p.waitFor() ), out };
  }

  static String[] load( String... args ) throws Exception
  {
    String[] all = new String[args.length + 3];
    all[0] = "APPS"; all[1] = "APPS"; all[2] = db;
    System.arraycopy( args, 0, all, 3, args.length );
    // One argument (a map file) selects LoadMap; more arguments (file, root element, location)
    // select LoadDTDToClob, so three arguments become a six-argument LoadDTDToClob call.
    return run( args.length == 1 ? "LoadMap" : "LoadDTDToClob", all );
  }

  static String map( String type, String body ) throws Exception
  {
    File f = File.createTempFile( "map", ".xml" );
    // The xGateway MapType instruction decides how the file loads: MAP creates or replaces a map,
    // while OBJECTS adds to an existing one, as the tests below show.
    Files.writeString( f.toPath(), "<?xml version=\"1.0\"?><?xGateway MapType=\"" + type + "\" ?><MAP>" + body + "</MAP>" );
    return f.getPath();
  }

  static String attr( String name, String type )
  {
    return "<ECX_OBJECT_ATTRIBUTES><ATTRIBUTE_NAME>" + name + "</ATTRIBUTE_NAME><DATA_TYPE>" + type
      + "</DATA_TYPE></ECX_OBJECT_ATTRIBUTES>";
  }

  static List<String> rows( String sql, Object... params ) throws Exception
  {
    List<String> rows = new ArrayList<>();
    try ( PreparedStatement st = conn.prepareStatement( sql ) )
    {
      for ( int i = 0; i < params.length; i++ )
        st.setObject( i + 1, params[i] );
      ResultSet rs = st.executeQuery();
      while ( rs.next() )
      {
        String row = "";
        for ( int c = 1; c <= rs.getMetaData().getColumnCount(); c++ )
          row += ( c > 1 ? "|" : "" ) + rs.getString( c );
        rows.add( row );
      }
    }
    return rows;
  }

  static String mapId( String code ) throws Exception
  {
    // Takes the first row; with no map of that code, get(0) throws IndexOutOfBoundsException.
    return rows( "select map_id from ecx_mappings where map_code = ?", code ).get( 0 );
  }

  @Test
  public void loadMapInsertsEveryLevelWithTypeCodesAndCategoryIds() throws Exception
  {
    String[] r = load( "examples/po_map.xml" );
    // Passing the output as the message shows what the program printed whenever the status is not
    // 0.
    assertEquals( r[1], "0", r[0] );
    assertTrue( r[1].contains( "Warning :Unsupported Data Type.Setting to Varchar2" ) );
    assertTrue( r[1].contains( "3 row(s) Processed for ECX_OBJECT_ATTRIBUTES" ) );
    String id = mapId( "PO_OUT" );
    assertTrue( r[1].contains( "Map Code : PO_OUT New Map id : " + id ) );
    // Only UOM carries a category id, the 7 of the header row inserted at setup; the other
    // attributes have null.
    assertEquals( List.of( "PO_NUMBER|2|null", "SHIP_VIA|96|null", "UOM|1|7" ), rows( "select attribute_name, data_type, "
      + "xref_category_id from ecx_object_attributes where map_id = ? order by 1", id ) );
    assertEquals( List.of( "SENT|12" ), rows( "select variable_name, data_type from ecx_tran_stage_data where map_id = ?", id ) );
    assertEquals( List.of( "NOTE|1" ), rows( "select parameter_name, data_type from ecx_proc_mappings where map_id = ?", id ) );
  }

  @Test
  public void loadingAMapAgainReplacesItsRowsUnderTheSameId() throws Exception
  {
    load( map( "MAP", "<ECX_MAPPINGS><MAP_CODE>AGAIN</MAP_CODE></ECX_MAPPINGS>" + attr( "OLD", "DATE" ) ) );
    String id = mapId( "AGAIN" );
    // Second load under the same code: the id must stay, and OLD must be replaced by NEW, with the
    // lower-case type number stored as 2.
    String[] r = load( map( "MAP", "<ECX_MAPPINGS><MAP_CODE>AGAIN</MAP_CODE></ECX_MAPPINGS>" + attr( "NEW", "number" ) ) );
    assertTrue( r[1].contains( "Using Old Map id : " + id ) );
    assertTrue( r[1].contains( "1 row(s) deleted from ECX_OBJECT_ATTRIBUTES" ) );
    assertEquals( List.of( id ), rows( "select map_id from ecx_mappings where map_code = 'AGAIN'" ) );
    assertEquals( List.of( "NEW|2" ), rows( "select attribute_name, data_type from ecx_object_attributes where map_id = ?", id ) );
  }

  @Test
  public void objectsAttachToTheExistingMapWithoutAMappingsRow() throws Exception
  {
    load( map( "MAP", "<ECX_MAPPINGS><MAP_CODE>OBJ</MAP_CODE></ECX_MAPPINGS>" + attr( "FIRST", "CHAR" ) ) );
    // OBJECTS adds to the map OBJ already has, so FIRST from the first load stays next to SECOND
    // and no second mappings row appears.
    String[] r = load( map( "OBJECTS", "<ECX_MAPPINGS><MAP_CODE>OBJ</MAP_CODE></ECX_MAPPINGS>" + attr( "SECOND", "DATE" ) ) );
    assertEquals( r[1], "0", r[0] );
    assertTrue( r[1].contains( "0 row(s) Processed for ECX_MAPPINGS" ) );
    assertEquals( 1, rows( "select map_id from ecx_mappings where map_code = 'OBJ'" ).size() );
    assertEquals( List.of( "FIRST|96", "SECOND|12" ), rows( "select attribute_name, data_type from ecx_object_attributes "
      + "where map_id = ? order by 1", mapId( "OBJ" ) ) );
  }

  @Test
  public void aMapWithoutMapCodeIsNotLoaded() throws Exception
  {
    String[] r = load( map( "MAP", "<ECX_MAPPINGS><DESCRIPTION>none</DESCRIPTION></ECX_MAPPINGS>" + attr( "X", "DATE" ) ) );
    assertTrue( r[1].contains( "Map Code not specified in the File" ) );
    assertEquals( List.of(), rows( "select * from ecx_mappings where description = 'none'" ) );
  }

  @Test
  public void deleteMapRemovesOnlyThatMapsRows() throws Exception
  {
    load( map( "MAP", "<ECX_MAPPINGS><MAP_CODE>GONE</MAP_CODE></ECX_MAPPINGS>" + attr( "A", "DATE" ) ) );
    load( map( "MAP", "<ECX_MAPPINGS><MAP_CODE>KEPT</MAP_CODE></ECX_MAPPINGS>" + attr( "B", "DATE" ) ) );
    String gone = mapId( "GONE" ), kept = mapId( "KEPT" );
    // DeleteMap takes the map code as its fourth argument, after user, password and connect
    // string.
    String[] r = run( "DeleteMap", "APPS", "APPS", db, "GONE" );
    assertEquals( r[1], "0", r[0] );
    assertEquals( List.of(), rows( "select * from ecx_mappings where map_id = ?", gone ) );
    assertEquals( List.of(), rows( "select * from ecx_object_attributes where map_id = ?", gone ) );
    assertEquals( List.of( "B" ), rows( "select attribute_name from ecx_object_attributes where map_id = ?", kept ) );
  }

  @Test
  public void anIndentedDefinitionFileGivesItsLevelsAndColumns() throws Exception
  {
    // Runs in this JVM on a definition file rather than a map, and checks only the level names and
    // their column names.
    LoadMapFromFile f = new LoadMapFromFile();
    f.LoadMapFromFile( "INDENTED_DEF.xml" );
    assertEquals( Set.of( "ECX_MAPPINGS", "ECX_OBJECT_ATTRIBUTES" ), f.getMap().keySet() );
    assertEquals( Set.of( "ATTRIBUTE_NAME", "DATA_TYPE" ),
      ( (Levels) f.getMap().get( "ECX_OBJECT_ATTRIBUTES" ) ).getAttribArray().keySet() );
  }

  @Test
  public void aDatabaseFailureEndsWithStatus1() throws Exception
  {
    // A wrong password fails at connect; every stage ends with status 1 but prints its own
    // message.
    String[] r = run( "DeleteMap", "APPS", "WRONG", db, "ANY" );
    assertEquals( r[1], "1", r[0] );
    assertTrue( r[1].contains( "Could not Connect to the Database" ) );
    // APPLSYSPUB may connect but has no rights on the loader's tables
    r = run( "DeleteMap", "APPLSYSPUB", "PUB", db, "ANY" );
    assertEquals( r[1], "1", r[0] );
    assertTrue( r[1].contains( "Could not get the Map" ) );
    for ( String program : new String[] { "LoadDTDToClob", "DeleteDTDFromClob" } )
    {
      r = run( program, "APPLSYSPUB", "PUB", db, "examples/po.dtd", "PO", "/dtds" );
      assertEquals( r[1], "1", r[0] );
      assertTrue( r[1].contains( "Not enough rights" ) );
    }
  }

  @Test
  public void loadDTDStoresItsDeclarationsUnlessTheFileOrRootIsMissing() throws Exception
  {
    String[] r = load( "examples/po.dtd", "PO", "/dtds" );
    assertTrue( r[1], r[1].contains( "Code 0" ) );
    assertEquals( List.of( "<!ELEMENT PO (PO_NUMBER,LINE*)>\n<!ATTLIST PO version CDATA \"1.0\">\n"
      + "<!ELEMENT PO_NUMBER (#PCDATA)>\n<!ELEMENT LINE (#PCDATA)>\n" ),
      rows( "select payload from ecx_dtds where root_element = 'PO' and filename = 'po.dtd' and location = '/dtds'" ) );

    // A root element absent from the DTD exits with 1 and leaves the table untouched.
    r = load( "examples/po.dtd", "INVOICE", "/dtds" );
    assertEquals( "1", r[0] );
    assertTrue( r[1].contains( "Root Element not found. Skipping the Loading" ) );
    assertEquals( List.of(), rows( "select * from ecx_dtds where root_element = 'INVOICE'" ) );

    // A missing file also ends with status 1, with the exception's name in the output.
    r = load( "examples/none.dtd", "PO", "/dtds" );
    assertEquals( r[1], "1", r[0] );
    assertTrue( r[1].contains( "FileNotFoundException" ) );
  }

  @Test
  public void deleteDTDRemovesItAndSaysWhenNoneMatched() throws Exception
  {
    // Loaded under /old so it does not touch the /dtds row of the previous test.
    load( "examples/po.dtd", "PO", "/old" );
    String[] r = run( "DeleteDTDFromClob", "APPS", "APPS", db, "examples/po.dtd", "PO", "/old" );
    assertTrue( r[1], r[1].contains( "Code 0" ) );
    assertEquals( List.of(), rows( "select * from ecx_dtds where location = '/old'" ) );

    // The second delete finds nothing and reports Code 1 and not found; its exit status is not
    // checked.
    r = run( "DeleteDTDFromClob", "APPS", "APPS", db, "examples/po.dtd", "PO", "/old" );
    assertTrue( r[1].contains( "Code 1" ) && r[1].contains( "not found" ) );
  }

  @Test
  public void aWrongArgumentCountPrintsTheUsage() throws Exception
  {
    for ( String program : new String[] { "LoadMap", "DeleteMap", "LoadDTDToClob", "DeleteDTDFromClob" } )
    {
      // A single argument is too few for every program.
      String[] r = run( program, "APPS" );
      assertEquals( program, "1", r[0] );
      assertTrue( program, r[1].contains( "Usage" ) );
    }
  }
}
