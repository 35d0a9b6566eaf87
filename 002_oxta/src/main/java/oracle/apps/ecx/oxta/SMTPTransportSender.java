/*
 * Sends one queue message as a mail on its own thread. The recipients come from the
 * PROTOCOL_ADDRESS column, the subject from TRANSACTION_TYPE and the body from the whole payload
 * CLOB. The outcome is recorded as a result code on the shared OXTALogMessage. On every exit the
 * finally block clears the running flag and signals the semaphore, so a caller blocked on the
 * semaphore can read the code once it wakes.
 */
package oracle.apps.ecx.oxta;

import java.util.Date;
import java.util.Properties;

import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.AddressException;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

import oracle.sql.CLOB;

/*
** Mails a message's payload to its PROTOCOL_ADDRESS through SMTP_HOST
*/
public class SMTPTransportSender extends Thread implements TransportSender
{
  public static final String RCS_ID = "$Header$";

  protected OXTAQueueMessage m_msg;
  protected OXTASemaphore m_sem;
  protected OXTALogMessage m_logMsg;
  /**
   * volatile because run clears it on the sender thread while isRunning is read by another thread.
   * It starts true, so a sender counts as running even before start is called.
   */
  protected volatile boolean m_running = true;

  public SMTPTransportSender( OXTAQueueMessage msg, OXTASemaphore sem, OXTALogMessage logMsg )
  {
    m_msg = msg;
    m_sem = sem;
    m_logMsg = logMsg;
  }

  public boolean isRunning()
  {
    return m_running;
  }

  /**
   * This only interrupts the thread; the running flag is cleared by run's finally block, not here.
   */
  public void safeStop()
  {
    interrupt();
  }

  public void run()
  {
    try
    {
      // The host goes into the JVM-wide system properties. getDefaultInstance builds the default
      // session only once and returns that same session afterwards, so all senders in the process
      // share its mail settings; mail.smtp.port can be given the same way with a -D option.
      Properties props = System.getProperties();
      props.put("mail.smtp.host", SystemProperties.SMTP_HOST);
      Session session = Session.getDefaultInstance( props, null );

      Message msg = new MimeMessage( session );
      msg.setRecipients( Message.RecipientType.TO,
        InternetAddress.parse( (String) m_msg.getValue( OXTAQueueMessage.COL_PROTOCOL_ADDRESS ), false ) );
      msg.setSubject( (String) m_msg.getValue( OXTAQueueMessage.COL_TRANSACTION_TYPE ) );
      msg.setSentDate( new Date() );
      CLOB clob = (CLOB) m_msg.getValue( OXTAQueueMessage.COL_PAYLOAD );
      // CLOB positions start at 1, so this reads every character of the payload as the mail text.
      msg.setText( clob.getSubString( 1, (int) clob.length() ) );
      Transport.send( msg );

      m_logMsg.setResultCode( OXTACode.SC_OK );
      SystemProperties.logMessage("SMTPTransportSender: Mail sent.");
    }
    catch( AddressException e )
    {
      m_logMsg.setResultCode( OXTACode.SC_INVALID_EMAIL );
      SystemProperties.logErrorMessage("SMTPTransportSender: " + e.toString());
    }
    catch( MessagingException e )
    {
      m_logMsg.setResultCode( OXTACode.SC_MAIL_ERR );
      SystemProperties.logErrorMessage("SMTPTransportSender: " + e.toString());
    }
    finally
    {
      m_running = false;
      m_sem.vSignal();
    }
  }
}
