package oracle.apps.ecx.oxta;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Types;

/*
** Retrieves authenication credentials from Applications tables
*/
public class AuthCredentialServerImplEct implements AuthCredentialServer
{
  public static final String RCS_ID = "$Header: AuthCredentialServerImplEct.java 115.2 2001/08/08 19:29:23 jdoe noship $";

  /*
  ** Retrieves the authentication credential for a party site, given the
  ** passed in parameters
  */
  public AuthenticationCredential getPartyCredential( String partyId, String transType, String transSubType,
      Connection conn )
      throws SQLException
  {
    AuthenticationCredential cred = null;
    CallableStatement stmt = null;

    // log thye attempt to authenticate
    SystemProperties.logMessage("AuthCredentialServerImplEct: Getting credentials for Party_ID: " + partyId + ", TXN Type: " + transType + ", TXN SubType: " + transSubType );

    try
    {
      stmt = conn.prepareCall( "{call ect_tp_utils_pkg.get_tp_details ( " +
        "          p_transaction_type => ?," +
        "          p_party_id => ?," +
        "          p_user_name => ?," +
        "          p_user_password => ?," +
        "          p_protocol_method => ?," +
        "          p_protocol_address => ?," +
        "          p_ret_code => ?," +
        "          p_ret_msg => ?)}"
        );

      // bind transaction type
           // bind partySiteId
        stmt.setString( 1, transType );
        stmt.setString( 2, partyId );

        // bind return parameters
        stmt.registerOutParameter(3, Types.VARCHAR);//User Name
        stmt.registerOutParameter(4, Types.VARCHAR);//Password
        stmt.registerOutParameter(5, Types.VARCHAR);//Protocol Method
        stmt.registerOutParameter(6, Types.VARCHAR);//Protocol Address
        stmt.registerOutParameter(7, Types.VARCHAR);//Return Code
        stmt.registerOutParameter(8, Types.VARCHAR);//Return Message

        // execute the call
        stmt.execute();

        // extract the return values
        if( "0".equals( stmt.getString(7) ) )
        {
           // create a new AuthenticationCredential to put the data in
           cred = new AuthenticationCredential();

          cred.setUsername( stmt.getString(3) );
          cred.setPassword( stmt.getString(4) );

          String protoMethod = stmt.getString(5);

          if(protoMethod.equalsIgnoreCase("SMTP")) cred.setProtocolType(AuthenticationCredential.TYPE_SMTP);
          else if(protoMethod.equalsIgnoreCase("HTTP")) cred.setProtocolType(AuthenticationCredential.TYPE_HTTP);
          else if(protoMethod.equalsIgnoreCase("HTTPS")) cred.setProtocolType(AuthenticationCredential.TYPE_HTTPS);
          else if(protoMethod.equalsIgnoreCase("HTTP-OXTA")) cred.setProtocolType(AuthenticationCredential.TYPE_OXTA_HTTP);
          else if(protoMethod.equalsIgnoreCase("HTTPS-OXTA")) cred.setProtocolType(AuthenticationCredential.TYPE_OXTA_HTTPS);
          else cred.setProtocolType(AuthenticationCredential.TYPE_UNKNOWN);
          cred.setProtocolAddress(stmt.getString(6) );

        }
      } finally
    {
       // close the statement if it was opened
            if( stmt != null ) stmt.close();
     }

     return cred;
  }
}
