package oracle.apps.ecx.oxta;

/*
** The main oxta client: keeps OXTAOutThreads transport handler threads running,
** starting a new one in place of one that has ended, and has the monitor write
** its file every TIME_MAIN_WAIT ms.
*/
public class TransportAgentMain implements Runnable
{
  public static final String RCS_ID = "$Header$";

  protected TransportHandler[] m_handlers;
  protected int m_lastId = 0;

  public void run()
  {
    SystemProperties.logMessage("TransportAgentMain: started.");
    m_handlers = new TransportHandler[ SystemProperties.DB_MAX_SEND_CONNECTIONS ];
    for(;;)
    {
      for( int i = 0; i < m_handlers.length; i++ )
      {
        if( m_handlers[i] == null || !m_handlers[i].isAlive() )
        {
          m_lastId++;
          m_handlers[i] = new TransportHandler( m_lastId );
          m_handlers[i].start();
        }
      }
      SystemProperties.getOXTAMonitor().writeMonitorFile();
      try
      {
        Thread.sleep( SystemProperties.TIME_MAIN_WAIT );
      }
      catch( InterruptedException e )
      {
        return;
      }
    }
  }
}
