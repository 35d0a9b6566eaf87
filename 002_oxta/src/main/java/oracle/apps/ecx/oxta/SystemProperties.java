/*
 * Reads the agent's settings from JVM system properties into public static fields. It then builds
 * the shared objects that the rest of the agent reaches through static getters: authentication
 * handler, credential server, monitor, log handler, three message queues and the database
 * connection pool. getProperties must run first, because every getter returns null until it
 * succeeds. A failed load is remembered, so later calls throw at once. The other methods are
 * helpers for transport threads: opening proxy tunnels and SSL sockets, writing transfer log rows
 * with a stderr fallback, reading the database clock and formatting stack traces.
 */
package oracle.apps.ecx.oxta;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.Socket;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;

import javax.net.ssl.SSLSocket;

import oracle.jdbc.driver.OracleDriver;

/**
 * A static class that implements all the global functions of the
 * application. Provides functions for managing singleton objects, accessing
 * system parameters, getting connections to other hosts, etc.
 */



public class SystemProperties
{
	public static final String RCS_ID = "$Header: SystemProperties.java 115.7 2001/07/12 19:48:02 devuser1 noship $";
	// System parameters
	public static String OXTAConnectionContext = null;
	public static String DBFLocation = null;
	public static int DB_MAX_SEND_CONNECTIONS = 5;
        public static int DB_MAX_RECV_CONNECTIONS = 5;
        public static String DB_CONN_STR = null;
        public static String dbconnect = null;
	public static String DB_USER = null;
	public static String guestUser = null;
        public static String DB_PASSWD = null;
	public static String guestPassword = null;
	public static String applSysUser = null;
	public static String applSysPassword = null;
	public static int TIME_MAIN_WAIT = 10000;
	public static int TIME_TRANSPORT_BASE = 10000;// msec
	public static int TIME_TRANSPORT_LINEAR = 500;// msec
	public static int TIME_TRANSPORT_MAX = 180000;// msec
	public static int TIME_RETRANSPORT_DELAY = 5;
	public static String CLASS_AUTHENTICATION_HANDLER = null;
	public static String CLASS_AUTHCREDENTIAL_SERVER = null;
	public static String CLASS_CONNECTIONPOOL_IMPL = null;
	public static String SMTP_HOST = null;
	public static String FILE_MONITOR_HTML = null;
	public static int MAX_TRANSPORT_ATTEMPTS = 5;
	public static boolean IMPLEMENTS_ECT = false;
	public static boolean LOG_DEBUG_MSG = true;
	public static int SIZE_READBUF = 1024;
	public static int SIZE_MAX_CONTENTLEN = -1;
	public static String SSL_CERT_LOCATION = null;
	public static String PROXY_HOST = null;
	/**
	 * Stays -1 unless USE_PROXY is true; only then is OXTAOutProxyPort read, and it becomes
	 * required.
	 */
	public static int PROXY_PORT = -1;
	public static boolean USE_PROXY = false;

	/**
	 * Load state: getProperties does work only from NOT_LOADED, throws on every call after
	 * LOADED_ERROR, and returns at once after LOADED_SUCCESS without reloading.
	 */
	private static final int PROP_NOT_LOADED = 0;
	private static final int PROP_LOADED_SUCCESS = 1;
	private static final int PROP_LOADED_ERROR = 2;
	private static int m_loaded = PROP_NOT_LOADED;

	/**
	 * Default passed to getIntParameter to mark a parameter as required: if the property is
	 * absent, the call throws instead of returning a value.
	 */
	private final static int INT_NOTSET = -9999;

	private static Thread m_client = null;
	private static AuthenticationHandler m_authHandler = null;
	private static AuthCredentialServer m_authCredServer = null;
	private static OXTAMonitor m_monitor = null;
	private static OXTALogHandler m_logHandler = null;
	private static OXTAQueue m_outQueue = null;
	private static OXTAQueue m_inQueue = null;
	private static OXTAQueue m_errQueue = null;
        private static ConnectionPool m_serverConnPool = null;

