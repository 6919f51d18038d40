/*
 * Shows the stack picker in a window. It reads stacks from the zip named by the first argument, or
 * from the hand-made stacks, prints the sanity-check result, then shows the picker with a Find
 * Query button above it.
 */
package gw.api.profiler;

import java.io.File;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;

/**
 * The README's example: opens the stack picker in a frame over a zip of stacks, or over the hand-made stacks.
 */
public final class StackPickerPanelExample {
  private StackPickerPanelExample() {
  }

  public static void main(String[] args) throws Exception {
    final ProfilerDataSource stacks = args.length > 0
        ? ProfilerStacksDownloaderUploader.readProfilerStacksFromZipFile(new File(args[0])) : HandMadeStacks.read();
    ProfilerDumpInitializationAndSanityChecks checks = new ProfilerDumpInitializationAndSanityChecks(stacks);
    checks.runSanityChecks();
    System.out.println(checks.hasIssues() ? "Issues: " + checks.getIssues() : "No issues in the stacks");
    // The Swing components are built on the event dispatch thread.
    SwingUtilities.invokeLater(() -> {
      JFrame frame = new JFrame("Profiler stacks");
      StackPickerPanel stackPicker = new StackPickerPanel(stacks);
      JButton findQuery = new JButton("Find Query...");
      findQuery.addActionListener(e -> new FindQueryDialog(stackPicker).setVisible(true));
      // Added without a constraint, the picker takes the content pane's center, and the button
      // goes north.
      frame.add(stackPicker);
      frame.add(findQuery, java.awt.BorderLayout.NORTH);
      frame.setDefaultCloseOperation(WindowConstants.EXIT_ON_CLOSE);
      frame.setSize(1200, 800);
      frame.setVisible(true);
    });
  }
}
