package oracle.apps.ecx.oxta;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Types;

import oracle.apps.fnd.security.AolSecurity;
import oracle.jdbc.driver.OracleDriver;

/*
** Maintains a pool of Connections so we don't have to create a new one each time.
*/
public class ConnectionPoolImplExchange implements ConnectionPool
{
  public static final String RCS_ID = "$Header: ConnectionPoolImplExchange.java 115.2 2001/07/25 19:21:30 jdoe noship $";

  protected boolean[]     m_connAvail;
  protected Connection[]  m_connections;
  protected int       m_numConnAvail;

  // variables for Bootstrap Access information; setBootStrapValues sets them from the
  // system properties and the decrypted password
  protected  String mDbPwd      = null;                   // DB Password
  protected  String mDbUser     = "APPS";             // DB User
  protected  String mGuestUser  = null;            // Guest User Name
  protected  String mGuestPwd   = null;            // Guest Password
  protected  String mApplSysUser  = null;
  protected  String mApplSysPwd   = null;

  /*
  ** Initializes the connection pool to the database, opening
  ** the specified number of connections.
  */
  public void init( int count )
      throws DBConnectionUnavailableException
  {
    // initialize the availability array
    m_connAvail = new boolean[count];
    // initialize the connection array
    m_connections = new Connection[count];

    // set available to true
    for( int i=0; i<count; i++ ) m_connAvail[i] = true;

    // record that # connections are open
    m_numConnAvail = count;

    setBootStrapValues();

    // open the connections now
    for( int i=0; i<count; i++ )
      m_connections[i] = this.getStandaloneConnection();
  }

  /*
  ** Gets the next available connection
  */
  public synchronized Connection getConnection()
      throws DBConnectionUnavailableException
  {
    // check for an open connection.  Wait while #open is 0
    while( m_numConnAvail <= 0 )
    {
      try
      {
        wait();
      }
      catch(InterruptedException ie)
      {
        // keep the interrupt for the caller, which gets no connection
        Thread.currentThread().interrupt();
        throw new DBConnectionUnavailableException( "connection pool", ie.toString() );
      }
    }

    // loop thru and find an open connection
    for( int i=0; i<m_connAvail.length; i++ )
    {
      // if this connection is available, return it
      if( m_connAvail[i] )
      {
        // ensure the connection is still active.
        if( !isConnectionAlive( m_connections[i] ) )
        {
          m_connections[i] = this.getStandaloneConnection();
        }
        // track # available connections
        m_numConnAvail--;
        // mark this connection as unavailable
        m_connAvail[i] = false;

        // return the connection
        return( m_connections[i] );
      }
    }

    SystemProperties.logErrorMessage( "POMConnectionPool.getConnection(): should not get here" );
    return( null );
  }

  /*
  ** Releases a connection.
  */
  public synchronized void releaseConnection( Connection conn )
  {
    // loop thru and find the matching connection
    for( int i=0; i<m_connAvail.length; i++ )
    {
      // if this is the matching connection, then release it
      if( m_connections[i] == conn )
      {
        m_connAvail[i] = true;
      }
    }

    // track # available connections
    m_numConnAvail++;

    // wake up a caller waiting for a free connection
    if( m_numConnAvail > 0 ) notify();

  }

  /*
  ** Gets the total # of connections managed by this pool
  */
  public int getTotalConnCount()
  {
    return( m_connections.length );
  }

  /*
  ** Gets the # of connections available for use in the pool currently
  */
  public int getAvailableConnCount()
  {
    return( m_numConnAvail );
  }

  /*
  ** Gets a connection to the database from the passed in
  ** string.
  */
  public Connection getStandaloneConnection()
      throws DBConnectionUnavailableException
  {
   Connection conn = null;

    // attempt to get a connection to the database
    try
    {
        if(SystemProperties.OXTAConnectionContext.equalsIgnoreCase("Exchange"))
        {
            System.err.println("Inside Exchange ");
            conn = DriverManager.getConnection( SystemProperties.dbconnect,
           mDbUser,
           mDbPwd
           );

        }
        // set auto-commit to false
        conn.setAutoCommit( false );
    }
    catch(SQLException sqle)
    {
            System.err.println("Error  "+sqle.getMessage());
      throw new DBConnectionUnavailableException( SystemProperties.DB_CONN_STR, sqle.getMessage() );
    }
    System.err.println("Before returning  connection ");
    return( conn );
  }

   /*
  *Gets the Guest Password
  *By using the Guest username get the guest db Password
  */
  public void setBootStrapValues()
  {
    String sqlStr = null;
    Connection cn = null;
    CallableStatement stmt  = null;
    AolSecurity aolSecurity;
    String[] userpass = new String[2];
    userpass[0] = "";
    userpass[1] = "";

    mGuestUser      = SystemProperties.guestUser;
    mGuestPwd   = SystemProperties.guestPassword;
    mApplSysUser  = SystemProperties.applSysUser;
    mApplSysPwd   = SystemProperties.applSysPassword;

	    if(mGuestUser != null && mGuestPwd != null)
	    {
        aolSecurity = new AolSecurity();

        sqlStr = "BEGIN fnd_security_pkg.fnd_encrypted_password(?,?,?,?); END;";

        try
        {
          DriverManager.registerDriver(new OracleDriver());
    	    cn = DriverManager.getConnection( SystemProperties.dbconnect, mApplSysUser, mApplSysPwd );
          stmt = cn.prepareCall(sqlStr);
          stmt.setString(1,mGuestUser);
          stmt.setNull(2,Types.VARCHAR);
          stmt.setString(3,userpass[0]);
          stmt.setString(4,userpass[1]);
          stmt.registerOutParameter(3, Types.VARCHAR);
          stmt.registerOutParameter(4, Types.VARCHAR);

          stmt.execute();

          userpass[0] = stmt.getString(3);
          userpass[1] = stmt.getString(4);
        }
        catch(Exception e)
        {
          System.err.println("Error in getting encrypted password :"+e);
        }
        finally

        {
            try
            {
            stmt.close();
            }
            catch (Exception e)
            {
            }
            try
            {
            cn.close();
            }
            catch (Exception e)
            {
            }
        }
        mDbPwd = aolSecurity.decrypt(mGuestUser+"/"+mGuestPwd  , userpass[1]);
	    }

  }

  /*
  ** Returns TRUE if a connection is active.  Will execute a
  ** simple query to determine if a connection is alive.
  */
  public boolean isConnectionAlive( Connection conn )
  {
    PreparedStatement stmt = null;
    boolean bret = true;

    try
    {
      // try to execute a simple stmt to check if the connection is still active
      stmt = conn.prepareStatement( "select 1 from dual" );
      stmt.execute();
    }
    catch(SQLException sqle)
    {
      bret = false;
    }
    finally
    {
      try
      {
        if( stmt != null ) stmt.close();
      }
      catch(SQLException sqlex) {} // no-op and do nothing with this exception
    }

    return( bret );
  }
}