	public static void getProperties()
		throws InvalidParamException, DBConnectionUnavailableException
	{
		if (m_loaded == PROP_NOT_LOADED)
		{
			// The state is set to error before any work. Any exception thrown below, including
			// unchecked ones such as ClassCastException, therefore leaves the load marked failed,
			// and later calls fail fast instead of reloading half-built state.
			m_loaded = PROP_LOADED_ERROR;
			
			// Loads System Parameters

		        OXTAConnectionContext = getStringParameter("OXTAConnectionContext", "Applications");
			DBFLocation = getStringParameter("JTFDBCFILE", "x");
                        DB_CONN_STR = getStringParameter("OXTAdbconnect", "x");
                        dbconnect = getStringParameter("dbconnect", "x");
			DB_USER = getStringParameter("OXTAdbuser", "x");
                        guestUser = getStringParameter("guestuser","x");
			applSysUser = getStringParameter("applSysUser", "APPLSYSPUB");
                        DB_PASSWD = getStringParameter("OXTAdbpwd", "x");
                        guestPassword = getStringParameter("guestpwd", "x");
			applSysPassword = getStringParameter("applSysPassword", "PUB");

				// The context is compared case-insensitively with "Applications". That value
				// selects the OA-prefixed SMTP and CA certificate properties and fixes the
				// connection pool class, instead of reading it from a property.
				if (OXTAConnectionContext.equalsIgnoreCase("Applications"))
			{
				SMTP_HOST = getStringParameter("OASMTPServer", "");
			}
			else
			{
				SMTP_HOST = getStringParameter("OXTAOutSmtpHost", "");
			}

			// An empty host is stored as null, which the transport handler checks to report
			// SC_SMTP_NOTSET instead of starting an SMTP sender.
			if (SMTP_HOST.equals(""))
			{
				SMTP_HOST = null;
			}
			
			FILE_MONITOR_HTML = getStringParameter("OXTAMonitorFile", "");
			
			SIZE_MAX_CONTENTLEN = getIntParameter("OXTAInMaxContent", -1);
			MAX_TRANSPORT_ATTEMPTS = getIntParameter("OXTAOutMaxAttempts", 5);
		        // Only the text TRUE, in any letter case, sets these flags; values such as "yes"
		        // or "1" leave them false.
		        IMPLEMENTS_ECT = getStringParameter("OXTAMsgTypeECT", "false").equalsIgnoreCase("TRUE");
            		LOG_DEBUG_MSG = getStringParameter("OXTALogDebugMsg", "false").equalsIgnoreCase("TRUE");
			System.err.println("Deug mode "+ ( LOG_DEBUG_MSG ? "true" : "false" ) );

			if (OXTAConnectionContext.equalsIgnoreCase("Applications"))
			{
				SSL_CERT_LOCATION = getStringParameter("OASSLCACertFile", "ca-bundle.cer");
			}
			else
			{
				SSL_CERT_LOCATION = getStringParameter("OXTAOutSSLCACertFile", "ca-bundle.cer");
			}

			USE_PROXY = getStringParameter("OXTAOutUseProxy", "false").equalsIgnoreCase("TRUE");
			if (USE_PROXY)
			{
				// The null default and INT_NOTSET make host and port mandatory once the proxy is
				// enabled, so a missing one throws InvalidParamException naming the property.
				PROXY_HOST = getStringParameter("OXTAOutProxyHost", null);
				PROXY_PORT = getIntParameter("OXTAOutProxyPort", INT_NOTSET);
			}

			DB_MAX_SEND_CONNECTIONS = getIntParameter("OXTAOutThreads", 5);
			DB_MAX_RECV_CONNECTIONS = getIntParameter("OXTAInPoolSize", 5);

			// The base and maximum are configured in seconds and stored in milliseconds: the
			// defaults 10 and 180 become 10000 and 180000. The linear value is stored as given and
			// used by the transport handler as milliseconds per 1024 payload characters. The
			// resend delay is handed unchanged to the queue's enQueue.
			TIME_TRANSPORT_BASE = getIntParameter("OXTAOutBaseTimeout", 10) * 1000;
			TIME_TRANSPORT_LINEAR = getIntParameter("OXTAOutLinearTimeout", 500);
			TIME_TRANSPORT_MAX = getIntParameter("OXTAOutMaxTimeout", 180) * 1000;
			TIME_RETRANSPORT_DELAY = getIntParameter("OXTAOutResendDelay", 300);

			
			
			if (OXTAConnectionContext.equalsIgnoreCase("Applications"))
			{
				CLASS_CONNECTIONPOOL_IMPL = "oracle.apps.ecx.oxta.ConnectionPoolImplApps";
			}
			else
			{
				CLASS_CONNECTIONPOOL_IMPL = getStringParameter("OXTAConnectionPoolImplClass",	"oracle.apps.ecx.oxta.ConnectionPoolImpl");
			}


			CLASS_AUTHENTICATION_HANDLER = getStringParameter("OXTAAuthenticationHandlerClass", "oracle.apps.ecx.oxta.AuthenticationHandlerImpl");
			if( IMPLEMENTS_ECT )
				CLASS_AUTHCREDENTIAL_SERVER = getStringParameter("OXTAAuthCredentialServerClass",	"oracle.apps.ecx.oxta.AuthCredentialServerImplEct");
			else
				CLASS_AUTHCREDENTIAL_SERVER = getStringParameter("OXTAAuthCredentialServerClass",	"oracle.apps.ecx.oxta.AuthCredentialServerImpl");

			// Load classes
			
			String failedParam = "";

			System.err.println("Before loading jdbc drivers");
			try
			{
				// Registers Oracle JDBC driver
				DriverManager.registerDriver(new OracleDriver());

				// Load and initiate instances for some classes implementing
				// singleton objects
				
				failedParam = "OXTAAuthenticationHandlerClass";
				// failedParam is updated before each reflective load so that a missing,
				// inaccessible or non-instantiable class is reported under the property that named
				// it. A class that loads but does not implement the interface throws
				// ClassCastException, which escapes uncaught.
				m_authHandler =
					(AuthenticationHandler) Class
						.forName(CLASS_AUTHENTICATION_HANDLER)
						.newInstance();
				
				failedParam = "OXTAAuthCredentialServerClass";
				m_authCredServer =
					(AuthCredentialServer) Class
						.forName(CLASS_AUTHCREDENTIAL_SERVER)
						.newInstance();
				
				m_monitor = new OXTAMonitor();
				m_logHandler = new OXTALogHandler();
				
				// ECT mode switches both the credential server default and the queue
				// implementation with its queue names.
				if (IMPLEMENTS_ECT)
				{
					m_outQueue = new OXTAQueueImplEct("ECT_OUTBOUND", "ECT_OUTQUEUE");
					m_inQueue = new OXTAQueueImplEct("ECT_INBOUND", "ECT_INQUEUE");
					m_errQueue = new OXTAQueueImplEct("ECT_ERRORMSG", "ECT_ERRORQUEUE");
				}
				else
				{
					m_outQueue = new OXTAQueueImpl("ECX_OUTBOUND", "ECX_OUTQUEUE");
					m_inQueue = new OXTAQueueImpl("ECX_INBOUND", "ECX_INQUEUE");
					m_errQueue = new OXTAQueueImpl("ECX_ERRORMSG", "ECX_ERRORQUEUE");
				}
				 	  
			         // For the pool, failedParam holds the class name itself rather than a
			         // property name.
			         failedParam = CLASS_CONNECTIONPOOL_IMPL;
                                 System.err.println("Before creating Connection Pool instance ");
                                 m_serverConnPool =(ConnectionPool)Class.forName(CLASS_CONNECTIONPOOL_IMPL).newInstance();
        		         System.err.println("Setting INit Connections");
        		         // The pool is initialised with the inbound pool size, OXTAInPoolSize,
        		         // which defaults to 5.
        		         m_serverConnPool.init(DB_MAX_RECV_CONNECTIONS);
                                 System.err.println("INit Connections done");
                                 
			}
			catch (SQLException e)
			{
				m_loaded = PROP_LOADED_ERROR;
				throw new InvalidParamException("Oracle JDBC Driver", e
					.getMessage());
			}
			catch (ClassNotFoundException e)
			{
				throw new InvalidParamException(failedParam, e.getMessage());
			}
			catch (IllegalAccessException e)
			{
				throw new InvalidParamException(failedParam, e.getMessage());
			}
			catch (InstantiationException e)
			{
				throw new InvalidParamException(failedParam, e.getMessage());
			}
			// Reached only when every step above completed without an exception.
			m_loaded = PROP_LOADED_SUCCESS;
		}
		else if (m_loaded == PROP_LOADED_ERROR)
		{
			throw new InvalidParamException("", "Properties loading failure. Please see error log.");
		}
	}

