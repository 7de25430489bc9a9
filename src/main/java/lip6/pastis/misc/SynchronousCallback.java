/*
 * Passes a call's outcome to the thread waiting in waitResult, under the object's monitor; done
 * and failed record the outcome and wake waiters. The flag is never reset, so one instance serves
 * one call.
 */
package lip6.pastis.misc;

import lip6.pastis.result.PastisException;

/** Takes the result of a file system call, and hands it to the caller that waits for it. */
public class SynchronousCallback {
  private boolean done;
  private Object result;
  private PastisException exception;

  public synchronized void done(Object result) {
    this.result = result;
    this.done = true;
    notifyAll();
  }

  public synchronized void failed(PastisException exception) {
    this.exception = exception;
    this.done = true;
    notifyAll();
  }

  public synchronized Object waitResult() throws PastisException {
    boolean interrupted = false;
    // Keeps waiting through interrupts and sets the interrupt flag again afterwards.
    while (!done) {
      try {
        wait();
      } catch (InterruptedException e) {
        interrupted = true;
      }
    }
    if (interrupted) {
      Thread.currentThread().interrupt();
    }
    if (exception != null) {
      throw exception;
    }
    return result;
  }
}
