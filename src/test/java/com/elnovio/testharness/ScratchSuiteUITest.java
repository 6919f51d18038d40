/*
 * Drives the scratch suite picker from the test thread the way a user would. The test seeds the
 * selection file and starts the picker on a thread of its own, then finds dialogs, lists and
 * buttons by title and text. Swing state is read and changed only on the event dispatch thread,
 * through onEdt. Clicks are posted with invokeLater so that a button opening a modal dialog cannot
 * block the test, and waitFor polls until the UI reaches the state a step expects. After Run it
 * checks the callback's classes and both saved files, which are deleted whether the test passes or
 * not.
 */
package com.elnovio.testharness;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.elnovio.testharness.scratchsample.AlphaScratchTest;
import com.elnovio.testharness.scratchsample.BetaScratchTest;
import com.elnovio.testharness.scratchsample.ScratchSampleBase;

import gw.lang.reflect.IType;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import junit.framework.TestCase;

import org.junit.Test;

/**
 * The scratch suite picker opens over the tests picked last time (a hand-made selection file), drops one, finds
 * the hand-made tests of the base class on the class path, adds one through the filter and runs: the picked
 * classes go to the callback and both files it names are saved. Needs a display (Xvfb in CI).
 */
public class ScratchSuiteUITest {
  private static final String CATEGORY = "scratchsuiteuitest";
  /**
   * The test writes this selection file before the picker opens and reads it afterwards, so its
   * name has to be the one the picker loads from, or the first list assertion sees an empty list.
   */
  private final File _selected = new File("selectedtests-" + CATEGORY + "-" + ScratchSampleBase.class.getName() + ".dat");
  /**
   * The picker writes this file on Run; the test only reads it and deletes it.
   */
  private final File _all = new File("alltests-" + CATEGORY + "-" + ScratchSampleBase.class.getName() + ".dat");

  @Test
  public void picksTestsAndSavesTheSelection() throws Exception {
    // Filled on the picker's thread through the callback, and read only after join, in the order
    // the picker hands the classes over.
    final List<Class<? extends TestCase>> picked = new ArrayList<Class<? extends TestCase>>();
    try {
      // One real class and one name absent from the class path, so the picker has to show a stale
      // entry that the test can then remove.
      write(_selected, Arrays.asList(AlphaScratchTest.class.getName(), "com.elnovio.gone.RemovedTest"));
      // showUI runs on its own thread because the test expects it to return only after Run (see
      // the join below). addTypeToSuite fails because the sample tests are plain Java classes.
      Thread ui = new Thread(() -> ScratchSuiteUI.showUI(CATEGORY, ScratchSampleBase.class, new ScratchSuiteUI.Callback() {
        public void addTypeToSuite(IType gosuType) {
          throw new AssertionError("no script classes here: " + gosuType);
        }

        public void addClassToSuite(Class<? extends TestCase> javaClass) {
          picked.add(javaClass);
        }
      }));
      ui.start();

      JDialog main = waitForDialog("Tests to run");
      JList<?> selectedList = find(main, JList.class);
      assertEquals(Arrays.asList(AlphaScratchTest.class.getName(), "com.elnovio.gone.RemovedTest"), items(selectedList));
      // Index 1 is the stale name, so after Remove Tests only AlphaScratchTest stays.
      onEdt(() -> { selectedList.setSelectedIndex(1); return null; });
      click(main, "Remove Tests");
      // The click is only posted to the event thread, so the result is polled instead of checked
      // at once.
      waitFor(() -> items(selectedList).size() == 1);

      click(main, "Add Tests");
      JDialog add = waitForDialog("Add Tests...");
      JList<?> typeList = find(add, JList.class);
      assertEquals(Arrays.asList("Press the refresh button to load types"), items(typeList));
      click(add, "Refresh Types");
      // Refresh scans the class path for subclasses of ScratchSampleBase; the list should then
      // hold the two sample classes.
      waitFor(() -> items(typeList).size() == 2);
      assertEquals(Arrays.asList(AlphaScratchTest.class.getName(), BetaScratchTest.class.getName()), items(typeList));
      // Setting the filter text narrows the list to names matching "beta", which the next line
      // checks straight away.
      onEdt(() -> { find(add, JTextField.class).setText("beta"); return null; });
      assertEquals(Arrays.asList(BetaScratchTest.class.getName()), items(typeList));
      onEdt(() -> { typeList.setSelectedIndex(0); return null; });
      click(add, "Add");
      waitFor(() -> items(selectedList).size() == 2);
      click(main, "Run");
      // Waits at most 10 seconds for Run to close the picker and end its thread.
      ui.join(10000);
      assertFalse("the picker closed", ui.isAlive());

      // Alpha comes from the seeded file and Beta from the add dialog, in that order.
      assertEquals(Arrays.asList(AlphaScratchTest.class, BetaScratchTest.class), picked);
      assertEquals(Arrays.asList(AlphaScratchTest.class.getName(), BetaScratchTest.class.getName()), read(_selected));
      assertEquals(Arrays.asList(AlphaScratchTest.class.getName(), BetaScratchTest.class.getName()), read(_all));
    } finally {
      _selected.delete();
      _all.delete();
    }
  }

