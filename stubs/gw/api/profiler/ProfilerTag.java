// Stand-in for the platform's gw.api.profiler.ProfilerTag: the named tag of a profiler frame.
package gw.api.profiler;

public class ProfilerTag extends ProfilerTagBase {
  public static final ProfilerTag DB_PERFORMANCE_TESTER = new ProfilerTag("DBPerformanceTester", ProfilerCategory.Database);
  public static final ProfilerTag DB_PERFORMANCE_TESTER_LOAD_DATA = new ProfilerTag("DBPerformanceTesterLoadData", ProfilerCategory.Database);
  public static final ProfilerTag SESSION_TAG = new ProfilerTag("Session");
  public static final ProfilerTag COMMIT_TAG = new ProfilerTag("Commit", ProfilerCategory.Database);
  public static final ProfilerTag ROLLBACK_TAG = new ProfilerTag("Rollback", ProfilerCategory.Database);
  public static final ProfilerTag FLUSH_TAG = new ProfilerTag("Flush", ProfilerCategory.Database);
  public static final ProfilerTag LOAD_BEANS_TAG = new ProfilerTag("LoadBeans", ProfilerCategory.Database);
  public static final ProfilerTag WRITE_BEANS = new ProfilerTag("WriteBeans", ProfilerCategory.Database);
  public static final ProfilerTag FORKED_TRANSACTION_THREAD = new ProfilerTag("ForkedTransactionThread");
  public static final ProfilerTag FOR_TESTS_ONLY = new ProfilerTag("ForTestsOnly");
  public static final ProfilerTag POPULATE_BEAN = new ProfilerTag("PopulateBean");

  public ProfilerTag(String name) {
    this(name, ProfilerCategory.Other);
  }

  public ProfilerTag(String name, ProfilerCategory category) {
    super(name, category);
  }
}
