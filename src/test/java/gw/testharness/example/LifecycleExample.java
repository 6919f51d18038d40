package gw.testharness.example;

import gw.testharness.PrintTestNameInfo;
import gw.testharness.TestBase;

/**
 * The README's example: a test class of the harness, with one passing and one failing test. PrintTestNameInfo's
 * tag handler logs the name of each test before and after it runs.
 */
@PrintTestNameInfo
public class LifecycleExample extends TestBase {
  public LifecycleExample(String name) {
    super(name);
  }

  @Override
  protected void beforeClass() throws Exception {
    // super comes first so the environment is set up before its URL is read. In afterClass super
    // comes last.
    super.beforeClass();
    System.out.println("beforeClass: the server answers at " + getTestEnvironment().getAppServerURL());
  }

  @Override
  protected void afterClass() throws Exception {
    System.out.println("afterClass");
    super.afterClass();
  }

  public void testSum() {
    assertThat(1 + 1).isEqualTo(2);
  }

  public void testGreeting() {
    // This fails on purpose: "hello world" has no comma.
    assertThat("hello " + "world").as("greeting").isEqualTo("hello, world");
  }
}
