package gw.testharness;

import com.elnovio.testharness.assertion.ArchivedGraphAssert;
import com.elnovio.testharness.assertion.ArchivedGraphXMLAssert;
import com.elnovio.testharness.assertion.RootInfoAssert;

import entity.RootInfo;

/**
 * Use this class instead of TestBase when performing tests that will test the archive code.
 */
public class ArchiveTestBase extends TestBase {
  public ArchiveTestBase() {
    // Uses this class's own name when a subclass gives no test class name.
    this(ArchiveTestBase.class.getName());
  }

  public ArchiveTestBase(final String className) {
    super(className);
  }

  /**
   * Run assertions about the given root of a package to be archived.
   *
   * @param actual the given root info
   * @return an assertion helper object
   */
  protected RootInfoAssert assertThat(RootInfo actual) {
    // A new assertion helper is built on every call and nothing is cached between assertions.
    return new RootInfoAssert(actual);
  }

  /**
   * Run assertions about the given root of a package to be archived as an
   * XML formatted archive graph.
   *
   * @param actual the given root info
   * @return an assertion helper object
   */
  protected ArchivedGraphAssert<?> assertArchivedGraph(RootInfo actual) {
    // The graph is checked in its XML form, not as the RootInfo object itself.
    return ArchivedGraphXMLAssert.create(actual);
  }
}
