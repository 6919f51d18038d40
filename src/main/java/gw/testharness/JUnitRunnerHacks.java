package gw.testharness;

/**
 * Static entry point that passes the teardown flag straight through to TestBase.
 */
public class JUnitRunnerHacks {
    // Lets test fixtures that are dependencies know whether dependency teardown is done.
    public static void setDoTeardownDependencies(boolean teardown) {
        TestBase.setDoTeardownDependencies(teardown);
    }
}
