/*
 * Runs the built war in separate Jetty processes against an H2 database server in Oracle mode, and
 * checks the agent end to end through HTTP requests, mail and table rows. start builds one shared
 * fixture: the schema plus a user row and an error-queue row, a GreenMail SMTP server, an HTTP
 * sink that records bodies, TLS forwarders with a trusted and an untrusted self-signed key, a port
 * that never answers, a CONNECT proxy, the main agent and an ECT agent routed through the proxy.
 * All tests share this fixture, so each uses its own document number or transaction type to find
 * its rows, and outbound tests poll the log table with await.
 */
package oracle.apps.ecx.oxta;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.security.KeyStore;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import javax.mail.internet.MimeMessage;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.h2.tools.Server;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;
import com.sun.net.httpserver.HttpServer;

import standin.DatabaseServer;

/* Starts the war in Jetty as the README does, against the database stand-in, and sends it requests. */
public class OxtaIT
{
  static File dir;
  static Server db;
  static Connection conn;
  static GreenMail mail;
  static HttpServer plain;
  /**
   * Bodies recorded by the plain HTTP sink, appended from its server threads.
   */
  static List<String> plainBodies = new ArrayList<>();
  /**
   * The first line of each request the proxy received.
   */
  static List<String> connects = new ArrayList<>();
  /**
   * Every Jetty process started, including those whose start failed, so that stop can kill them
   * all.
   */
  static List<Process> jettys = new ArrayList<>();
  /**
   * main and ect hold the agents' request URLs; jetty returns a log instead when a start fails.
   */
  static String main, ect, dbConnect;
  /**
   * trustedToMain, trustedToPlain and untrustedToPlain are ports of TLS forwarders, named for
   * their key and their target; silentPort accepts connections and never answers.
   */
  static int dbPort, mainPort, plainPort, trustedToMain, trustedToPlain, untrustedToPlain, silentPort, proxyPort;

  @BeforeClass
  public static void start() throws Exception
  {
    // One temporary directory holds the keystores, the CA file, the monitor file and every Jetty
    // log.
    dir = Files.createTempDirectory( "oxta" ).toFile();
    dbPort = freePort();
    // The two SQL scripts are run into the database at this port, and the agents reach the same
    // port through the dbconnect property.
    db = DatabaseServer.start( dbPort, "../stubs/src/main/sql/standin.sql", "src/main/sql/schema.sql" );
    dbConnect = "-Ddbconnect=jdbc:oracle:thin:@localhost:" + dbPort + ":ecx";
    // The test's own connection uses H2 over TCP in Oracle mode to seed and read the tables the
    // agents use.
    conn = DriverManager.getConnection( "jdbc:h2:tcp://localhost:" + dbPort + "/ecx;MODE=Oracle", "APPS", "APPS" );
    sql( "insert into fnd_user values ('OXTAUSER', 'welcome')" );
    // An error-queue row enqueued an hour ago gives the monitor test an age it can check.
    sql( "insert into ecx_errorqueue (msgid, enq_time) values (secure_rand(16), current_timestamp - interval '1' hour)" );

    mail = new GreenMail( new ServerSetup( freePort(), "localhost", ServerSetup.PROTOCOL_SMTP ) );
    mail.start();

    // Port 0 lets the system choose the port. Each request body is stored, and the reply is 200
    // with no body, which is what the -1 length means.
    plain = HttpServer.create( new InetSocketAddress( "localhost", 0 ), 0 );
    plain.createContext( "/", ex -> {
      plainBodies.add( new String( ex.getRequestBody().readAllBytes(), "UTF-8" ) );
      ex.sendResponseHeaders( 200, -1 );
      ex.close();
    } );
    plain.start();
    plainPort = plain.getAddress().getPort();

    // Two unrelated self-signed keys. Only the trusted one's certificate is exported to ca.pem,
    // which main loads as its CA file, so a delivery through untrustedToPlain must fail to verify.
    File trusted = keystore( "trusted" ), untrusted = keystore( "untrusted" );
    keytool( "-exportcert", "-rfc", "-alias", "trusted", "-keystore", trusted.getPath(), "-storepass", "secret",
      "-file", new File( dir, "ca.pem" ).getPath() );
    // Jetty holds its port before the peers below take free ports
    mainPort = freePort();
    // the linear timeout times a 300,000-character payload's length passes 2^31, so an int product overflows
    main = jetty( mainPort, "-DOASMTPServer=localhost", "-Dmail.smtp.port=" + mail.getSmtp().getPort(),
      "-DOASSLCACertFile=" + new File( dir, "ca.pem" ), "-DOXTAInMaxContent=400000", "-DOXTAOutResendDelay=1",
      "-DOXTAOutMaxAttempts=2", "-DOXTAOutBaseTimeout=2", "-DOXTAOutLinearTimeout=8000",
      "-DOXTAMonitorFile=" + new File( dir, "monitor.html" ) );
    // The forwarders are set up only once main's port is known, because trustedToMain forwards to
    // it.
    trustedToMain = tlsForward( trusted, mainPort );
    trustedToPlain = tlsForward( trusted, plainPort );
    untrustedToPlain = tlsForward( untrusted, plainPort );
    silentPort = silent();
    proxyPort = proxy();
    // Only the ECT agent uses the proxy, so its outbound deliveries go through CONNECT. It is
    // given no SMTP host, and the EME refusal and the NOSMTP case depend on that.
    ect = jetty( freePort(), "-DOXTAMsgTypeECT=TRUE", "-DOXTAOutUseProxy=TRUE", "-DOXTAOutProxyHost=localhost",
      "-DOXTAOutProxyPort=" + proxyPort );
  }

