/*
 * Builds a one-row save control made of a prompt label, a path field and a button. Pressing Enter
 * in the field and approving the save dialog both lead to doSaveFile. That method settles the file
 * extension, writes the final path back into the field, and passes the Runnable built by the
 * supplied SaveFileAction to the wait dialog.
 */
package gw.api.profiler;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.filechooser.FileNameExtensionFilter;

import org.apache.commons.lang.StringUtils;

class SaveFilePanel extends JPanel {
  SaveFilePanel(final String prompt, final String buttonText, final String progressInfo,
                final String extension, final SaveFileAction action) {
    super(new BorderLayout());

    add(new JLabel(prompt), BorderLayout.WEST);
    final JTextField filePathTextField = new JTextField();
    add(filePathTextField, BorderLayout.CENTER);
    filePathTextField.addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent e) {
        doSaveFile(progressInfo, extension, filePathTextField, filePathTextField.getText(), action);
      }
    });

    final JButton saveButton = new JButton(buttonText);
    add(saveButton, BorderLayout.EAST);
    saveButton.addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent e) {
        final JFileChooser chooser;
        // The chooser opens in the typed directory, or in the parent of a typed file path; with an
        // empty field it opens in the chooser's default directory.
        if (StringUtils.isEmpty(filePathTextField.getText())) {
          chooser = new JFileChooser();
        } else {
          final File file = new File(filePathTextField.getText());
          if (file.isDirectory()) {
            chooser = new JFileChooser(file);
          } else {
            chooser = new JFileChooser(file.getParentFile());
          }
        }
        // A null extension leaves the dialog unfiltered and, in doSaveFile, leaves the path as
        // entered.
        if (extension != null) {
          chooser.setFileFilter(new FileNameExtensionFilter(extension.toUpperCase(), extension.toLowerCase()));
        }
        int returnValue = chooser.showSaveDialog(saveButton);
        if (returnValue == JFileChooser.APPROVE_OPTION) {
          doSaveFile(progressInfo, extension, filePathTextField, chooser.getSelectedFile().getAbsolutePath(), action);
        }
      }
    });
    revalidate();
  }

  private void doSaveFile(final String progressInfo, final String extension,
                          JTextField filePathTextField, String filePath, final SaveFileAction action) {
    // The suffix check ignores case: with extension "csv", "out.CSV" is kept as is and "out"
    // becomes "out.csv".
    if (extension != null && !filePath.toLowerCase().endsWith("." + extension.toLowerCase())) {
      filePath = filePath + "." + extension.toLowerCase();
    }
    // The field shows the final path, so the next browse starts from that file's folder.
    filePathTextField.setText(filePath);
    PleaseWaitDialogBox.INSTANCE.wait(SwingUtilities.getWindowAncestor(SaveFilePanel.this),
      progressInfo, action.createRunnable(filePath));
  }

  /**
   * Supplies the work for a chosen path; the Runnable it returns is handed to the wait dialog with
   * progressInfo as its message.
   */
  interface SaveFileAction {
    Runnable createRunnable(String filePath);
  }
}
