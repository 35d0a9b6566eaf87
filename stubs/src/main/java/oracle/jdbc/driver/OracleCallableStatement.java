/* Stand-in for the vendor driver's callable statement type (see README, stubs/). */
package oracle.jdbc.driver;

import java.sql.CallableStatement;

public interface OracleCallableStatement extends CallableStatement
{
}
