/*
 * Builds a read-only, scrollable name and value view of one profiler frame. Two single-column
 * grids sit side by side, labels on the left and values on the right. They are filled in lockstep,
 * so row i of one lines up with row i of the other. There are six fixed rows (tag, path, offset
 * and three timings), followed by the frame's properties and counters sorted by name. Each value
 * appears as an SQL component, a stack trace component or a plain text field, depending on its
 * name. The offset row adds a button that asks AnalysisPanel to show context around this frame.
 */
package gw.api.profiler;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;

class FrameDetailsPanel extends JPanel {

  private static final String OFFSET_DISPLAY_NAME = "Offset";

  FrameDetailsPanel(final JTabbedPane analysisPicker, final ProfilerFrame frame) {

    setLayout(new BorderLayout());
    JPanel outerPanel = new JPanel();
    Map<String, Object> propertiesAndCounters = frame.getPropertiesAndCounters();
    List<String> keys = new ArrayList<String>(propertiesAndCounters.keySet());
    // Sorting gives the extra rows a fixed alphabetical order instead of map iteration order.
    Collections.sort(keys);
    outerPanel.setLayout(new BorderLayout());
    JPanel namesPanel = new JPanel();
    outerPanel.add(namesPanel, BorderLayout.WEST);
    JPanel valuesPanel = new JPanel();
    outerPanel.add(valuesPanel, BorderLayout.CENTER);
    // The row count is the number of properties plus the 6 fixed rows, so each grid has one cell
    // per pair. For example, 4 properties give 10 rows.
    namesPanel.setLayout(new GridLayout(propertiesAndCounters.size() + 6, 1));
    valuesPanel.setLayout(new GridLayout(propertiesAndCounters.size() + 6, 1));
    // Only the names grid gets the label background. Each value component sets its own white
    // background.
    namesPanel.setBackground(StyleHelper.LABEL_BACKGROUND);

    addNameValuePair(namesPanel, valuesPanel, "Tag", frame.getTag().getName(), "Profiler Tag");
    addNameValuePair(namesPanel, valuesPanel, "Path", frame.getPath(), "Path to frame");
    addOffsetInfo(namesPanel, valuesPanel, frame.getOffset(), "Offset from start of profile", analysisPicker, frame);
    addNameValuePair(namesPanel, valuesPanel, "Elapsed Time (ms)", getTimeString(frame.getElapsedTime()), "Time elapsed between start and end of this frame. This is the <Frame Time> + <Children Elapsed Time>.");
    addNameValuePair(namesPanel, valuesPanel, "Frame Time (ms)", getTimeString(frame.getFrameTime()), "Time spent in frame, excluding children.");
    String childrenElapsedTimeString;
    // A frame with no children shows "No children" instead of a time, so its 0 is not displayed as
    // " < 1".
    if (frame.getNumChildren() > 0) {
      childrenElapsedTimeString = getTimeString(frame.getChildrenElapsedTime());
    } else {
      childrenElapsedTimeString = "No children";
    }
    addNameValuePair(namesPanel, valuesPanel, "Children Elapsed Time (ms)", childrenElapsedTimeString, "Time spent in children, excluding this frame.");

    for (String key : keys) {
      Object value = propertiesAndCounters.get(key);
      // Properties and counters are shown through toString and get no tooltip.
      addNameValuePair(namesPanel, valuesPanel, key, value.toString(), null);
    }

    JScrollPane scrollPane = new JScrollPane(outerPanel);
    // In the NORTH position, the scroll pane keeps its preferred height at the top of the panel.
    add(scrollPane, BorderLayout.NORTH);
  }

  private String getTimeString(int time) {
    // A time of 0 is shown as " < 1", and any other value as its decimal string. For example, 12
    // gives "12".
    if (time == 0) {
      return " < 1";
    } else {
      return Integer.toString(time);
    }
  }

  private void addNameValuePair(JPanel namesPanel, JPanel valuesPanel, String name, String value, String toolTipText) {
    JLabel nameLabel = new JLabel(name);
    nameLabel.setToolTipText(toolTipText);
    nameLabel.setBorder(BorderFactory.createEmptyBorder(0, 5, 0, 5));
    namesPanel.add(nameLabel);
    // The name selects the widget. Exactly "Sql" gets the SQL component, names accepted by
    // StackTraceHelper get a stack trace component, and all other names get a read-only text
    // field. Each branch adds exactly one component, which keeps the two grids aligned.
    if (name.equals("Sql")) {
      JPanel sqlComponent = SQLHelper.getSQLComponent(value);
      sqlComponent.setBackground(Color.WHITE);
      valuesPanel.add(sqlComponent);
    } else if (StackTraceHelper.isStackTraceProperty(name)) {
      JPanel stackTraceComponent = StackTraceHelper.getStackTraceComponent(value);
      // Unlike the SQL component, the stack trace component also receives the tooltip.
      stackTraceComponent.setToolTipText(toolTipText);
      stackTraceComponent.setBackground(Color.WHITE);
      valuesPanel.add(stackTraceComponent);
    } else {
      JTextField valueField = new JTextField(value);
      valueField.setEditable(false);
      valueField.setToolTipText(toolTipText);
      valueField.setBackground(Color.WHITE);
      valuesPanel.add(valueField);
    }
  }

  /**
   * The offset row is built here instead of through addNameValuePair so that the value can sit
   * beside a context button.
   */
  private void addOffsetInfo(JPanel namesPanel, JPanel valuesPanel, int offset, String toolTipText, final JTabbedPane analysisPicker, final ProfilerFrame frame) {
    JLabel nameLabel = new JLabel(OFFSET_DISPLAY_NAME);
    nameLabel.setToolTipText(toolTipText);
    nameLabel.setBorder(BorderFactory.createEmptyBorder(0, 5, 0, 5));
    namesPanel.add(nameLabel);
    JPanel offsetPanel = new JPanel(new BorderLayout());
    JTextField valueField = new JTextField(Integer.toString(offset));
    valueField.setEditable(false);
    valueField.setToolTipText(toolTipText);
    valueField.setBackground(Color.WHITE);
    valuesPanel.add(valueField);
    // A Swing component has only one parent, so adding the field to offsetPanel moves it out of
    // valuesPanel. The grid then gets offsetPanel as this row's single cell, and the rows stay
    // aligned.
    offsetPanel.add(valueField, BorderLayout.CENTER);
    JButton showContext = new JButton("Show context around this");
    offsetPanel.add(showContext, BorderLayout.EAST);
    // The listener captures analysisPicker and frame, which is why those parameters are final.
    showContext.addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent e) {
        AnalysisPanel.showContextAround(analysisPicker, frame);
      }
    });
    valuesPanel.add(offsetPanel);
  }
}
