/*
 * Static Swing helpers for showing SQL text. getSQLComponent returns a read-only, transparent
 * field holding a shortened copy of the SQL; clicking it opens a modeless dialog. The dialog shows
 * the full SQL, pretty-printed by a separate SQL printer directly into a text pane's styled
 * document.
 */
package gw.api.profiler;

import com.elnovio.commons.util.TruncatedString;
import com.elnovio.pl.perfdownload.platform.analyzer.sql.SQLPrettyPrinterFactory;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.JTextPane;

final class SQLHelper {

  public static final String TOOLTIP_TEXT = "Click to show formatted SQL";

  private SQLHelper() {}

  public static JPanel getSQLComponent(final String sqlToFormat) {
    JPanel sqlPanel = new JPanel();
    sqlPanel.setLayout(new BorderLayout());

    // Only the displayed text is shortened, using a length of 100; the full string is captured for
    // the popup.
    JTextField sqlField = new JTextField(new TruncatedString(sqlToFormat, 100).toString());
    sqlField.setEditable(false);
    sqlField.setOpaque(false);
    sqlPanel.add(sqlField, BorderLayout.CENTER);
    // Every click opens a new dialog, so repeated clicks produce several windows.
    sqlField.addMouseListener(new MouseAdapter() {
      public void mouseClicked(MouseEvent e) {
        showSQLAsDialogPopup(sqlToFormat);
      }
    });
    sqlPanel.setToolTipText(TOOLTIP_TEXT);

    return sqlPanel;
  }

  public static void showSQLAsDialogPopup(final String sqlToFormat) {
    JDialog dialog = new JDialog();
    // Modeless so the rest of the application stays usable while the SQL is open.
    dialog.setModalityType(Dialog.ModalityType.MODELESS);
    dialog.getContentPane().setLayout(new BorderLayout());
    JPanel panel = new JPanel(new BorderLayout());
    dialog.getContentPane().add(panel, BorderLayout.CENTER);
    JTextPane textPane = new JTextPane();
    textPane.setEditable(false);
    formatSQL(textPane, sqlToFormat);
    panel.add(new JScrollPane(textPane), BorderLayout.CENTER);
    // pack sizes the dialog to the formatted content before it is shown.
    dialog.pack();
    dialog.setVisible(true);
  }

  public static void formatSQL(JTextPane textPane, String sqlToFormat) {
    // Formatting writes straight into the pane's document, so the pane must be created before this
    // call.
    SQLPrettyPrinterFactory.getSQLPrettyPrinter().printInSwingDocument(sqlToFormat, textPane.getStyledDocument());
  }
}