	/**
	 * A null default means the parameter is required. A property set to the empty string is
	 * returned as empty and is not replaced by the default.
	 */
	private static String getStringParameter(
		String name,
		String default1)
		throws InvalidParamException
	{
		String l_prop = System.getProperty(name);
        	if (l_prop == null && default1 == null)
		{
			throw new InvalidParamException(name);
		}
		if (l_prop == null)
        	{
			return default1;
		}
		return l_prop;
	}

	/**
	 * A value that does not parse as an integer, such as "10s", is ignored and the default is
	 * returned.
	 */
	private static int getIntParameter(String name, int default1)
		throws InvalidParamException
	{
		int result = default1;
		String l_prop = System.getProperty(name);
		if (l_prop != null)
		{
			try
			{
				result = Integer.parseInt(l_prop);
			}
			catch (NumberFormatException e)
			{
			}
		}
		else if (default1 == INT_NOTSET)
		{
			throw new InvalidParamException(name);
		}
		return result;
	}

	/**
	 * Starts the main oxta client execution thread
	 */
	public static void startClientMain()
	{
		// A new thread starts only when none exists or the previous one has ended, so repeated
		// calls while it runs do not start a second TransportAgentMain.
		if (m_client == null || !m_client.isAlive())
		{
			m_client = new Thread(new TransportAgentMain());
			m_client.start();
		}
	}

