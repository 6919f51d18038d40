package gw.testharness.example;

import com.elnovio.pl.system.server.InitTab;

import gw.testharness.TestBase;

/**
 * Run with -Dgw.remote.test=http://localhost:PORT/px against a server started by GWServerJettyServerMain: each test
 * runs inside that server, where the web application has started the server's run levels.
 */
public class RemoteExample extends TestBase {
  public RemoteExample(String name) {
    super(name);
  }

  public void testInsideTheServer() {
    System.out.println("testInsideTheServer runs in the server at " + InitTab.getInstance().getRunLevel());
    // This is true only inside a server started by the web application, so the test fails when run
    // locally.
    assertThat(InitTab.isUsingServletContainer()).as("started by the web application").isTrue();
  }

  public void testFails() {
    // Inside the server gw.port holds its port, so this fails with the message RemoteTestRunTest
    // expects.
    assertEquals("the server's port", "none", System.getProperty("gw.port"));
  }
}
