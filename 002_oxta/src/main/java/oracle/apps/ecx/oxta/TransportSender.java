package oracle.apps.ecx.oxta;

/*
** A sender thread that TransportHandler waits on
*/
public interface TransportSender
{
  public static final String RCS_ID = "$Header$";

  /*
  ** TRUE until the send has ended
  */
  public boolean isRunning();

  /*
  ** ends a send still running
  */
  public void safeStop();
}
