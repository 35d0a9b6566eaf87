package oracle.apps.ecx.oxta;

import java.io.IOException;
import java.sql.Connection;
import java.sql.SQLException;

import javax.mail.internet.AddressException;
import javax.mail.internet.InternetAddress;
import javax.servlet.http.HttpServletRequest;

import oracle.sql.CLOB;

/*
** Handles an EME request by queuing a test message for the
** supplied reply e-mail address.
*/
public class EMERequestHandler extends RequestHandler
{
  public static final String RCS_ID = "$Header: EMERequestHandler.java 115.4 2001/07/12 20:59:55 jdoe noship $";

  /*
  ** Instantiates a new EME Request handler
  */
  public EMERequestHandler( HttpServletRequest req, OXTAHttpResponse response,
      Connection conn )
  {
    super( req, response, conn );
  }

  /*
  ** Process an EME request & builds the reponse
  */
  public void handleRequest() throws SQLException, IOException
  {
    // REQ parameters: reply e-mail (column 9) and client user name (column 10)
    String strResponseEmail = m_request.getParameter( OXTAQueueMessage.getColumnName(9) );

    String strUserName = m_request.getParameter( OXTAQueueMessage.getColumnName(10) );

    if( ( strResponseEmail != null ) && ( !strResponseEmail.equals("") ) )
    {
        if(SystemProperties.SMTP_HOST == null)
        {
            m_httpResponse.setOXTACode(15);
            return ;
        }
        try
        {
          InternetAddress.parse(strResponseEmail, false);
        }
        catch(AddressException ae)
        {
            m_httpResponse.setOXTACode(14);
            return;
        }
        if(strResponseEmail.indexOf("@")<=0)
        {
            m_httpResponse.setOXTACode(14);
            return;
        }

      // retrieve the outbound queue
      OXTAQueue oxtaOutQueue = SystemProperties.getOXTAOutQueue();
      OXTAQueueMessage aqMsg = new OXTAQueueMessage();

      // set the values onto the OXTA Queue Message
      aqMsg.setValue( 1, "OAG" );
      aqMsg.setValue( 0, "XML" );
      aqMsg.setValue( 9, strResponseEmail );
      aqMsg.setValue( 8, "SMTP" );
      aqMsg.setValue( 2, "EME Test" );
      aqMsg.setValue( 10, strUserName );
      // log the client user name
      SystemProperties.logMessage("EMEusername: " + strUserName );

      // create & save the clob
      CLOB clob = oxtaOutQueue.createTemporaryClob( m_conn );
      try
      {
        // write the data to the clob
        writeDataToClob( "PAYLOAD", clob );

        // put the clob into the queue message
        aqMsg.setValue( 17, clob );

        // enqueue the message
        oxtaOutQueue.enQueue( aqMsg, m_conn );
      }
      finally
      {
        // free the temp clob resource, also when writing or enqueuing failed
        oxtaOutQueue.freeTemporaryClob( clob, m_conn );
      }
      // set the return code success
      m_httpResponse.setOXTACode(0);
    }
    else
    {
      m_httpResponse.setOXTACode(13);
    }
  }
}
