/*
 * Shows a modal Swing dialog where the user builds a list of test class names, then reports each
 * chosen test to a Callback once Run is pressed. showUI loads the previous selection into
 * _selectedTests, which SelectedTestsListModel reads directly, so every button edits that list in
 * place and then fires model events to refresh the view. Add Tests opens a nested dialog over a
 * filteredTypes list shared with MyListModel; updateFilteredTestsList rebuilds it, and Refresh
 * Types rescans the type system through addTests. Both the selection and the scanned list are kept
 * between runs in serialized files named after the category and base class.
 */
package com.elnovio.testharness;

import gw.api.util.TypeUtil;
import gw.lang.GosuShop;
import gw.lang.reflect.IType;
import gw.lang.reflect.TypeSystem;
import gw.lang.reflect.gs.IGosuClass;
import gw.lang.reflect.java.IJavaType;
import gw.lang.reflect.module.IClassPath;
import gw.util.GosuClassUtil;
import gw.util.GosuExceptionUtil;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.AbstractListModel;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import junit.framework.TestCase;

public class ScratchSuiteUI
{
  private final String _selectedTestsFilename;
  private final String _allTestsFilename;
  /**
   * Live backing list for SelectedTestsListModel, null until showUI loads it; edits must happen in
   * place and be followed by fire calls, because the model holds no copy.
   */
  private List<String> _selectedTests;
  /**
   * Base type that addTests checks each candidate against, so only subtypes of the given TestCase
   * class are offered.
   */
  private final IType _testBaseType;
  /**
   * Set only by the Run button and read after the modal dialog returns, to decide whether anything
   * is saved and run.
   */
  private boolean _runTests;
  private final Callback _callback;

  public ScratchSuiteUI(String category, Class<? extends TestCase> testBaseClass, Callback callback)
  {
    _testBaseType = TypeSystem.get(testBaseClass);
    // Relative names, so the files live in the working directory; category "unit" and base class
    // a.b.MyBase give "selectedtests-unit-a.b.MyBase.dat".
    _selectedTestsFilename = "selectedtests-" + category + "-" + testBaseClass.getName() + ".dat";
    _allTestsFilename = "alltests-" + category + "-" + testBaseClass.getName() + ".dat";
    _callback = callback;
  }

  public static void showUI(String category, Class<? extends TestCase> testBaseClass, Callback callback)
  {
    new ScratchSuiteUI(category, testBaseClass, callback).showUI();
  }

