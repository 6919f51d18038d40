// Stand-in for the platform's test execution manager, which runs the test classes of a run in their environment.
package com.elnovio.api.test;

public class TestExecutionManager {
}