  @AfterClass
  public static void stop() throws Exception
  {
    // Each process is killed and waited for, so that no agent is still using the database when it
    // stops.
    for ( Process p : jettys )
      p.destroyForcibly().waitFor();
    mail.stop();
    plain.stop( 0 );
    conn.close();
    db.stop();
  }

  static int freePort() throws IOException
  {
    // The socket is closed before the port is returned, so another process can take the port in
    // the meantime.
    try ( ServerSocket s = new ServerSocket( 0 ) ) { return s.getLocalPort(); }
  }

  static void keytool( String... args ) throws Exception
  {
    // The running JDK's keytool is used, and its exit code must be 0.
    List<String> cmd = new ArrayList<>( List.of( System.getProperty( "java.home" ) + "/bin/keytool" ) );
    cmd.addAll( List.of( args ) );
    assertEquals( 0, new ProcessBuilder( cmd ).redirectErrorStream( true ).start().waitFor() );
  }

  static File keystore( String alias ) throws Exception
  {
    File f = new File( dir, alias + ".p12" );
    // A self-signed RSA key with CN and SAN localhost, valid for two days, stored as PKCS12 under
    // the store password that tlsForward opens it with.
    keytool( "-genkeypair", "-alias", alias, "-keyalg", "RSA", "-dname", "CN=localhost", "-ext", "san=dns:localhost",
      "-validity", "2", "-storetype", "PKCS12", "-keystore", f.getPath(), "-storepass", "secret" );
    return f;
  }

  static void daemon( Runnable r )
  {
    // Daemon threads let the test JVM exit while accept loops are still blocked.
    Thread t = new Thread( r );
    t.setDaemon( true );
    t.start();
  }

  static void pump( Socket from, Socket to )
  {
    daemon( () -> {
      // Copies one direction until end of stream or an error, then closes both sockets, which also
      // ends the pump running the other way.
      try { from.getInputStream().transferTo( to.getOutputStream() ); } catch ( IOException e ) { }
      try { from.close(); to.close(); } catch ( IOException e ) { }
    } );
  }

  static int serve( ServerSocket server, Callable<Socket> each )
  {
    daemon( () -> {
      try
      {
        for ( ;; )
        {
          Socket client = server.accept();
          // Any exception, from accept or from connecting the target, ends the loop for good, and
          // the port stops being served.
          Socket target = each.call();
          if ( target != null )
          {
            pump( client, target );
            pump( target, client );
          }
        }
      }
      catch ( Exception e ) { }
    } );
    return server.getLocalPort();
  }

