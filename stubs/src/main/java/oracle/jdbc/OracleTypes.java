/* Stand-in for the vendor driver's type codes (see README, stubs/): the JDBC codes of the JDK. */
package oracle.jdbc;

import java.sql.Types;

public class OracleTypes
{
  public static final int CLOB = Types.CLOB;
  public static final int RAW = Types.VARBINARY;
}
