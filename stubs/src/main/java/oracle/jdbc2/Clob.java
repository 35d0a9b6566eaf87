/* Stand-in for the vendor driver's Clob type (see README, stubs/). */
package oracle.jdbc2;

public interface Clob extends java.sql.Clob
{
}