  public void showUI()
  {
    // Read from a file the names of tests we ran last time
    _selectedTests = loadSelectedTestsFile();

    // Create the main dialog
    final JDialog dialog = new JDialog((Frame) null, "Tests to run");
    // Modality makes the setVisible call at the end block until a button disposes the dialog; the
    // run logic after it depends on that.
    dialog.setModal(true);
    dialog.setSize(800, 600);
    dialog.setLocationByPlatform(true);

    // Create the list of tests to run, display it in the dialog
    final SelectedTestsListModel selectedTestsListModel = new SelectedTestsListModel();
    final JList<String> selectedTestsList = new JList<>(selectedTestsListModel);
    JScrollPane selectedTestsListScrollPane = new JScrollPane(selectedTestsList);
    dialog.add(selectedTestsListScrollPane, BorderLayout.CENTER);

    // Create the buttons at the bottom of the main dialog
    JPanel bottomButtonPanel = new JPanel();
    final JButton runButton = new JButton("Run");
    final JButton cancelButton = new JButton("Cancel");
    final JButton addTestsButton = new JButton("Add Tests");
    final JButton removeTestsButton = new JButton("Remove Tests");
    runButton.addActionListener(new ActionListener()
    {
      @Override
      public void actionPerformed(ActionEvent e)
      {
        // The flag is set before dispose so it is already true when the blocked setVisible call
        // returns.
        _runTests = true;
        dialog.dispose();
      }
    });
    cancelButton.addActionListener(new ActionListener()
    {
      @Override
      public void actionPerformed(ActionEvent e)
      {
        // Cancel ends the whole JVM, so neither the selection file is written nor the callback
        // called.
        System.exit(0);
      }
    });
    removeTestsButton.addActionListener(new ActionListener()
    {
      @Override
      public void actionPerformed(ActionEvent e)
      {
        // Keeps entries by index, relying on row i of the JList being element i of _selectedTests.
        List<String> newList = new ArrayList<>();
        for (int idx = 0; idx < _selectedTests.size(); idx++)
        {
          if (!selectedTestsList.isSelectedIndex(idx))
          {
            newList.add(_selectedTests.get(idx));
          }
        }
        // Rebuilds the list in place instead of swapping objects; with 4 entries and rows 1 and 2
        // selected, newList holds entries 0 and 3, a removal event is fired for 0..4 and an
        // addition for 0..2.
        int oldSize = _selectedTests.size();
        if (oldSize > 0)
        {
          _selectedTests.clear();
          selectedTestsListModel.fireIntervalRemoved(selectedTestsList, 0, oldSize);
        }
        _selectedTests.addAll(newList);
        if (_selectedTests.size() > 0)
        {
          selectedTestsListModel.fireIntervalAdded(selectedTestsList, 0, _selectedTests.size());
        }
      }
    });
    addTestsButton.addActionListener(new ActionListener()
    {
      @Override
      public void actionPerformed(ActionEvent e)
      {
        // Read a cached list of all test classes in the application
        final List<String> allTests = loadAllTestsFile();
        // With no cache the placeholder text becomes an ordinary entry of allTests until Refresh
        // Types clears it.
        if (allTests.isEmpty())
        {
          allTests.add("Press the refresh button to load types");
        }
        // A copy handed to MyListModel; updateFilteredTestsList later refills it from allTests
        // without replacing it.
        final List<String> filteredTypes = new ArrayList<>(allTests);

        // Owned by the main dialog and modal, so this listener blocks at setVisible until Add or
        // Cancel disposes it.
        final JDialog addTestsDialog = new JDialog(dialog, "Add Tests...");
        addTestsDialog.setModal(true);
        addTestsDialog.setSize(700, 400);
        addTestsDialog.setLocationRelativeTo(dialog);

        // Display the list of test classes we found
        final JList<String> filteredTestsList = new JList<>(new MyListModel(filteredTypes));
        JScrollPane filteredTestsListScrollPane = new JScrollPane(filteredTestsList);
        addTestsDialog.add(filteredTestsListScrollPane, BorderLayout.CENTER);

        // Create the buttons at the bottom of the dialog
        JPanel addTestsButtonPanel = new JPanel();
        final JButton addButton = new JButton("Add");
        final JButton cancelButton = new JButton("Cancel");
        final JButton refreshTypesButton = new JButton("Refresh Types");
        addTestsButtonPanel.add(refreshTypesButton);
        addTestsButtonPanel.add(cancelButton);
        addTestsButtonPanel.add(addButton);
        addTestsDialog.add(addTestsButtonPanel, BorderLayout.SOUTH);

        // Create a field to filter the list with
        final JTextField filterField = new JTextField();
        addTestsDialog.add(filterField, BorderLayout.NORTH);

        addButton.addActionListener(new ActionListener()
        {
          @Override
          public void actionPerformed(ActionEvent e)
          {
            int oldSize = _selectedTests.size();
            // Appends the highlighted names in order without checking for duplicates; the event
            // then covers only the appended range oldSize..newSize.
            _selectedTests.addAll(filteredTestsList.getSelectedValuesList());
            int newSize = _selectedTests.size();
            if (newSize > oldSize)
            {
              selectedTestsListModel.fireIntervalAdded(filteredTestsList, oldSize, newSize);
            }
            addTestsDialog.dispose();
          }
        });
        cancelButton.addActionListener(new ActionListener()
        {
          @Override
          public void actionPerformed(ActionEvent e)
          {
            addTestsDialog.dispose();
          }
        });
        refreshTypesButton.addActionListener(new ActionListener()
        {
          @Override
          public void actionPerformed(ActionEvent e)
          {
            // Cleared in place because the filter listeners and updateFilteredTestsList hold this
            // same list object.
            allTests.clear();

            // Find all the test classes that are currently loaded
            Set<String> foundTests = new HashSet<>();
            for (CharSequence charSequence : TypeSystem.getAllTypeNames())
            {
              addTests(charSequence, allTests, foundTests);
            }
            // A second pass over the class names of the global module's class path, added to the
            // type names the type system already lists.
            IClassPath classPath = GosuShop.createClassPath(TypeSystem.getExecutionEnvironment().getGlobalModule(), true);
            for (String className : classPath.getFilteredClassNames())
            {
              addTests(className, allTests, foundTests);
            }

            // Sorted once here; filtering keeps this order, so the visible list stays
            // alphabetical.
            Collections.sort(allTests);

            // Re-apply the current filter to the refreshed list
            updateFilteredTestsList(allTests, filteredTypes, filterField, filteredTestsList);

            // Lets the next Add Tests open with this list without rescanning; a write failure is
            // rethrown.
            saveAllTestsFile(allTests);
          }
        });
        // All three document callbacks re-filter, so typing, deleting or attribute changes each
        // rebuild the visible list.
        filterField.getDocument().addDocumentListener(new DocumentListener()
        {
          @Override
          public void insertUpdate(DocumentEvent e)
          {
            updateFilteredTestsList(allTests, filteredTypes, filterField, filteredTestsList);
          }

          @Override
          public void removeUpdate(DocumentEvent e)
          {
            updateFilteredTestsList(allTests, filteredTypes, filterField, filteredTestsList);
          }

          @Override
          public void changedUpdate(DocumentEvent e)
          {
            updateFilteredTestsList(allTests, filteredTypes, filterField, filteredTestsList);
          }
        });

        addTestsDialog.setVisible(true);
      }
    });
    bottomButtonPanel.add(removeTestsButton);
    bottomButtonPanel.add(addTestsButton);
    bottomButtonPanel.add(cancelButton);
    bottomButtonPanel.add(runButton);
    dialog.add(bottomButtonPanel, BorderLayout.SOUTH);

    // Display the dialog, modally
    dialog.setVisible(true);

    // If the user clicked the run button...
    if (_runTests)
    {
      // Store the tests in a file in case we want to run them again next time
      saveSelectedTestsFile(_selectedTests);

      // Run these tests
      for (String test : _selectedTests)
      {
        // A name that no longer resolves gives null and is skipped without notice.
        IType type = TypeSystem.getByFullNameIfValid(test);
        if (type != null)
        {
          // Gosu classes go through the IType callback; any other resolved type is cast to
          // IJavaType and its backing class passed on.
          if (type instanceof IGosuClass)
          {
            _callback.addTypeToSuite(type);
          }
          else
          {
            _callback.addClassToSuite((Class<? extends TestCase>) ((IJavaType)type).getBackingClass());
          }
        }
      }
    }
  }

