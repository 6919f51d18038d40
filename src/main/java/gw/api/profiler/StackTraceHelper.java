/*
 * Builds Swing components for stack trace properties: a read-only one-line field showing a
 * truncated trace whose click handler opens the full text in a separate dialog.
 * isStackTraceProperty tells callers which property names get this treatment.
 */
package gw.api.profiler;

import com.elnovio.commons.util.TruncatedString;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;

/**
 * Produces detailed stack trace output.
 */
final class StackTraceHelper {

  public static final String TOOLTIP_TEXT = "Click to show formatted stack trace";

  /**
   * Exact, case-sensitive property names that hold stack traces, the same ones TableHelper reads
   * for its stack trace columns.
   */
  private static final Set<String> STACKTRACE_PROPERTY_NAMES;

  static {
    Set<String> set = new HashSet<String>( 3 );
    set.add( "StackTrace" );
    set.add( "Filtered StackTrace" );
    set.add( "PCF StackTrace" );
    STACKTRACE_PROPERTY_NAMES = Collections.unmodifiableSet( set );
  }

  private StackTraceHelper() {
  }

  public static boolean isStackTraceProperty( String propertyName ) {
    return STACKTRACE_PROPERTY_NAMES.contains( propertyName );
  }

  public static JPanel getStackTraceComponent( final String stackTrace ) {
    final JPanel stackPanel = new JPanel();
    stackPanel.setLayout( new BorderLayout() );
    // Shows the trace cut by TruncatedString with a limit of 100; the full text stays in the
    // captured stackTrace for the click handler.
    final JTextField stackField = new JTextField( new TruncatedString( stackTrace, 100 ).toString() );
    stackField.setEditable( false );
    // Non-opaque so the panel background shows through.
    stackField.setOpaque( false );
    stackPanel.add( stackField, BorderLayout.CENTER );
    stackField.addMouseListener( new MouseAdapter() {

      @Override
      public void mouseClicked( MouseEvent e ) {
        // Each click opens a new dialog, so repeated clicks give several windows.
        showStackTraceAsDialog( stackTrace );
      }
    } );
    return stackPanel;
  }

  public static void showStackTraceAsDialog( String stackTrace ) {
    final JDialog dialog = new JDialog();
    // Modeless, so the rest of the UI stays usable while the trace is open.
    dialog.setModalityType( Dialog.ModalityType.MODELESS );
    dialog.getContentPane().setLayout( new BorderLayout() );
    final JPanel panel = new JPanel( new BorderLayout() );
    dialog.getContentPane().add( panel, BorderLayout.CENTER );
    final JTextArea textArea = new JTextArea( stackTrace );
    textArea.setEditable( false );
    panel.add( new JScrollPane( textArea ), BorderLayout.CENTER );
    // pack sizes the dialog to the text area's preferred size before it is shown.
    dialog.pack();
    dialog.setVisible( true );
  }
}