  /* a TLS server with the keystore's certificate that passes each connection on to port */
  static int tlsForward( File keystore, int port ) throws Exception
  {
    KeyStore ks = KeyStore.getInstance( "PKCS12" );
    ks.load( Files.newInputStream( keystore.toPath() ), "secret".toCharArray() );
    KeyManagerFactory kmf = KeyManagerFactory.getInstance( KeyManagerFactory.getDefaultAlgorithm() );
    kmf.init( ks, "secret".toCharArray() );
    SSLContext ctx = SSLContext.getInstance( "TLS" );
    // Only key managers are given, so the server presents its certificate and asks nothing of
    // clients. TLS ends here, and the plain bytes go on to port.
    ctx.init( kmf.getKeyManagers(), null, null );
    return serve( ctx.getServerSocketFactory().createServerSocket( 0 ), () -> new Socket( "localhost", port ) );
  }

  /* accepts and never answers */
  static int silent() throws IOException
  {
    // Accepted sockets are kept in the list so that they stay open and their clients wait for a
    // reply that never comes.
    List<Socket> held = new ArrayList<>();
    ServerSocket server = new ServerSocket( 0 );
    daemon( () -> {
      try { for ( ;; ) held.add( server.accept() ); } catch ( IOException e ) { }
    } );
    return server.getLocalPort();
  }

  /* a CONNECT proxy */
  static int proxy() throws IOException
  {
    ServerSocket server = new ServerSocket( 0 );
    List<Socket> clients = new ArrayList<>();
    daemon( () -> {
      try
      {
        for ( ;; )
        {
          Socket client = server.accept();
          InputStream in = client.getInputStream();
          StringBuilder req = new StringBuilder();
          // Reads one byte at a time up to the blank line that ends the header, so no tunnel bytes
          // are consumed. The second word gives host and port: 'CONNECT localhost:8080 HTTP/1.0'
          // gives localhost and 8080.
          while ( !req.toString().endsWith( "\r\n\r\n" ) )
            req.append( (char) in.read() );
          String[] target = req.toString().split( " " )[1].split( ":" );
          connects.add( req.toString().split( "\n" )[0] );
          Socket to = new Socket( target[0], Integer.parseInt( target[1] ) );
          // The 200 reply is written before piping starts, so the client begins its traffic only
          // once the tunnel is up.
          client.getOutputStream().write( "HTTP/1.0 200 Connection established\r\n\r\n".getBytes() );
          pump( client, to );
          pump( to, client );
        }
      }
      catch ( IOException e ) { }
    } );
    return server.getLocalPort();
  }

  /* starts the war as the README does; gives the request URL, or the log when the start failed */
  static String jetty( int port, String... props ) throws Exception
  {
    File log = new File( dir, "jetty" + port + ".log" );
    // Every agent gets the database and guest-user properties. The extra props are placed before
    // -jar so that they become system properties of the JVM.
    List<String> cmd = new ArrayList<>( List.of( "java", dbConnect, "-Dguestuser=GUEST", "-Dguestpwd=ORACLE" ) );
    cmd.addAll( List.of( props ) );
    cmd.addAll( List.of( "-jar", "target/jetty-runner.jar", "--port", String.valueOf( port ), "target/oxta.war" ) );
    jettys.add( new ProcessBuilder( cmd ).redirectErrorStream( true ).redirectOutput( log ).start() );
    // Both waits are needed: the log line shows that init has finished or failed, and the connect
    // shows that Jetty is listening.
    await( () -> Files.readString( log.toPath() ).matches( "(?s).*(Client main started|Start failed).*" ) );
    await( () -> {
      try ( Socket s = new Socket( "localhost", port ) ) { return true; } catch ( IOException e ) { return false; }
    } );
    // A failed start returns the whole log, so a test can search it, and any request sent to it as
    // a URL fails at once.
    return Files.readString( log.toPath() ).contains( "Start failed" ) ? Files.readString( log.toPath() )
      : "http://localhost:" + port + "/oxta";
  }

  static void await( Callable<Boolean> condition ) throws Exception
  {
    // Up to 300 checks 200 ms apart, 60 s in all. The condition is checked once more so that the
    // assertion reports its final value.
    for ( int i = 0; i < 300 && !condition.call(); i++ )
      Thread.sleep( 200 );
    assertTrue( "waited 60 s", condition.call() );
  }

