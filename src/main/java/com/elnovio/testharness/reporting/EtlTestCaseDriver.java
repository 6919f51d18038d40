package com.elnovio.testharness.reporting;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.logging.PLLoggerCategory;
import com.elnovio.pl.system.service.context.ServiceToken;

import gw.pl.util.ExceptionUtil;

import java.util.List;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

/**
 * A class that drives the execution of EtlTestCases.
 *
 */
public class EtlTestCaseDriver
{
    private final List<EtlTestCase> _cases;

    /** Each type of response that can be sent from the test case driver. */
    public enum ResponseType
    {
        /** Indicates that the current test case is complete */
        TEST_CASE_COMPLETE,
        /** Indicates that the ETL needs to be run */
        RUN_ETL,
        /** Indicates that all test cases have completed */
        ALL_COMPLETE
    }

    /**
     * Data describing a response to the test driver.
     *
     */
    public static class Response
    {
        private final ResponseType _responseType;

        private Response(ResponseType responseType)
        {
            _responseType = responseType;
        }

        public ResponseType getResponseType()
        {
            return _responseType;
        }
    }

    public static class TestCaseCompleteResponse extends Response
    {
        private final String _testName;
        private final String _testFailureMessage;
        private final String _testFailureDetails;

        private TestCaseCompleteResponse(String testName, String testFailureMessage, String testFailureDetails)
        {
            super(ResponseType.TEST_CASE_COMPLETE);

            _testName = testName;
            _testFailureMessage = testFailureMessage;
            _testFailureDetails = testFailureDetails;
        }

        public TestCaseCompleteResponse(String testName)
        {
            this(testName, null, null);
        }

        public String getTestName()
        {
            return _testName;
        }

        public String getTestFailureMessage()
        {
            return _testFailureMessage;
        }

        public String getTestFailureDetails()
        {
            return _testFailureDetails;
        }
    }

    /** A lock that governs access to _response and _testRunnerProceed */
    private ReentrantLock _lock = new ReentrantLock();

    /**
     * Condition that indicates that _response has changed.  This is signaled by
     * the test runner thread when it sets a new response.
     */
    private Condition _responseChangedCondition = _lock.newCondition();

    /**
     * Condition that indicates that the test runner thread can proceed.  This is
     * signaled by the outside world when the test driver asks it to check for
     * the next test case.
     */
    private Condition _testRunnerProceedCondition = _lock.newCondition();

    /**
     * Flag indicating that _testRunnerProceedCondition is signalled, and the test
     * runner thread should move ahead.
     */
    private boolean _testRunnerProceed = false;

    /**
     * The response to send back to drive().  This is null while no response has
     * been generated since the test runner was last allowed to proceed.
     */
    private Response _response = null;

    /**
     * Cases in the DO_NOT_RUN_IN_HARNESS group are dropped here; the list order given by the
     * caller is otherwise kept.
     */
    public EtlTestCaseDriver(List<EtlTestCase> cases)
    {
        ImmutableList.Builder<EtlTestCase> builder = ImmutableList.builder();

        for (EtlTestCase testCase : cases)
        {
            if (testCase.getGroup() != EtlTestCase.Group.DO_NOT_RUN_IN_HARNESS)
            {
                builder.add(testCase);
            }
        }

        _cases = builder.build();
    }

    /**
     * Run the test cases that this class was constructed with until the next
     * response, and return that response.
     */
    public Response drive()
    {
        // The runner counts as started once it has been told to proceed or has published a
        // response; both stay false until the first drive() call.
        if (! testRunnerThreadStarted())
        {
            startTestRunnerThread();
        }

        // Clearing the previous response before signalling means awaitResponse waits for a new
        // response and does not return the old one.
        allowTestRunnerToProceed();

        return awaitResponse();
    }

    private boolean testRunnerThreadStarted()
    {
        _lock.lock();

        try
        {
            return _testRunnerProceed || _response != null;
        }
        finally
        {
            _lock.unlock();
        }
    }

    private void startTestRunnerThread()
    {
        Thread testRunner = new Thread(
                new Runnable(){
                    @Override
                    public void run()
                    {
                        runTestCases();
                    }
                },
                "EtlTestCase runner thread");

        // The thread is a daemon, so a runner left blocked waiting for a signal does not keep the
        // JVM alive.
        testRunner.setDaemon(true);
        testRunner.start();
    }