  /**
   * Accepts a name only if it ends in "Test" and was not seen before, then resolves it and keeps
   * Java or Gosu classes assignable to the base type; "a.FooTest" extending the base is kept,
   * "a.FooTests" is rejected by the suffix alone.
   */
  private void addTests(CharSequence charSequence, List<String> allTests, Set<String> foundTests)
  {
    String name = charSequence.toString();
    if (name.endsWith("Test") && foundTests.add(name))
    {
      try
      {
        IType type = TypeSystem.getByFullName(name);
        if ((type instanceof IJavaType || type instanceof IGosuClass) &&
            TypeUtil.isNominallyOrStructurallyAssignable(_testBaseType, type))
        {
          // Stores the resolved type's name, not the raw scanned string.
          allTests.add(type.getName());
        }
      }
      catch (Exception ex)
      {
        // Prints and moves on so one type that fails to resolve does not abort the whole scan.
        new RuntimeException("Skipping type " + name, ex).printStackTrace();
      }
    }
  }

  /**
   * Any failure, including a missing file on first use, yields an empty ArrayList, which callers
   * then add to and clear.
   */
  private List<String> loadAllTestsFile()
  {
    try
    {
      FileInputStream fis = new FileInputStream(_allTestsFilename);
      try
      {
        ObjectInputStream in = new ObjectInputStream(fis);
        // The format number written by saveAllTestsFile is read and ignored; it must still be
        // consumed to reach the list.
        in.readInt();
        //noinspection unchecked
        return (List<String>) in.readObject();
      }
      finally
      {
        fis.close();
      }
    }
    catch (Exception e)
    {
      return new ArrayList<>();
    }
  }

