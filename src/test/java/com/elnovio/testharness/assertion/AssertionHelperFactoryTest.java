/*
 * Exercises each helper family first with input that should pass and then, through fails, with
 * input that should fail, checking that the failure message contains a given fragment. The file
 * and directory checks work in a temporary folder that JUnit creates and deletes for each test.
 */
package com.elnovio.testharness.assertion;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Map;

import net.sf.cotta.TDirectory;
import net.sf.cotta.TFileFactory;
import net.sf.cotta.TPath;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The self-contained helper families that TestBase's assertThat() hands out: each passes on good input and fails with its message on bad. */
public class AssertionHelperFactoryTest {
  /**
   * A fresh folder for each test method, deleted by JUnit afterwards.
   */
  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();

  /**
   * JUnit makes a new instance for each test method, so each test gets its own factory.
   */
  private final AssertionHelperFactory assertThat = new AssertionHelperFactory();

  /**
   * Like Runnable but allowed to throw checked exceptions, so lambdas doing file I/O fit.
   */
  private interface Check {
    void run() throws Exception;
  }

  /**
   * Passes only if the check throws AssertionError or IllegalStateException with messagePart in
   * its message. String.valueOf turns a null message into "null", so it fails the contains test
   * instead of throwing. Any other exception propagates, and the fail call sits outside the try so
   * its own AssertionError is not caught.
   */
  private static void fails(String messagePart, Check check) throws Exception {
    try {
      check.run();
    } catch (AssertionError | IllegalStateException e) {
      assertTrue("message <" + e.getMessage() + "> lacks <" + messagePart + ">", String.valueOf(e.getMessage()).contains(messagePart));
      return;
    }
    fail("expected a failure with <" + messagePart + ">");
  }

  @Test
  public void collections() throws Exception {
    // Each check returns the helper, so several checks chain on one value.
    assertThat.collection(Arrays.asList(2, 1, 1)).hasSize(3).is(1, 1, 2).contains(2).doesNotHave(3);
    // For [1, 2] checked against 1, 3, the message names the missing 3.
    fails("Collection expected to contain < size 1 <\n3", () -> assertThat.collection(Arrays.asList(1, 2)).is(1, 3));
    fails("collection size expected to be <0> but got < size 1 <\n7", () -> assertThat.collection(Collections.singleton(7)).isEmpty());
  }

  @Test
  public void lists() throws Exception {
    assertThat.list(Arrays.asList("a", "b")).isEqualTo("a", "b");
    assertThat.list(new LinkedHashSet<>(Arrays.asList("x", "y"))).isEqualTo("x", "y");
    assertThat.array(new String[] {"p"}).hasOneItem();
    // The list checks report the first differing index, for example index 1 here ("b" against
    // "c"), then the count of extra items, then the count of missing items with the first one
    // missing.
    fails("Item at 1 expected to be <c> but was <b>", () -> assertThat.list(Arrays.asList("a", "b")).isEqualTo("a", "c"));
    fails("The actual list has 1 extra item(s)", () -> assertThat.list(Arrays.asList("a", "b")).isEqualTo("a"));
    fails("It is missing 1 items with the first missing being b", () -> assertThat.list(Arrays.asList("a")).isEqualTo("a", "b"));
  }

  @Test
  public void sets() throws Exception {
    // The varargs 1, 2, 2 collapse to {1, 2}, so the set equals {2, 1}.
    assertThat.set(1, 2, 2).is(new HashSet<>(Arrays.asList(2, 1)));
    // One comparison of {1, 2} with {1, 3} reports both the missing 3 and, in the next line, the
    // extra 2.
    fails("is missing <\n3\n>", () -> assertThat.set(Arrays.asList(1, 2)).isEqualTo(Arrays.asList(1, 3)));
    fails("has extra <\n2\n>", () -> assertThat.set(Arrays.asList(1, 2)).isEqualTo(Arrays.asList(1, 3)));
  }

  @Test
  public void maps() throws Exception {
    // The label "params" given to the constructor is what the failure message names, and each
    // entry is shown as key=>value.
    new MapAssertionHelper<String, Integer>("params", Collections.<String, Integer>emptyMap()).isEmpty();
    Map<String, Integer> map = Collections.singletonMap("k", 1);
    fails("params expected to be empty but got <\nk=>1\n>", () -> new MapAssertionHelper<>("params", map).isEmpty());
  }

  @Test
  public void strings() throws Exception {
    // contains("o", 2) counts occurrences: "hello world" has exactly two o's, so asking for 3
    // below fails with "found 2".
    assertThat.string("hello world").contains("world").contains("o", 2).startsWith("hello").doesntContain("bye");
    fails("string expected to contain <bye> but was <hello world>", () -> assertThat.string("hello world").contains("bye"));
    fails("expected to contain 3 occurrences of <o> , but found 2", () -> assertThat.string("hello world").contains("o", 3));
  }

  @Test
  public void objects() throws Exception {
    assertThat.object("x").isEqualTo("x");
    assertThat.object(null).isNull();
    // A null value counts as not equal to "x".
    assertThat.object(null).isNotEqualTo("x");
    fails("value expected to be <2> but got <1>", () -> assertThat.object(1).isEqualTo(2));
    fails("value expected to be of class <java.lang.String> but got <java.lang.Integer>", () -> assertThat.object(1).isOfClass(String.class));
    // equals on a helper throws instead of returning a boolean, so writing equals by mistake for
    // isEqualTo cannot pass unnoticed.
    try {
      assertThat.object(1).equals(1);
      fail("equals is no assertion");
    } catch (UnsupportedOperationException expected) {
    }
  }