	/**
	 * Gets the singleton authentication handler object
	 */
	public static AuthenticationHandler getAuthenticationHandler()
	{
		// These getters return null until getProperties has completed successfully.
		return m_authHandler;
	}

	/**
	 * Gets the singleton authentication credential server object
	 */
	public static AuthCredentialServer getAuthCredentialServer()
	{
		return m_authCredServer;
	}

	/**
	 * Gets the singleton oxta monitor object
	 */	
	public static OXTAMonitor getOXTAMonitor()
	{
		return m_monitor;
	}

	/**
	 * Gets the singleton oxta log handler object
	 */	
	public static OXTALogHandler getOXTALogHandler()
	{
		return m_logHandler;
	}
	
	/**
	 * Gets the singleton oxta outbound queue object
	 */	
	public static OXTAQueue getOXTAOutQueue()
	{
		return m_outQueue;
	}
	
	/**
	 * Gets the singleton oxta inbound queue object
	 */	
	public static OXTAQueue getOXTAInQueue()
	{
		return m_inQueue;
	}
	
	/**
	 * Gets the singleton oxta error queue object
	 */	
	public static OXTAQueue getOXTAErrorQueue()
	{
		return m_errQueue;
	}

	/**
	 * Gets the singleton connection pool object
	 */	
	public static ConnectionPool getConnectionPool()
	{
		return m_serverConnPool;
	}
	
	/**
	 * Gets a generic proxy connection
	 *
	 * @param targetHost	The host to connect to through proxy
	 * @param targetPort	The port number to connect to through proxy
	 */
	public static Socket getProxyConnection(
		String targetHost,
		int targetPort)
		throws ConnectionFailureException
	{
		logMessage("SystemProperties: Getting proxy connection");

		Socket proxysocket = null;

		try
		{
			// The socket goes to the configured proxy. A failure here is tagged CF_PROXY so that
			// callers can tell proxy problems from target problems.
			proxysocket = new Socket(PROXY_HOST, PROXY_PORT);
		}
		catch (IOException ex)
		{
			throw new ConnectionFailureException(ex.toString(), ConnectionFailureException.CF_PROXY);
		}

		try
		{
			// Set proxy server time out properties
			proxysocket.setSoTimeout(5000); // 5 seconds

			// Create the Input Stream
			InputStream is = proxysocket.getInputStream();

			// Create the Output Stream
			OutputStream os = proxysocket.getOutputStream();

			// Build the String that requests connection with the server
			String buildString =
				"CONNECT "
				+ targetHost
				+ ":"
				+ targetPort
				+ " HTTP/1.0\n"
				+ "User-Agent: Oracle Proxy Enabled Socket\r\n\r\n";

			os.write(buildString.getBytes(), 0, buildString.length());

			//Read back response.  Timeout is by the socket.
			byte[] readBuffer = new byte[2048];
			// The reply is read into a 2048-byte buffer and discarded. A read returning 0 or -1
			// counts as failure, and a proxy silent for 5 seconds makes read throw, which is
			// reported as a ConnectionFailureException. Otherwise the socket is returned for
			// tunnelled traffic.
			if (is.read(readBuffer, 0, 2048) <= 0)
			{
				throw new ConnectionFailureException("Timeout waiting for response from proxy");
			}
		}
		catch (IOException ex)
		{
			throw new ConnectionFailureException(ex.toString());
		}
		
		return proxysocket;
	}