    private void allowTestRunnerToProceed()
    {
        _lock.lock();

        try
        {
            // checkNotCompleted is redundant (considering the implementation of
            // runTestCases()), but we will keep it to be explicit about what constitutes
            // a legal sequence of operations.
            checkNotCompleted(_response);

            // A null response is what awaitResponse waits to see replaced.
            _response = null;
            _testRunnerProceed = true;

            _testRunnerProceedCondition.signal();
        }
        finally
        {
            _lock.unlock();
        }
    }

    private Response awaitResponse()
    {
        try
        {
            _lock.lock();

            try
            {
                // The loop guards against spurious wakeups; only a non-null response ends the
                // wait.
                while (_response == null)
                {
                    _responseChangedCondition.await();
                }

                return _response;
            }
            finally
            {
                _lock.unlock();
            }
        }
        catch (InterruptedException e)
        {
            throw new RuntimeException("EtlTestCaseDriver thread interrupted", e);
        }
    }

    private void checkNotCompleted(Response response)
    {
        if (response != null && response.getResponseType() == ResponseType.ALL_COMPLETE)
        {
            throw new IllegalStateException("drive() should not be called once all cases have been completed");
        }
    }

    /**
     * Executed in the test runner thread, and takes care of communication
     * with the outside world to iterate through the test cases.
     */
    private void runTestCases()
    {
        try
        {
            // The authenticated system user is set on this thread, because it is the runner thread
            // and not the caller of drive() that runs the cases.
            setCurrentUser();

            EtlRunner etlRunner = createEtlRunner();

            // The runner does nothing until drive() has signalled it once, so each case starts
            // only after a request for it.
            waitForSignalToProceed();

            for (EtlTestCase etlTestCase : _cases)
            {
                runTestCase(etlRunner, etlTestCase);
                // After each case the runner waits, so drive() gets exactly one TEST_CASE_COMPLETE
                // response per case.
                waitForSignalToProceed();
            }

            // ALL_COMPLETE is sent only after the last case has been driven; any later call to
            // drive() fails in checkNotCompleted.
            setResponse(new Response(ResponseType.ALL_COMPLETE));
        }
        finally
        {
            // Clear our thread local user
            PLDependencies.getCommonDependencies().setServiceToken(null);
        }
    }

    private void setCurrentUser()
    {
        ServiceToken token = PLDependencies.getServiceTokenManager().createAuthenticatedToken(
                PLDependencies.getSuperUserIdentifier().getSystemServicesUserId());
        PLDependencies.getCommonDependencies().setServiceToken(token);
    }

    private void runTestCase(EtlRunner etlRunner, EtlTestCase etlTestCase)
    {
        PLLoggerCategory.TEST.info(String.format("Executing ETL test case %s", etlTestCase.getName()));

        try
        {
            etlTestCase.execute(etlRunner);
            setResponse(new TestCaseCompleteResponse(etlTestCase.getName()));
        }
        catch (Throwable e)
        {
            setResponse(new TestCaseCompleteResponse(
                    etlTestCase.getName(), e.getMessage(), ExceptionUtil.getCompleteStackTrace(e)));
        }
    }

    private EtlRunner createEtlRunner()
    {
        return new EtlRunner()
        {
            @Override
            public void runEtl()
            {
                // runEtl hands control back to the driver with a RUN_ETL response and blocks until
                // drive() is called again; by then the ETL is expected to have been run.
                setResponse(new Response(ResponseType.RUN_ETL));
                waitForSignalToProceed();
            }
        };
    }

    private void setResponse(Response response)
    {
        _lock.lock();

        try
        {
            _response = Preconditions.checkNotNull(response, "Cannot set response to null");
            // Resetting the flag makes the next waitForSignalToProceed block until drive() signals
            // again.
            _testRunnerProceed = false;

            _responseChangedCondition.signal();
        }
        finally
        {
            _lock.unlock();
        }
    }

    /**
     * Wait for _testRunnerProceedCondition to be signalled.  If the test runner
     * is already allowed to proceed, return immediately.
     */
    private void waitForSignalToProceed()
    {
        _lock.lock();

        try
        {
            while (! _testRunnerProceed)
            {
                try
                {
                    _testRunnerProceedCondition.await();
                }
                catch (InterruptedException e)
                {
                    throw new RuntimeException("EtlTestCase runner thread interrupted", e);
                }
            }
        }
        finally
        {
            _lock.unlock();
        }
    }
}