  /**
   * Same format that read checks: an int header of 1, then a serialized ArrayList of class names.
   */
  private static void write(File file, List<String> names) throws Exception {
    try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file))) {
      out.writeInt(1);
      out.writeObject(new ArrayList<String>(names));
    }
  }

  /**
   * Fails if the header is not 1, then returns the stored list, which compares equal to
   * Arrays.asList by element.
   */
  private static Object read(File file) throws Exception {
    try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
      assertEquals(1, in.readInt());
      return in.readObject();
    }
  }

  /**
   * Runs the callable directly when already on the event thread, because invokeAndWait throws
   * there. Otherwise it waits for the result; an exception from the callable comes back out of
   * task.get wrapped in an ExecutionException.
   */
  private static <T> T onEdt(Callable<T> callable) throws Exception {
    if (SwingUtilities.isEventDispatchThread()) {
      return callable.call();
    }
    FutureTask<T> task = new FutureTask<T>(callable);
    SwingUtilities.invokeAndWait(task);
    return task.get();
  }

  /** Clicks later on the event thread: a button that opens a modal dialog does not return until it closes. */
  private static void click(Container container, String text) throws Exception {
    // Looks up the first button whose text matches exactly, in depth-first order, and fails if
    // none does.
    AbstractButton button = onEdt(() -> {
      for (AbstractButton b : findAll(container, AbstractButton.class)) {
        if (b.getText().equals(text)) {
          return b;
        }
      }
      throw new AssertionError("no button " + text);
    });
    SwingUtilities.invokeLater(button::doClick);
  }

  private static List<String> items(JList<?> list) throws Exception {
    return onEdt(() -> {
      List<String> items = new ArrayList<String>();
      for (int i = 0; i < list.getModel().getSize(); i++) {
        items.add(String.valueOf(list.getModel().getElementAt(i)));
      }
      return items;
    });
  }

  /**
   * Polls until a showing JDialog with exactly this title exists; if several match, the last one
   * in Window.getWindows wins.
   */
  private static JDialog waitForDialog(String title) throws Exception {
    JDialog[] found = new JDialog[1];
    waitFor(() -> {
      for (Window window : Window.getWindows()) {
        if (window instanceof JDialog && window.isShowing() && title.equals(((JDialog) window).getTitle())) {
          found[0] = (JDialog) window;
        }
      }
      return found[0] != null;
    });
    return found[0];
  }

  /**
   * Checks the condition on the event thread every 50 ms and gives up with an AssertionError after
   * 60 seconds.
   */
  private static void waitFor(Callable<Boolean> condition) throws Exception {
    long end = System.currentTimeMillis() + 60000;
    while (!onEdt(condition)) {
      if (System.currentTimeMillis() > end) {
        throw new AssertionError("timed out");
      }
      Thread.sleep(50);
    }
  }

  /**
   * Returns the first match in depth-first order and throws IndexOutOfBoundsException when there
   * is none.
   */
  private static <T extends Component> T find(Container container, Class<T> type) {
    return findAll(container, type).get(0);
  }

  /**
   * Depth-first search, with each matching parent added before the matches among its children.
   */
  private static <T extends Component> List<T> findAll(Container container, Class<T> type) {
    List<T> found = new ArrayList<T>();
    for (Component c : container.getComponents()) {
      if (type.isInstance(c)) {
        found.add(type.cast(c));
      }
      if (c instanceof Container) {
        found.addAll(findAll((Container) c, type));
      }
    }
    return found;
  }
}
