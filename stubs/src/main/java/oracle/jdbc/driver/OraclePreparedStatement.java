/* Stand-in for the vendor driver's prepared statement type (see README, stubs/). */
package oracle.jdbc.driver;

import java.sql.PreparedStatement;

public interface OraclePreparedStatement extends PreparedStatement
{
}
