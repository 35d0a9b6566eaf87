/*
 * Lets threads block until another thread calls vSignal, which wakes every waiter. A signal is not
 * stored, so it reaches only threads already waiting. An interrupt ends the wait and restores the
 * thread's interrupt flag.
 */
package oracle.apps.ecx.oxta;

public class OXTASemaphore {

  public static final String RCS_ID = "$Header: OXTASemaphore.java 115.1 2001/05/09 23:04:18 devuser1 noship $";


  /**
   * Timeout is in milliseconds; 0 waits without limit.
   */
  public synchronized void pWait( int timeout )
  {
    try
    {
      super.wait( timeout );
    }
    catch ( InterruptedException e ) { Thread.currentThread().interrupt(); }
  }

  public synchronized void pWait()
  {
    try
    {
      super.wait();
    }
    catch ( InterruptedException e ) { Thread.currentThread().interrupt(); }
  }

  public synchronized void vSignal()
  {
    this.notifyAll();
  }
}
