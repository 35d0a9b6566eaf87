package oracle.apps.ecx.oxta;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Timestamp;

import oracle.sql.CLOB;

/**
 * A transport handler thread. Implements the transport handler operation:
 * deque a message, check delivery protocol and invoke the appropriate
 * transport sender thread to send it, log the attempt into database, and
 * either log the result into database or re-push it into the queue.
 */

public class TransportHandler extends Thread
{
	public static final String RCS_ID = "$Header: TransportHandler.java 115.8 2001/08/22 18:36:11 devuser1 noship $";
        
        public static final String PROTOCOL_SMTP = "SMTP";
	public static final String PROTOCOL_HTTP = "HTTP";
	public static final String PROTOCOL_HTTPS = "HTTPS";
	public static final String OXTA_HTTP = "HTTP-OXTA";
	public static final String OXTA_HTTPS = "HTTPS-OXTA";
        private String protocolType="";

	protected int m_id;

	public TransportHandler(int id)
	{
		m_id = id;
	}

	/**
	 * Holds one standalone connection for the whole life of the thread. The loop never ends
	 * normally; only an SQLException stops it, after which the connection is closed and the thread
	 * exits without restarting.
	 */
	public void run()
	{
            SystemProperties.logMessage("TransportHandler: Thread "+m_id+" started.");
            Connection p_conn = null;
            try {
                // If no connection is available the thread exits before taking any message.
                p_conn = SystemProperties.getConnectionPool().getStandaloneConnection();
            } catch (DBConnectionUnavailableException ex) {
                SystemProperties.logErrorMessage(ex.toString());
                return;
            }

            OXTAQueue queue = SystemProperties.getOXTAOutQueue();
            try
            {
		for (;;)
		{
                        // A fresh semaphore for each message, so a sender left running after an
                        // earlier timeout signals its own semaphore and not the wait for this
                        // message.
                        OXTASemaphore sem = new OXTASemaphore();

                        OXTAQueueMessage msgobj = queue.deQueue(p_conn);
                        SystemProperties.logMessage("TransportHandler: Thread "+m_id+" got message.");

                        OXTALogMessage logmsg = new OXTALogMessage();
                        logmsg.setBeginDate(SystemProperties.getCurrentDBTime( p_conn ) );
                        logmsg.setDirection(1);
                        logmsg.setProtocolAddress((String)msgobj.getValue(OXTAQueueMessage.COL_PROTOCOL_ADDRESS));
                        logmsg.setProtocolType((String)msgobj.getValue(OXTAQueueMessage.COL_PROTOCOL_TYPE));
                        logmsg.setRequestType(0);
                        logmsg.setSenderMessageID(msgobj.getMessageID());
                        logmsg.setStatus(0);
                        logmsg.setTransactionType((String)msgobj.getValue(OXTAQueueMessage.COL_TRANSACTION_TYPE));
                        logmsg.setUsername((String)msgobj.getValue(OXTAQueueMessage.COL_USERNAME));
			// The log row is inserted before sending, so the attempt is recorded even if the send
			// never finishes. It is updated with the outcome at the end of the loop.
			SystemProperties.insertOXTALogMessage(logmsg, p_conn);
			// Kept in a field because needRetransport reads it; it always holds the protocol of
			// the message being handled.
			protocolType = (String)msgobj.getValue(OXTAQueueMessage.COL_PROTOCOL_TYPE);
                        SystemProperties.logMessage("TransportHandler: Protocol is:"+this.protocolType);
			Thread sender = null;
			if( protocolType.equals(PROTOCOL_SMTP) )
			{
                                if( SystemProperties.SMTP_HOST == null ) {
                                        logmsg.setResultCode(OXTACode.SC_SMTP_NOTSET);
                                }
                                else
					sender = new SMTPTransportSender(msgobj, sem, logmsg);
			}
			else if( protocolType.equals(OXTA_HTTP) )
			{
				sender = new HTTPTransportSender(msgobj, sem, logmsg);
			}
			else if( protocolType.equals(OXTA_HTTPS) )
			{
				sender = new HTTPSTransportSender(msgobj, sem, logmsg);
			}
			else if( protocolType.equals(PROTOCOL_HTTP) )
			{
				// non OXTA
				sender = new HTTPTransportSender(msgobj, sem, logmsg, false);
			}
			else if( protocolType.equals(PROTOCOL_HTTPS) )
			{
				// non OXTA
				sender = new HTTPSTransportSender(msgobj, sem, logmsg, false);
			}
			else
			{
				SystemProperties.logErrorMessage("TransportHandler: Unknown protocol");
                                logmsg.setResultCode(OXTACode.SC_UNKNOWN_PROTCL);
			}

			if( sender != null )
			{
				// Timeout grows with the payload size, capped at the maximum.
				int len = (int)((CLOB)msgobj.getValue(OXTAQueueMessage.COL_PAYLOAD)).length();
				// The timeout is in milliseconds and len counts CLOB characters. With the defaults
				// (10000 base, 500 linear, 180000 max), 102400 characters give 10000 +
				// 500*102400/1024 = 60000. The cap is reached from 348160 characters. Multiplying
				// before dividing keeps short payloads from truncating to zero, e.g. 1000
				// characters add 488. The product is taken as a long, so it cannot overflow.
				int timeout = (int)Math.min(SystemProperties.TIME_TRANSPORT_MAX,
						SystemProperties.TIME_TRANSPORT_BASE +
						(long)SystemProperties.TIME_TRANSPORT_LINEAR * len / 1024 );

				sender.start();

				// Wait for the sender; if it is still running after the
				// timeout, ask it to stop and give it a short grace period.
				SystemProperties.logMessage("TransportHandler: Waiting for "+timeout+" ms for sender to complete.");
				sem.pWait(timeout);
				// Still running after the wait means the timeout expired. After the extra grace
				// wait the handler continues whether or not the sender has stopped.
				if( ((TransportSender)sender).isRunning() )
				{
					SystemProperties.logMessage("TransportHandler: Timeout reached. Asking child thread to stop.");
					((TransportSender)sender).safeStop();
					sem.pWait(5000);
				}
			}
			
			// Finished the transport logging operation
			logmsg.setStatus(1);
			logmsg.setCompletedDate(SystemProperties.getCurrentDBTime( p_conn ));

                        SystemProperties.logMessage( "TransportHandler: Before retrying Checking the Code :" +
                                                    logmsg.getResultCode() );
                        SystemProperties.logMessage( "TransportHandler: Before retrying Checking the "+
                            "MAX Attempt :" + SystemProperties.MAX_TRANSPORT_ATTEMPTS);
						SystemProperties.logMessage( "TransportHandler: Before retrying Checking the "+
                    "Current Attempt :" + msgobj.getSeqNumber() );


			if(needRetransport(logmsg.getResultCode()))
			      SystemProperties.logMessage("TransportHandler: Needs Retransport");
                        else
			     SystemProperties.logMessage("TransportHandler: Does not need a Retransport");

			// An unset code is mapped to SC_CLIENT_ERR before the retry decision, so it counts as
			// retryable for both OXTA and other protocols.
			if(logmsg.getResultCode() == OXTACode.UNKNOWN_CODE)
			   logmsg.setResultCode(OXTACode.SC_CLIENT_ERR);

			// At the limit, the attempt's own row is first updated with its own code. Then the
			// code becomes SC_MAX_ATTEMPTS, which needRetransport never retries, and the begin date
			// moves one second later. That code is later inserted as a new row rather than updating.
			if( needRetransport(logmsg.getResultCode()) &&
                                msgobj.getSeqNumber() >= SystemProperties.MAX_TRANSPORT_ATTEMPTS)
			{
					SystemProperties.logMessage("TransportHandler: Maximum Attempts reached setting Code to MAX ");

                                        SystemProperties.updateOXTALogMessage(logmsg, p_conn);
					logmsg.setResultCode(OXTACode.SC_MAX_ATTEMPTS);
					Timestamp t1  = logmsg.getBeginDate();
					t1.setTime(t1.getTime()+1000);
					logmsg.setBeginDate(t1);
			}

                        SystemProperties.logMessage( "TransportHandler: Result Code after evaluating resend :"+
                    logmsg.getResultCode());

			// select: retransport, unsuccessful inform (error queue), success inform

			if( needRetransport(logmsg.getResultCode()) )
			{
				SystemProperties.logMessage("TransportHandler: "+
                    "Message need resend. Re-enqueuing. Currently attempt " + msgobj.getSeqNumber() );
				// re-enqueue.
				msgobj.setSeqNumber(msgobj.getSeqNumber() + 1);
				// The attempt count grows by one on each re-enqueue. With the default limit of 5,
				// a message whose count has reached 5 is not re-enqueued.
				queue.enQueue(msgobj, SystemProperties.TIME_RETRANSPORT_DELAY, p_conn);
			}
			else
			{
				if( logmsg.getResultCode() != OXTACode.SC_OK )
				{
					SystemProperties.logMessage("TransportHandler: Message has error. Logging.");
                                        // The error text is the code, a colon, and the code's
                                        // description.
                                        String errorText = logmsg.getResultCode() + ":" +
							   OXTACode.getText(logmsg.getResultCode());
                                        queue.logError(msgobj.getMessageID(), errorText, p_conn);
				}
				else
				{
					SystemProperties.logMessage("TransportHandler: Message sent successfully.");
					queue.logSuccess(msgobj.getMessageID(), p_conn);
				}
			}
			if( logmsg.getResultCode() == OXTACode.SC_MAX_ATTEMPTS )
			    SystemProperties.insertOXTALogMessage(logmsg, p_conn);
			else
			    SystemProperties.updateOXTALogMessage(logmsg, p_conn);

                        // One commit per message covers the dequeue and this iteration's log and
                        // queue writes on p_conn.
                        p_conn.commit(); // commit dequeueing
		}
            } catch(SQLException e) {
                SystemProperties.logErrorMessage("TransportHandler: Unhandled SQLException: " + SystemProperties.getErrorStack(e));
                try {
                  SystemProperties.logErrorMessage("TransportHandler: Closing this Connection  ");
                  if (p_conn != null)
			p_conn.close();
                } catch ( Exception ex ) {
                }

            }
            

	}

	/**
	 * OXTA protocols are retried only for specific result codes; other
	 * protocols are retried on any failure except when the maximum number
	 * of attempts has been reached.
	 */
	protected boolean needRetransport(int resultCode)
	{
		// Matches the protocol stored by run, case-sensitively.
		if( protocolType.equals(OXTA_HTTP) ||
                        protocolType.equals(OXTA_HTTPS) )
		{
			return (resultCode == OXTACode.SC_DB_UNAVAIL ||
				resultCode == OXTACode.SC_SERVER_ERR ||
				resultCode == OXTACode.SC_TIMEOUT ||
				resultCode == OXTACode.SC_PROXY_FAILURE ||
				resultCode == OXTACode.SC_CONNECT_FAILURE ||
				resultCode == OXTACode.SC_MAIL_ERR ||
                                resultCode == OXTACode.SC_CLIENT_ERR);
		}
		else
		{
			// For non-OXTA protocols any code other than SC_OK and SC_MAX_ATTEMPTS is retried.
			return ( (resultCode != OXTACode.SC_OK)
                                && resultCode != OXTACode.SC_MAX_ATTEMPTS );
		}
	}
}