  /**
   * Writes format marker 1 then the list; any I/O error is rethrown unchecked through forceThrow.
   */
  private void saveAllTestsFile(List<String> list)
  {
    try
    {
      ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(_allTestsFilename));
      out.writeInt(1); // File format
      out.writeObject(list);
      out.close();
    }
    catch (Exception ex)
    {
      throw GosuExceptionUtil.forceThrow(ex);
    }
  }

  /**
   * Same format and fallback as loadAllTestsFile, but for the last chosen tests; the result
   * becomes the mutable _selectedTests.
   */
  private List<String> loadSelectedTestsFile()
  {
    try
    {
      FileInputStream fis = new FileInputStream(_selectedTestsFilename);
      try
      {
        ObjectInputStream in = new ObjectInputStream(fis);
        in.readInt();
        //noinspection unchecked
        return (List<String>) in.readObject();
      }
      finally
      {
        fis.close();
      }
    }
    catch (Exception e)
    {
      return new ArrayList<>();
    }
  }

  private void saveSelectedTestsFile(List<String> list)
  {
    try
    {
      ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(_selectedTestsFilename));
      out.writeInt(1); // File format
      out.writeObject(list);
      out.close();
    }
    catch (Exception ex)
    {
      throw GosuExceptionUtil.forceThrow(ex);
    }
  }

  /**
   * A filter without a dot matches anywhere in the simple name, one with a dot matches the start
   * of the full name, both lowercased; "foo" matches "a.b.MyFooTest", "a.b." matches every type in
   * a.b, and an empty filter matches all.
   */
  private void updateFilteredTestsList(List<String> allTypes, List<String> filteredTypes, JTextField filterField, JList testList)
  {
    String filter = filterField.getText().toLowerCase();
    boolean substring = filter.indexOf('.') < 0;

    int oldSize = filteredTypes.size();
    // Cleared in place because MyListModel reads this exact list.
    filteredTypes.clear();
    MyListModel model = (MyListModel) testList.getModel();
    if (oldSize > 0)
    {
      model.fireIntervalRemoved(testList, 0, oldSize);
    }

    for (String typename : allTypes)
    {
      boolean matches = false;
      if (substring && GosuClassUtil.getNameNoPackage(typename).toLowerCase().contains(filter))
      {
        matches = true;
      }
      else if (!substring && typename.toLowerCase().startsWith(filter))
      {
        matches = true;
      }
      if (matches)
      {
        filteredTypes.add(typename);
      }
    }

    if (!filteredTypes.isEmpty())
    {
      model.fireIntervalAdded(testList, 0, filteredTypes.size());
    }
  }

  /**
   * Receives each chosen test after Run: Gosu classes as IType, others as their backing Java
   * class.
   */
  public interface Callback
  {
    void addTypeToSuite(IType gosuType);
    void addClassToSuite(Class<? extends TestCase> javaClass);
  }

  /**
   * Reads the caller's list directly, so the view changes only when one of the widened fire
   * methods is called after an edit.
   */
  private class MyListModel extends AbstractListModel<String>
  {
    private final List<String> _filteredTypes;

    MyListModel(List<String> filteredTypes)
    {
      _filteredTypes = filteredTypes;
    }

    @Override
    public int getSize()
    {
      return _filteredTypes.size();
    }

    @Override
    public String getElementAt(int index)
    {
      return _filteredTypes.get(index);
    }

    @Override
    public void fireIntervalAdded(Object source, int index0, int index1)
    {
      super.fireIntervalAdded(source, index0, index1); // expose protected method
    }

    @Override
    public void fireIntervalRemoved(Object source, int index0, int index1)
    {
      super.fireIntervalRemoved(source, index0, index1); // expose protected method
    }
  }

  /**
   * Reads the outer _selectedTests on every call, so that field must be loaded before the dialog
   * is shown.
   */
  private class SelectedTestsListModel extends AbstractListModel<String>
  {
    @Override
    public int getSize()
    {
      return _selectedTests.size();
    }

    @Override
    public String getElementAt(int index)
    {
      return _selectedTests.get(index);
    }

    @Override
    public void fireIntervalAdded(Object source, int index0, int index1)
    {
      super.fireIntervalAdded(source, index0, index1); // expose protected method
    }

    @Override
    public void fireIntervalRemoved(Object source, int index0, int index1)
    {
      super.fireIntervalRemoved(source, index0, index1); // expose protected method
    }
  }

}