  @Test
  public void integers() throws Exception {
    assertThat.integer(5).isBiggerThan(4);
    assertThat.integer(5).isSmallerThan(6);
    fails("expected to be smaller than <5> but got <5>", () -> assertThat.integer(5).isSmallerThan(5));
  }

  @Test
  public void dates() throws Exception {
    Date earlier = new Date(1000000000000L);
    Date later = new Date(1000000000500L);
    assertThat.date(earlier).isBefore(later);
    assertThat.date(earlier).isEqualToOnSecond(later);
    assertThat.date(later).isEqualToWithinTolerance(earlier, 500);
    fails("Date expected to be before <", () -> assertThat.date(later).isBefore(earlier));
    fails("Date expected to be in the range <", () -> assertThat.date(later).isEqualToWithinTolerance(earlier, 499));
  }

  @Test
  public void throwables() throws Exception {
    Exception thrown = new IllegalStateException("outer", new IOException("inner"));
    assertThat.exception(thrown).message().contains("outer");
    // cause() moves to the IOException, so its message "inner" is the one checked.
    assertThat.exception(thrown).cause().message().contains("inner");
    fails("string expected to contain <other> but was <inner>", () -> assertThat.exception(thrown).cause().message().contains("other"));
  }

  @Test
  public void threading() throws Exception {
    int[] polls = {0};
    // The condition turns true on its third call. The failure message below shows that the second
    // argument is a timeout in seconds, so a timeout of 0 with a false condition fails at once.
    assertThat.thread().waitFor("third poll", 5, 1, () -> ++polls[0] == 3);
    fails("wait for never timed out after 0 second(s)", () -> assertThat.thread().waitFor("never", 0, 1, () -> false));
  }

  @Test
  public void files() throws Exception {
    // Both files hold "same", so they compare equal; a is never deleted, so doesNotExist fails.
    File a = write(tmp.newFile("a.txt"), "same");
    File b = write(tmp.newFile("b.txt"), "same");
    assertThat.file(a).exists();
    assertThat.file(a).isFile();
    assertThat.file(a).isEqualTo(b);
    fails("is not expected to exist", () -> assertThat.file(a).doesNotExist());
    // b is rewritten to "other" inside the check, so the contents differ at the moment of
    // comparison.
    fails("Contents of " + a + " do not match contents of", () -> assertThat.file(a).isEqualTo(write(b, "other")));
  }

  @Test
  public void tfilesAndTDirectories() throws Exception {
    TDirectory expected = tree(tmp.newFolder("expected"), "one");
    TDirectory actual = tree(tmp.newFolder("actual"), "one");
    // fileNamesSorted lists only the top level (a.txt and b.txt), while treeAsFilePathList also
    // walks into sub, with paths relative to the root.
    assertThat.dir(actual).fileNamesSorted().isEqualTo("a.txt", "b.txt");
    assertThat.dir(actual).treeAsFilePathList().isEqualTo(TPath.parse("./a.txt"), TPath.parse("./b.txt"), TPath.parse("./sub/c.txt"));
    assertThat.dir(actual).contentsMatch(expected);
    assertThat.file(actual.file("a.txt")).hasContent("one");
    assertThat.file(actual.file("a.txt")).hasContent(expected.file("a.txt"));
    assertThat.dir(actual).isParentOf(actual.file("a.txt"));
    fails("Item at 1 expected to be <c.txt> but was <b.txt>", () -> assertThat.dir(actual).fileNamesSorted().isEqualTo("a.txt", "c.txt"));
    // Only the nested file changes, so contentsMatch has to compare subdirectories to fail.
    actual.file("sub/c.txt").save("changed");
    fails("Contents of expected file", () -> assertThat.dir(actual).contentsMatch(expected));
    // The actual a.txt holds "one" and the expected b.txt holds "two".
    fails("b.txt != ", () -> assertThat.file(actual.file("a.txt")).hasContent(expected.file("b.txt")));
  }

  @Test
  public void inputStreams() throws Exception {
    // The bytes are UTF-8 and the check passes with a non-ASCII character, so the stream is
    // compared as UTF-8 text.
    assertThat.inputStream(new ByteArrayInputStream("äbc".getBytes(StandardCharsets.UTF_8))).hasContent("äbc");
    // The expected text is JUnit's ComparisonFailure format, which brackets the part that differs.
    fails("expected:<ab[d]> but was:<ab[c]>", () -> assertThat.inputStream(new ByteArrayInputStream("abc".getBytes(StandardCharsets.UTF_8))).hasContent("abd"));
  }

  /**
   * Replaces the file's content with UTF-8 bytes and returns the file, so a call can be used
   * inline as an argument.
   */
  private static File write(File file, String content) throws IOException {
    Files.write(file.toPath(), content.getBytes(StandardCharsets.UTF_8));
    return file;
  }

  /**
   * a.txt gets the given content, b.txt "two" and sub/c.txt "three", so two trees built with the
   * same content match.
   */
  private static TDirectory tree(File root, String content) throws Exception {
    TDirectory dir = TFileFactory.dir(root);
    dir.file("a.txt").save(content);
    dir.file("b.txt").save("two");
    dir.dir("sub").ensureExists().file("c.txt").save("three");
    return dir;
  }
}
