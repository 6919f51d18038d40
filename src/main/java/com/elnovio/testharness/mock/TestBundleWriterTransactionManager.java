/*
 * Transaction manager for tests that runs Transaction blocks with at most one session per thread
 * and commits bundles through a new TestBundleWriter. execute installs the block's service token
 * and a fresh timestamp on the common dependencies, tags a profiler frame with the user, opens a
 * SessionMock in a ThreadLocal, runs the block and commits, rolling back and rethrowing on
 * failure, and restores the earlier token afterwards. The two forked-thread methods call execute
 * on a new thread, which therefore gets its own session slot. init installs an instance as the
 * server's transaction manager.
 */
package com.elnovio.testharness.mock;

import com.elnovio.commons.profiler.Profiler;
import com.elnovio.pl.system.bundle.BundleWriter;
import com.elnovio.pl.system.bundle.ChangedBeans;
import com.elnovio.pl.system.bundle.EntityBundleImpl;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.dependency.ServerDependencies;
import com.elnovio.pl.system.exception.NestedTransactionException;
import com.elnovio.pl.system.exception.TransactionException;
import com.elnovio.pl.system.service.context.ServiceToken;
import com.elnovio.pl.system.transaction.Session;
import com.elnovio.pl.system.transaction.Transaction;
import com.elnovio.pl.system.transaction.TransactionManager;
import com.elnovio.pl.system.util.SystemClock;

import gw.api.profiler.ProfilerFrame;
import gw.api.profiler.ProfilerTag;
import gw.pl.persistence.core.Key;

public class TestBundleWriterTransactionManager implements TransactionManager {

    /**
     * Holds the calling thread's current Session; a non-null value means a session is open, which
     * begin uses to reject nesting.
     */
    private ThreadLocal _sessionLocals = new ThreadLocal();

    public static void init() {
      TestBundleWriterTransactionManager mock = new TestBundleWriterTransactionManager();
      ServerDependencies.setTransactionManager(mock);
    }

    public ChangedBeans commitBundle(EntityBundleImpl bundle)
        throws TransactionException {

        SystemClock systemClock = PLDependencies.getSystemClock();
        
        // Refresh the commit-time timestamp before writing
        if( PLDependencies.getCommonDependencies() != null )
        {
        	PLDependencies.getCommonDependencies().setTimestamp(systemClock.getDateTime());
        }
        
        // A new writer for each commit, so the changed beans its recording writer keeps belong to
        // this commit only.
        final BundleWriter writer = new TestBundleWriter();
        return writer.commitBundle(bundle);
    }

    public ChangedBeans execute(Transaction block)
            throws TransactionException {

        // popped makes sure the frame is popped once: the inner finally pops it after the session
        // attempt, and the outer finally pops it only if an exception came before that point.
        ProfilerFrame profilerFrame = Profiler.push(ProfilerTag.SESSION_TAG);
        boolean popped = false;
        try {
           // Unlike commitBundle, this path uses getCommonDependencies() without a null check, so
           // the common dependencies must be set before execute is called.
           ServiceToken oldToken = PLDependencies.getCommonDependencies().getServiceToken();
           try {
              PLDependencies.getCommonDependencies().setServiceToken(block.getServiceToken());

              // Refresh the commit-time timestamp for this transaction
              SystemClock systemClock = PLDependencies.getSystemClock();
              PLDependencies.getCommonDependencies().setTimestamp(systemClock.getDateTime());
              
              if (block.getServiceToken() != null) {
                Key userID = block.getServiceToken().getUserID();
                // The profiler label is "NullUserValue" for a missing token, "Unathenticated" for
                // a token without a user ID, and otherwise the string of the key's value.
                String userIDStr = userID == null ? "Unathenticated" : String.valueOf(userID.getValue());
                profilerFrame.setPropertyValue("UserId", userIDStr);
              } else {
                profilerFrame.setPropertyValue("UserId", "NullUserValue");
              }

              final Session session = new SessionMock(block);
              // Every pass either returns the commit result or throws, because rethrowException
              // always throws, so the body runs only once.
              for (;;) {
                try {
                    begin(session);
                    block.run();
                    return session.commit();
                }
                catch (Throwable t) {
                    try {
                      // Failures during rollback are swallowed so that the original throwable t is
                      // the one that propagates.
                      session.rollback();
                    } catch (Throwable e) {;}
                    // Errors and TransactionExceptions pass through unchanged; any other throwable
                    // is wrapped in a TransactionException.
                    rethrowException(t);
                }
                finally {
                    // Clears this thread's session whether the block committed or failed, then
                    // pops the frame and records that it was popped.
                    close();
                    Profiler.pop(profilerFrame);
                    popped = true;
                }
              }
          } finally {
            // Restores the caller's token even when the block or the commit throws.
            PLDependencies.getCommonDependencies().setServiceToken(oldToken);
          }
        }
        finally {
          if (!popped) {
            Profiler.pop(profilerFrame);
          }
        }
    }

    /**
     * Opens the session for the calling thread, throwing NestedTransactionException if one is
     * already open there.
     */
    private synchronized void begin(Session context)
            throws NestedTransactionException {

        if (isSessionOpen()) {
            throw new NestedTransactionException();
        }
        _sessionLocals.set(context);
    }


    private synchronized void close() {
        _sessionLocals.set(null);
    }

    /**
     * The join is repeated while the thread is alive, so an interrupt does not end the wait early;
     * the interrupt is discarded.
     */
    public ChangedBeans executeInJoinedThread(Transaction block, ProfilerTag entryPointTag)
            throws TransactionException {

        ForkedTransactionThread t = new ForkedTransactionThread(block);
        t.start();
        while (t.isAlive()) {
            try {
                t.join();
            }
            catch (InterruptedException e) {}
        }
        // The forked thread captures only TransactionException; any other throwable ends that
        // thread without setting either field, so the call returns a null result.
        if (t.getException() != null) {
            throw t.getException();
        }
        return t.getResult();
    }

    /**
     * Returns the started thread at once, without waiting for it; the result and any exception
     * stay on the thread object.
     */
    public Thread executeInParallelThread(Transaction block) {

        ForkedTransactionThread t = new ForkedTransactionThread(block);
        t.start();
        return t;
    }

    public Session getSession() {

        return (Session) _sessionLocals.get();
    }

    public boolean isSessionOpen() {

        return _sessionLocals.get() != null;
    }

    private void rethrowException(Throwable t)
            throws TransactionException {

        if (t instanceof Error) {
            throw (Error) t;
        }
        else if (t instanceof TransactionException) {
            throw (TransactionException) t;
        }
        else {
            throw new TransactionException(t);
        }
    }


    /**
     * Runs execute on its own thread, so its session lives in that thread's ThreadLocal slot,
     * apart from the caller's; it keeps the result or the caught exception for whoever joins it.
     */
    private class ForkedTransactionThread extends Thread {

        private Transaction _block;
        private TransactionException _exception;
        private ChangedBeans _result;

        public ForkedTransactionThread(Transaction block) {

            _block = block;
        }

        public void run() {

            ProfilerFrame frame = Profiler.push(ProfilerTag.FORKED_TRANSACTION_THREAD);
            try {
                _result = execute(_block);
            }
            catch (TransactionException e) {
                _exception = e;
            }
            finally {
                Profiler.pop(frame);
            }
        }

        public TransactionException getException() {

            return _exception;
        }

        public ChangedBeans getResult() {

            return _result;
        }
    }
}
