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
    // REQ parameters: reply e-mail and client user name
    String strResponseEmail = m_request.getParameter( OXTAQueueMessage.getColumnName(OXTAQueueMessage.COL_PROTOCOL_ADDRESS) );

    String strUserName = m_request.getParameter( OXTAQueueMessage.getColumnName(OXTAQueueMessage.COL_USERNAME) );

    if( ( strResponseEmail != null ) && ( !strResponseEmail.equals("") ) )
    {
        if(SystemProperties.SMTP_HOST == null)
        {
            m_httpResponse.setOXTACode(OXTACode.SC_EME_SMTP_NOTSET);
            return ;
        }
        try
        {
          InternetAddress.parse(strResponseEmail, false);
        }
        catch(AddressException ae)
        {
            m_httpResponse.setOXTACode(OXTACode.SC_EME_INVALID_EMAIL);
            return;
        }
        if(strResponseEmail.indexOf("@")<=0)
        {
            m_httpResponse.setOXTACode(OXTACode.SC_EME_INVALID_EMAIL);
            return;
        }

      // retrieve the outbound queue
      OXTAQueue oxtaOutQueue = SystemProperties.getOXTAOutQueue();
      OXTAQueueMessage aqMsg = new OXTAQueueMessage();

      // set the values onto the OXTA Queue Message
      aqMsg.setValue( OXTAQueueMessage.COL_MESSAGE_STANDRAD, "OAG" );
      aqMsg.setValue( OXTAQueueMessage.COL_MESSAGE_TYPE, "XML" );
      aqMsg.setValue( OXTAQueueMessage.COL_PROTOCOL_ADDRESS, strResponseEmail );
      aqMsg.setValue( OXTAQueueMessage.COL_PROTOCOL_TYPE, "SMTP" );
      aqMsg.setValue( OXTAQueueMessage.COL_TRANSACTION_TYPE, "EME Test" );
      aqMsg.setValue( OXTAQueueMessage.COL_USERNAME, strUserName );
      // log the client user name
      SystemProperties.logMessage("EMEusername: " + strUserName );

      // create & save the clob
      CLOB clob = oxtaOutQueue.createTemporaryClob( m_conn );
      try
      {
        // write the data to the clob
        writeDataToClob( "PAYLOAD", clob );

        // put the clob into the queue message
        aqMsg.setValue( OXTAQueueMessage.COL_PAYLOAD, clob );

        // enqueue the message
        oxtaOutQueue.enQueue( aqMsg, m_conn );
      }
      finally
      {
        // free the temp clob resource, also when writing or enqueuing failed
        oxtaOutQueue.freeTemporaryClob( clob, m_conn );
      }
      // set the return code success
      m_httpResponse.setOXTACode(OXTACode.SC_OK);
    }
    else
    {
      m_httpResponse.setOXTACode(OXTACode.SC_EME_MISSVAL);
    }
  }
}
