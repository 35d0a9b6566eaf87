/*
 * Looks up a party's credential by party id, transaction type and subtype, reading through the
 * caller's connection.
 */
package oracle.apps.ecx.oxta;

import java.sql.Connection;
import java.sql.SQLException;

/*
** Gives the credential a party authenticates with
*/
public interface AuthCredentialServer
{
  public static final String RCS_ID = "$Header$";

  public AuthenticationCredential getPartyCredential( String partyId, String transType, String transSubType,
      Connection conn ) throws SQLException;
}
