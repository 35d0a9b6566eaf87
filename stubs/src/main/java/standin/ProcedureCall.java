/*
 * Part of the vendor JDBC driver's stand-in (see README, stubs/): the callable statement
 * that oracle.jdbc.driver.OracleDriver's connections hand out. It reads both
 * "begin NAME(?,...); end ;" and "{call NAME(p_x => ?, ..., p_t => sysdate)}", maps each
 * mark to its argument and lets standin.Procedures carry out NAME on the H2 connection.
 */
package standin;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import oracle.jdbc.driver.OracleCallableStatement;

public class ProcedureCall implements InvocationHandler
{
  private static final Pattern CALL = Pattern.compile(
    "\\s*(?:begin|\\{\\s*call)\\s+([\\w.$]+)\\s*\\((.*)\\)\\s*(?:;\\s*end\\s*;|\\})\\s*",
    Pattern.CASE_INSENSITIVE | Pattern.DOTALL );

  final Connection m_conn;
  final String m_name;
  /* each argument's value: its literal text, or what was bound to its mark, or an OUT value */
  private final Object[] m_args;
  /* the argument position of each mark, from 1 */
  private final List<Integer> m_marks = new ArrayList<>();

  private ProcedureCall( Connection conn, String name, String[] args )
  {
    m_conn = conn;
    m_name = name;
    m_args = new Object[args.length + 1];
    for ( int i = 0; i < args.length; i++ )
    {
      String arg = args[i].replaceFirst( "(?s)^.*=>", "" ).trim();
      if ( arg.equals( "?" ) )
        m_marks.add( i + 1 );
      else
        m_args[i + 1] = arg;
    }
  }

  public static OracleCallableStatement prepare( Connection conn, String sql ) throws SQLException
  {
    Matcher m = CALL.matcher( sql );
    if ( !m.matches() )
      throw new SQLFeatureNotSupportedException( "Not a procedure call: " + sql );
    String args = m.group( 2 ).trim();
    ProcedureCall call = new ProcedureCall( conn, m.group( 1 ).toUpperCase(),
      args.isEmpty() ? new String[0] : args.split( "," ) );
    return (OracleCallableStatement) Proxy.newProxyInstance( OracleCallableStatement.class.getClassLoader(),
      new Class[] { OracleCallableStatement.class }, call );
  }

  /* the value of argument pos, from 1 */
  public Object in( int pos ) { return m_args[pos]; }

  public String inString( int pos )
  {
    return m_args[pos] == null ? null : m_args[pos].toString();
  }

  public void out( int pos, Object value ) { m_args[pos] = value; }

  public Object invoke( Object proxy, Method method, Object[] a ) throws Throwable
  {
    String name = method.getName();
    if ( method.getDeclaringClass() == Object.class )
      return method.invoke( this, a );
    if ( a != null && a.length > 0 && a[0] instanceof Integer )
    {
      int pos = m_marks.get( (Integer) a[0] - 1 );
      if ( name.startsWith( "set" ) )
        m_args[pos] = name.equals( "setNull" ) ? null : a[1];
      else if ( name.equals( "getInt" ) )
        return m_args[pos] == null ? 0 : ( (Number) m_args[pos] ).intValue();
      else if ( name.equals( "getString" ) )
        return inString( pos );
      else if ( name.startsWith( "get" ) )
        return m_args[pos];
      else if ( !name.equals( "registerOutParameter" ) )
        throw new SQLFeatureNotSupportedException( name );
      return null;
    }
    switch ( name )
    {
      case "execute":
        Procedures.run( this );
        return false;
      case "close":
      case "clearParameters":
        return null;
      default:
        throw new SQLFeatureNotSupportedException( name );
    }
  }
}
