package oracle.apps.ecx.oxta;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.StringReader;
import java.io.StringWriter;
import java.net.Socket;
import java.net.URL;
import java.sql.Connection;
import java.sql.SQLException;
import java.text.ParseException;
import java.util.Date;
import java.util.Properties;

import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.AddressException;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;
import javax.servlet.http.HttpServletRequest;

/*
** is called to validate a party's ability to authenticate based on
** PARTY_SITE_ID, TRANSACTION_TYPE, and TRANSACTION_SUBTYPE.
*/
public class AUTH2RequestHandler extends RequestHandler
{
  public static final String RCS_ID = "$Header: AUTH2RequestHandler.java 115.5 2001/08/08 19:26:25 jdoe noship $";

  /*
  ** Instantiates a new AUTH2 Request handler
  */
  public AUTH2RequestHandler( HttpServletRequest req, OXTAHttpResponse response,
      Connection conn )
  {
    super( req, response, conn );
  }

  /*
  ** Process an AUTH2 request & builds the reponse
  */
  /*
  ** Process an AUTH2 request by:  Getting required message parameters auth2
  ** Getting Authentication Credentials using the PartyId
  ** Based on Protocol which Transporter class to used to get ReponseMessage
  **/

  public void handleRequest() throws SQLException, IOException
  {
    Socket      connSock        = null;
    AuthenticationCredential cred;
    String      partyId     = m_request.getParameter("PARTY_SITE_ID");
    String      transType   = m_request.getParameter("TRANSACTION_TYPE");
    String      transSubType= m_request.getParameter("TRANSACTION_SUBTYPE");
    boolean     proxyAuth   = false;

    // party site id and transaction type must be supplied
    if( ( partyId == null ) || ( partyId.equals("") ) ||
        ( ( transType == null ) || ( transType.equals("") ) )
        )
    {
      m_httpResponse.setOXTACode(OXTACode.SC_AUTH2_MISSVAL);
      SystemProperties.logMessage("AUTH2RequestHandler: Missing Value.");
      return;
    }

    try
    {
        cred  = SystemProperties.getAuthCredentialServer().getPartyCredential( partyId, transType, transSubType, m_conn );

        // if no credential was found, set error code and exit
        if( ( cred == null ) || ( cred.getProtocolAddress() == null ) )
        {
            m_httpResponse.setOXTACode(OXTACode.SC_AUTH2_FAILIURE);
            SystemProperties.logMessage("AUTH2RequestHandler: No credential found.");
            return;
        }

        // if protocol type isn't one of the following types, set
        // error code and exit
        if( cred.getProtocolType() != AuthenticationCredential.TYPE_HTTP &&
            cred.getProtocolType() != AuthenticationCredential.TYPE_HTTPS &&
            cred.getProtocolType() != AuthenticationCredential.TYPE_OXTA_HTTP &&
            cred.getProtocolType() != AuthenticationCredential.TYPE_OXTA_HTTPS
          )
        {
            // send an e-mail to the party's address
            if ( cred.getProtocolType() == AuthenticationCredential.TYPE_SMTP )
            {
                try

                {
                    Properties props = System.getProperties();

                    // if the SMTP host system property is not set, skip doing the mail delivery
                    if( SystemProperties.SMTP_HOST == null )
                    {
                        m_httpResponse.setOXTACode(OXTACode.SC_AUTH2_FAILIURE);
                        return;
                    }

                    props.put("mail.smtp.host", SystemProperties.SMTP_HOST);

                    // Get a Session object
                    javax.mail.Session session = javax.mail.Session.getDefaultInstance(props, null);


                    // Create the msg
                    Message msg = new MimeMessage(session);

                    // Set the TO field
                    InternetAddress[] ato = InternetAddress.parse( cred.getProtocolAddress(), false );
                    msg.setRecipients( Message.RecipientType.TO, ato );

                    // Set the subject and text
                    msg.setSubject("AUTH2 Message");
                    msg.setHeader("X-Mailer", "msgsend");
                    msg.setSentDate(new Date());
                    msg.setText( "This is an automactically generated message by OXTA for AUTH2 request." );

                    // Send it
                    Transport.send( msg );

                    m_httpResponse.setOXTACode(OXTACode.SC_OK);
                    SystemProperties.logMessage("AUTH2RequestHandler: Mail sent to " + cred.getProtocolAddress() );
                }
                catch(AddressException aee)
                {
                    m_httpResponse.setOXTACode(OXTACode.SC_AUTH2_FAILIURE);

                    SystemProperties.logErrorMessage("AUTH2RequestHandler: Error sending e-mail: " + aee.toString() );
                }
                catch(MessagingException me)
                {
                    m_httpResponse.setOXTACode(OXTACode.SC_AUTH2_FAILIURE);

                    SystemProperties.logErrorMessage("AUTH2RequestHandler: Error sending e-mail: " + me.toString() );
                }
            }
            else
            {
                m_httpResponse.setOXTACode(OXTACode.SC_AUTH2_FAILIURE);
                return;
            }
            return;
        }

        // create the HTTP connection
        URL url = null;
        if( cred.getProtocolType() == AuthenticationCredential.TYPE_HTTP )
        {
            url = HTTPTransportSender.getURLObj( cred.getProtocolAddress() );
            connSock = HTTPTransportSender.getConnection( url.getHost(), url.getPort() );
        }
        else if( cred.getProtocolType() == AuthenticationCredential.TYPE_HTTPS )
        {
            url = HTTPSTransportSender.getURLObj( cred.getProtocolAddress() );
            connSock = HTTPSTransportSender.getConnection( url.getHost(), url.getPort() );
        }
        else if( cred.getProtocolType() == AuthenticationCredential.TYPE_OXTA_HTTP )
        {
            url = HTTPTransportSender.getURLObj( cred.getProtocolAddress() );
            connSock = HTTPTransportSender.getConnection( url.getHost(), url.getPort() );
            proxyAuth = true;
        }
        else if( cred.getProtocolType() == AuthenticationCredential.TYPE_OXTA_HTTPS )
        {
            url = HTTPSTransportSender.getURLObj( cred.getProtocolAddress() );
            connSock = HTTPSTransportSender.getConnection( url.getHost(), url.getPort() );
            proxyAuth = true;
        }

        // build message
        OXTAHttpRequest otherReq = new OXTAHttpRequest( cred, url.getFile() );

        /**** Send the IRequest ****/

        // send the request
        OutputStreamWriter writer = new OutputStreamWriter( connSock.getOutputStream() );
       // read/write request content
        StringReader strRdr = new StringReader(otherReq.getRequestStr());
        int sizeBuffer = SystemProperties.SIZE_READBUF;
       char[] reqBuffer = new char[sizeBuffer];
      int readCount;
       while ((readCount = strRdr.read(reqBuffer, 0, sizeBuffer)) > 0)
      {
        writer.write(reqBuffer, 0, readCount);
      }
      reqBuffer = null;
      writer.flush();
       /**** ****/

        /**** Get the IRequest response ****/

        InputStream is = connSock.getInputStream();
        InputStreamReader strRd = new InputStreamReader(is);
        StringWriter strData = new StringWriter();
        int sizeBufferData = SystemProperties.SIZE_READBUF;
       char[] dataBuffer = new char[sizeBufferData];
      int countBytes;

        // build string of received data
        while ((countBytes = strRd.read(dataBuffer, 0, sizeBufferData)) > 0)
      {
        strData.write(dataBuffer, 0, countBytes);
      }
       strData.flush();

          // an OXTA peer answers with OXTA headers, a plain HTTP peer does not
          OXTAHttpResponse resp;
          if( proxyAuth )
          {
            resp = new OXTAHttpResponse();
          }
          else
          {
            resp = new OXTAHttpResponse(false);
          }
         resp.parseResponse( strData.toString() );

        // process response
        // an OXTA peer must return http success & OXTA 0
        if( resp.getHttpCode() == 1 &&
            resp.getOXTACode() == OXTACode.SC_OK && proxyAuth )
        {
            // mark the response as AUTH2 successful & exit
            super.m_httpResponse.setOXTACode( OXTACode.SC_OK );
            SystemProperties.logMessage("AUTH2RequestHandler: Authentication success on other side.");
            return;
        }
        // a plain HTTP peer only needs to return http success
        if( resp.getHttpCode() == 1 && !proxyAuth )
        {
            super.m_httpResponse.setOXTACode( OXTACode.SC_OK );
            SystemProperties.logMessage("AUTH2RequestHandler: Authentication success on other side.");
            return;
        }
        else
        {
            // if the return codes were not ok, mark the response
            // as failed, return.
            super.m_httpResponse.setOXTACode( OXTACode.SC_AUTH2_FAILIURE );
            SystemProperties.logMessage("AUTH2RequestHandler: Authentication Failure on other side. Response: " + strData.toString());
            return;
        }
    }
    catch(ConnectionFailureException cfe)
    {
        m_httpResponse.setOXTACode(OXTACode.SC_AUTH2_FAILIURE);

        SystemProperties.logErrorMessage( "AUTH2RequestHandler: Connection Error: " + cfe.toString());
    }
    catch(ParseException pe )
    {
        m_httpResponse.setOXTACode(OXTACode.SC_AUTH2_FAILIURE);

        SystemProperties.logErrorMessage("AUTH2RequestHandler: Parsing Error: " + pe.toString() );
    }
    finally
    {
        if( connSock != null ) connSock.close();
    }
  }
}