	/**
	 * Gets a generic SSL connection.
	 *
	 * @param httpHost	The name of the host to connect to
	 * @param httpPort	The port number to connect on the host
	 */
	public static SSLSocket getSSLConnection(
		String httpHost,
		int httpPort)
		throws ConnectionFailureException
	{
		// Delegates to SSLConnection with no extra handling.
		return SSLConnection.getSSLConnection(httpHost, httpPort);
	}

	/**
	 * Checks if a (protocol, version) combination is supported. Currently
	 * every combination is reported as supported.
	 */
	public static boolean isProtocolSupported(String protocolType, String protocolVersion)
	{
		return true;
	}

	/**
	 * Needs the log handler created by getProperties. The transport handler inserts a row when an
	 * attempt starts and updates it at the end. If the database write fails, the message is
	 * printed to stderr so the record is not lost; an error while printing is dropped.
	 */
	public static void insertOXTALogMessage(OXTALogMessage val, Connection p_conn)
	{
		try
		{
			logMessage("SystemProperties: inserting OXTALogMessage");
			m_logHandler.insertOXTALogMessageToDB(val, p_conn);
		}
		catch (SQLException e)
		{
			logErrorMessage("SystemProperties: SQLException in insertOXTALogMessage:" + e.toString());
			try
			{
				m_logHandler.printlogOXTAMessage(val, System.err);
			}
			catch (IOException ex)
			{
			}
		}
	}

	/**
	 * Uses the same stderr fallback as the insert when the database update fails.
	 */
	public static void updateOXTALogMessage(OXTALogMessage val, Connection p_conn)
	{
		try
		{
			logMessage("SystemProperties: updating OXTALogMessage");
			m_logHandler.updateOXTALogMessageToDB(val, p_conn);
		}
		catch (SQLException e)
		{
			logErrorMessage("SystemProperties: SQLException in updateOXTALogMessage:" + e.toString());
			try
			{
				m_logHandler.printlogOXTAMessage(val, System.err);
			}
			catch (IOException ex)
			{
			}
		}
	}
	
	public static void logMessage(String message)
	{
		System.err.println("log Message called");
		// Debug text appears only when OXTALogDebugMsg was TRUE, whereas logErrorMessage always
		// prints.
		if( LOG_DEBUG_MSG ) System.err.println(message);
	}

	public static void logErrorMessage(String message)
	{
		System.err.println("(ERROR) " + message);
	}

        /**
         * Reads the time from the database server via Oracle's sysdate, so the begin and completed
         * dates of a log row come from one clock. Returns null when no row comes back. The
         * statement and result set are closed even when the query throws, and SQLException
         * propagates to the caller.
         */
        public static Timestamp getCurrentDBTime(Connection p_conn) throws SQLException
        {
            PreparedStatement l_stmtDate = null;
            ResultSet l_rslt = null;
            Timestamp l_currentDate = null;
            try {
                l_stmtDate = p_conn.prepareStatement( "select sysdate from dual" );
                l_rslt = l_stmtDate.executeQuery();
                if ( l_rslt.next() )
                {
                    l_currentDate = l_rslt.getTimestamp( 1 );
                }
            }
            finally
            {
                if ( l_stmtDate != null )
                    l_stmtDate.close();
                if ( l_rslt != null )
                    l_rslt.close();
            }
            return l_currentDate;
        }
 

	public static String nullToEmpty(String toConvert)
	{
		if( toConvert == null )
			return "";
		return toConvert;
	}
	
	/**
	 * Returns the printed stack trace as one string, so callers can put a full trace in a single
	 * log line.
	 */
	public static String getErrorStack ( Exception ex )
	{
		StringWriter sw = new StringWriter();
		PrintWriter w = new PrintWriter ( sw );
		ex.printStackTrace( w );
		return sw.toString();
	}
}