  static void sql( String sql, Object... params ) throws Exception
  {
    try ( PreparedStatement st = conn.prepareStatement( sql ) )
    {
      for ( int i = 0; i < params.length; i++ )
        st.setObject( i + 1, params[i] );
      st.execute();
    }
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
        // Columns are joined with '|', so a row of 0 and SUCCESS reads '0|SUCCESS'. A SQL null is
        // concatenated as the text null.
        for ( int c = 1; c <= rs.getMetaData().getColumnCount(); c++ )
          row += ( c > 1 ? "|" : "" ) + rs.getString( c );
        rows.add( row );
      }
    }
    return rows;
  }

  /* posts the parameters (name, value, ...) as a form; gives the OXTA code */
  static String request( String url, boolean chunked, String... params ) throws Exception
  {
    String body = "";
    // Arguments are taken in name, value pairs, and only the values are URL-encoded. An odd count
    // throws when params[i + 1] is read.
    for ( int i = 0; i < params.length; i += 2 )
      body += ( i > 0 ? "&" : "" ) + params[i] + "=" + URLEncoder.encode( params[i + 1], "UTF-8" );
    HttpURLConnection c = (HttpURLConnection) new URL( url ).openConnection();
    c.setDoOutput( true );
    c.setRequestProperty( "Content-Type", "application/x-www-form-urlencoded" );
    if ( chunked )
      c.setChunkedStreamingMode( 16 );
    try ( OutputStream out = c.getOutputStream() ) { out.write( body.getBytes( "UTF-8" ) ); }
    // The agent answers 200 to every request, so the outcome is read from the OXTA-Code header
    // alone.
    assertEquals( 200, c.getResponseCode() );
    return c.getHeaderField( "OXTA-Code" );
  }

  static String request( String... params ) throws Exception
  {
    return request( main, false, params );
  }

  static String[] send( String docNumber, String password, String payload )
  {
    // Index 9 holds the document number, which sendRefusesMissingValuesLengthsAndPasswords blanks
    // to leave out a required value.
    return new String[] { "REQUEST_TYPE", "SEND", "MESSAGE_TYPE", "XML", "MESSAGE_STANDARD", "OAG",
      "TRANSACTION_TYPE", "PO", "DOCUMENT_NUMBER", docNumber, "PARTY_SITE_ID", "10", "USERNAME", "OXTAUSER",
      "PASSWORD", password, "PAYLOAD", payload };
  }

  /* puts a message on an outbound queue table, as the README shows */
  static void outbound( String table, String transaction, String protocol, String address ) throws Exception
  {
    outbound( table, transaction, protocol, address, "<po>" + transaction + "</po>" );
  }

  static void outbound( String table, String transaction, String protocol, String address, String payload )
      throws Exception
  {
    // Each row gets a msgid from secure_rand and enq and deq times of now. The transaction type is
    // also used as the document number, so codes can find the row's log entries by its transaction
    // type.
    sql( "insert into " + table + " (msgid, enq_time, deq_time, message_type, message_standard, transaction_type, "
      + "document_number, party_site_id, protocol_type, protocol_address, username, password, payload) values "
      + "(secure_rand(16), current_timestamp, current_timestamp, 'XML', 'OAG', ?, ?, '10', ?, ?, 'OXTAUSER', "
      + "'welcome', ?)", transaction, transaction, protocol, address, payload );
  }

  static List<String> codes( String transaction ) throws Exception
  {
    // Only log rows with status 1 are read, in begin order, so a retried delivery reads as its
    // attempts in turn. For example, 25, 25, 19 is two failed tries followed by 19, the code a
    // later test pairs with 'Max Transport Attempts Exceeded'.
    return rows( "select cast(result_code as int) from ecx_oxta_logmsg where transaction_type = ? and status = 1 "
      + "order by begin_date, result_code", transaction );
  }

  @Test
  public void startLoadsThePropertiesOpensThePoolAndStartsTheClient() throws Exception
  {
    String log = Files.readString( new File( dir, "jetty" + mainPort + ".log" ).toPath() );
    assertTrue( log, log.contains( "OXTAServlet: Properties loaded." ) && log.contains( "INit Connections done" )
      && log.contains( "OXTAServlet: Client main started." ) );
    // 1000 is the success code; every test expects it for requests that are accepted.
    assertEquals( "1000", request( "REQUEST_TYPE", "AUTH", "USERNAME", "OXTAUSER", "PASSWORD", "welcome" ) );
  }

  @Test
  public void aProxyWithoutAHostOrAWrongGuestPasswordStopsTheStart() throws Exception
  {
    // Each of these starts gets its own port and process, and the reason for the failure is read
    // from the log that jetty returns.
    String log = jetty( freePort(), "-DOXTAOutUseProxy=TRUE" );
    assertTrue( log, log.contains( "InvalidParamException: Parameter OXTAOutProxyHost not found" ) );
    log = jetty( freePort(), "-Dguestpwd=WRONG" );
    assertTrue( log, log.contains( "Start failed" ) && log.contains( "Wrong user name or password" ) );
  }

  @Test
  public void requestsWithoutOrWithAnUnknownTypeAreRefused() throws Exception
  {
    // 3000 is the answer when REQUEST_TYPE is absent, 3001 when the type is not one the servlet
    // knows.
    assertEquals( "3000", request( "USERNAME", "OXTAUSER" ) );
    assertEquals( "3001", request( "REQUEST_TYPE", "PING" ) );
  }

  @Test
  public void authChecksTheUsersPassword() throws Exception
  {
    assertEquals( "3003", request( "REQUEST_TYPE", "AUTH", "USERNAME", "OXTAUSER", "PASSWORD", "wrong" ) );
    assertEquals( "3002", request( "REQUEST_TYPE", "AUTH", "USERNAME", "OXTAUSER" ) );
  }

  @Test
  public void sendPutsTheMessageOnTheInboundQueue() throws Exception
  {
    // 150,000 repeats of a two-character string give a payload of about 300,000 characters. That
    // is under the 400000 limit main was started with, and it must come back whole from the CLOB.
    String payload = "<po>" + "S1".repeat( 150000 ) + "</po>";
    assertEquals( "1000", request( send( "S1", "welcome", payload ) ) );
    assertEquals( List.of( "XML|PO|OXTAUSER|" + payload ), rows( "select message_type, transaction_type, username, "
      + "payload from ecx_inqueue where document_number = 'S1'" ) );
  }

  @Test
  public void sendRefusesMissingValuesLengthsAndPasswords() throws Exception
  {
    String[] missing = send( "S2", "welcome", "<po/>" );
    missing[9] = "";
    assertEquals( "3100", request( missing ) );
    assertEquals( "3101", request( main, true, send( "S2", "welcome", "<po/>" ) ) );
    // 400,000 payload characters plus the other form fields go over the 400000 limit, which gives
    // 3102.
    assertEquals( "3102", request( send( "S2", "welcome", "x".repeat( 400000 ) ) ) );
    assertEquals( "3003", request( send( "S2", "wrong", "<po/>" ) ) );
    // None of the four refused requests may leave a row on the inbound queue.
    assertEquals( List.of(), rows( "select * from ecx_inqueue where document_number = 'S2'" ) );
  }

  @Test
  public void ectStartsOnTheEctQueues() throws Exception
  {
    assertEquals( "1000", request( ect, false, send( "E1", "welcome", "<po>E1</po>" ) ) );
    assertEquals( List.of( "<po>E1</po>" ), rows( "select payload from ect_inqueue where document_number = 'E1'" ) );
  }

  @Test
  public void auth2AsksThePartyForItsCredential() throws Exception
  {
    // Party 20 points back to main with the right password, 21 to main with a wrong one, 22 to the
    // plain sink over HTTP and 23 to a mail address; party 29 has no row.
    sql( "insert into ect_tp_details values ('PO', '20', 'OXTAUSER', 'welcome', 'HTTP-OXTA', ?)", main );
    sql( "insert into ect_tp_details values ('PO', '21', 'OXTAUSER', 'stale', 'HTTP-OXTA', ?)", main );
    sql( "insert into ect_tp_details values ('PO', '22', 'x', 'y', 'HTTP', ?)", "http://localhost:" + plainPort + "/in" );
    sql( "insert into ect_tp_details values ('PO', '23', 'x', 'y', 'SMTP', 'party23@localhost')" );
    assertEquals( "1000", request( "REQUEST_TYPE", "AUTH2", "PARTY_SITE_ID", "20", "TRANSACTION_TYPE", "PO" ) );
    // A wrong stored credential and an unknown party both answer 3201.
    assertEquals( "3201", request( "REQUEST_TYPE", "AUTH2", "PARTY_SITE_ID", "21", "TRANSACTION_TYPE", "PO" ) );
    assertEquals( "3201", request( "REQUEST_TYPE", "AUTH2", "PARTY_SITE_ID", "29", "TRANSACTION_TYPE", "PO" ) );
    assertEquals( "3200", request( "REQUEST_TYPE", "AUTH2", "TRANSACTION_TYPE", "PO" ) );
    assertEquals( "1000", request( "REQUEST_TYPE", "AUTH2", "PARTY_SITE_ID", "22", "TRANSACTION_TYPE", "PO" ) );
    assertEquals( "1000", request( "REQUEST_TYPE", "AUTH2", "PARTY_SITE_ID", "23", "TRANSACTION_TYPE", "PO" ) );
    // Only the SMTP party receives a mail.
    assertEquals( 1, mail.getReceivedMessagesForDomain( "party23@localhost" ).length );
  }

  @Test
  public void emeQueuesATestMailThatIsDelivered() throws Exception
  {
    assertEquals( "1000", request( "REQUEST_TYPE", "EME", "PROTOCOL_ADDRESS", "tester@localhost", "USERNAME", "OXTAUSER" ) );
    await( () -> mail.getReceivedMessagesForDomain( "tester@localhost" ).length == 1 );
    MimeMessage received = mail.getReceivedMessagesForDomain( "tester@localhost" )[0];
    assertEquals( "PAYLOAD", received.getContent().toString().trim() );
    // The delivery is checked twice: log code 0, and an external log row whose out_msgid, as hex,
    // matches the log's sender message id and has status 0 and SUCCESS.
    await( () -> codes( "EME Test" ).equals( List.of( "0" ) ) );
    assertEquals( List.of( "0|SUCCESS" ), rows( "select e.status, e.error_message from ecx_external_log e, "
      + "ecx_oxta_logmsg l where rawtohex(e.out_msgid) = lower(l.sender_message_id) and l.transaction_type = 'EME Test'" ) );

    assertEquals( "3301", request( "REQUEST_TYPE", "EME", "PROTOCOL_ADDRESS", "nobody", "USERNAME", "OXTAUSER" ) );
    assertEquals( "3300", request( "REQUEST_TYPE", "EME", "USERNAME", "OXTAUSER" ) );
    // The ECT agent has no SMTP host, so it refuses EME with 3302.
    assertEquals( "3302", request( ect, false, "REQUEST_TYPE", "EME", "PROTOCOL_ADDRESS", "t@localhost" ) );
    // without an SMTP host, an SMTP message is logged as such and retried later
    outbound( "ect_outqueue", "NOSMTP", "SMTP", "t@localhost" );
    await( () -> codes( "NOSMTP" ).equals( List.of( "20" ) ) );
  }

  @Test
  public void oxtaPeersGetTheMessageAsASendRequest() throws Exception
  {
    String large = "<po>" + "O1".repeat( 150000 ) + "</po>";
    // OXTA1 goes back to main over plain HTTP and OXTA2 over TLS through the trusted forwarder, so
    // both arrive as SEND requests on main's inbound queue.
    outbound( "ecx_outqueue", "OXTA1", "HTTP-OXTA", main, large );
    outbound( "ecx_outqueue", "OXTA2", "HTTPS-OXTA", "https://localhost:" + trustedToMain + "/oxta" );
    await( () -> codes( "OXTA1" ).equals( List.of( "0" ) ) && codes( "OXTA2" ).equals( List.of( "0" ) ) );
    assertEquals( List.of( "OXTA1|" + large, "OXTA2|<po>OXTA2</po>" ), rows( "select transaction_type, payload "
      + "from ecx_inqueue where transaction_type like 'OXTA%' order by 1" ) );
  }

  @Test
  public void plainPeersGetAPostOfThePayload() throws Exception
  {
    outbound( "ecx_outqueue", "PLAIN1", "HTTP", "http://localhost:" + plainPort + "/in" );
    outbound( "ecx_outqueue", "PLAIN2", "HTTPS", "https://localhost:" + trustedToPlain + "/in" );
    outbound( "ecx_outqueue", "PLAIN3", "HTTPS", "https://localhost:" + untrustedToPlain + "/in" );
    await( () -> codes( "PLAIN1" ).equals( List.of( "0" ) ) && codes( "PLAIN2" ).equals( List.of( "0" ) ) );
    assertTrue( plainBodies.contains( "<po>PLAIN1</po>" ) && plainBodies.contains( "<po>PLAIN2</po>" ) );
    // The untrusted certificate fails each of the two attempts with 29, and 19 follows once
    // OXTAOutMaxAttempts=2 is reached.
    await( () -> codes( "PLAIN3" ).equals( List.of( "29", "29", "19" ) ) );
  }

  @Test
  public void deliveryIsRetriedUntilTheMaximumAttempts() throws Exception
  {
    // The port is closed again as soon as freePort returns, so nothing listens there and each
    // attempt fails: 25 twice, then 19.
    outbound( "ecx_outqueue", "RETRY", "HTTP", "http://localhost:" + freePort() + "/in" );
    await( () -> codes( "RETRY" ).equals( List.of( "25", "25", "19" ) ) );
    assertEquals( List.of( "2|19:Max Transport Attempts Exceeded" ), rows( "select e.status, e.error_message from "
      + "ecx_external_log e, ecx_oxta_logmsg l where rawtohex(e.out_msgid) = lower(l.sender_message_id) "
      + "and l.transaction_type = 'RETRY' and l.result_code = 19" ) );
  }

  @Test
  public void aPeerThatNeverAnswersIsStoppedAndRetried() throws Exception
  {
    outbound( "ecx_outqueue", "SILENT", "HTTP-OXTA", "http://localhost:" + silentPort + "/oxta" );
    // Each attempt to reach the port that never answers is stopped with 17; after two attempts 19
    // follows.
    await( () -> codes( "SILENT" ).equals( List.of( "17", "17", "19" ) ) );
  }

  @Test
  public void deliveryGoesThroughTheProxyWhenConfigured() throws Exception
  {
    outbound( "ect_outqueue", "PROXIED", "HTTP-OXTA", main );
    await( () -> codes( "PROXIED" ).equals( List.of( "0" ) ) );
    assertEquals( List.of( "<po>PROXIED</po>" ), rows( "select payload from ecx_inqueue where transaction_type = 'PROXIED'" ) );
    // The proxy must have received a CONNECT for main's port, so the ECT agent tunnels even a
    // plain HTTP delivery.
    assertTrue( connects.contains( "CONNECT localhost:" + mainPort + " HTTP/1.0" ) );
  }

  @Test
  public void aPoolCallerWaitsForAReleasedConnectionAndGivesUpWhenInterrupted() throws Exception
  {
    // The static settings are set in this JVM, outside any Jetty process, so that a one-connection
    // pool can be built and driven directly.
    SystemProperties.DB_CONN_STR = "jdbc:h2:tcp://localhost:" + dbPort + "/ecx;MODE=Oracle";
    SystemProperties.DB_USER = "APPS";
    SystemProperties.DB_PASSWD = "APPS";
    ConnectionPool pool = new ConnectionPoolImpl();
    pool.init( 1 );
    Connection held = pool.getConnection();
    List<Object> got = Collections.synchronizedList( new ArrayList<>() );
    Runnable take = () -> {
      try { got.add( pool.getConnection() ); } catch ( Exception e ) { got.add( e ); }
    };
    Thread first = new Thread( take ), second = new Thread( take );
    first.start();
    await( () -> first.getState() == Thread.State.WAITING );
    // A wake-up while the only connection is still held must not make the first waiter return.
    synchronized ( pool ) { pool.notifyAll(); } // a wake-up while no connection is free
    Thread.sleep( 500 );
    assertEquals( List.of(), got );
    pool.releaseConnection( held );
    first.join( 10000 );
    assertEquals( List.of( held ), got );

    second.start();
    await( () -> second.getState() == Thread.State.WAITING );
    // An interrupted waiter must end with DBConnectionUnavailableException rather than a
    // connection.
    second.interrupt();
    second.join( 10000 );
    assertTrue( String.valueOf( got ), got.get( 1 ) instanceof DBConnectionUnavailableException );
  }

  @Test
  public void monitorFileShowsEachQueuesCountAndAge() throws Exception
  {
    String html = Files.readString( new File( dir, "monitor.html" ).toPath() );
    // The error row was enqueued an hour before the agents started, so its age is a little over
    // 3600 seconds and matches 36 followed by two digits.
    assertTrue( html, html.matches( "(?s).*<tr><td>Error</td><td>1</td><td>36\\d\\d</td></tr>.*" ) );
  }
}
