/*
 * Single undecorated, application-modal "please wait" dialog shown while work runs on the
 * LazinessHelper thread. Called from the event dispatch thread, wait submits the wrapped work to
 * that thread and then shows the dialog. Called from that worker thread, it runs the work directly
 * and only queues the message update. RunnableWrapper reports exceptions in a message box, keeps
 * the dialog up for at least 800 ms, and then queues disposal on the event thread.
 */
package gw.api.profiler;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.Window;

import javax.swing.BorderFactory;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;

class PleaseWaitDialogBox extends JDialog
{
  public static final PleaseWaitDialogBox INSTANCE = new PleaseWaitDialogBox();

  /**
   * One shared runnable used for every dispose request queued to the event thread.
   */
  private final Runnable _dispose =
    new Runnable()
    {
      public void run()
      {
        dispose();
      }
    };

  private JLabel _messageLabel;

  private PleaseWaitDialogBox()
  {
    setModalityType( Dialog.ModalityType.APPLICATION_MODAL );
    setTitle( "Don't panic" );
    setLayout( new BorderLayout() );
    _messageLabel = new JLabel();
    _messageLabel.setHorizontalAlignment( SwingConstants.CENTER );

    JPanel main = new JPanel( new BorderLayout() );
    main.setBorder( BorderFactory.createCompoundBorder(
      BorderFactory.createRaisedBevelBorder(),
      BorderFactory.createEmptyBorder( 10, 10, 10, 10 ) ) );

    main.add( _messageLabel, BorderLayout.CENTER );
    add( main, BorderLayout.CENTER );

    setVisible( false );
    // Disabled and with closing ignored, the user cannot dismiss it; it goes away through the
    // dispose runnable.
    setEnabled( false );
    setUndecorated( true );
    setDefaultCloseOperation( WindowConstants.DO_NOTHING_ON_CLOSE );
  }

  public void wait( final Window win, final String message, final Runnable workRunnable )
  {
    final Runnable setMessageLabelRunnable =
      new Runnable()
      {
        public void run()
        {
          _messageLabel.setText( message );
          // Packing first means getWidth and getHeight reflect the new message when centerOn uses
          // them.
          pack();

          // If it is already showing, only the text and size change and the position stays, e.g.
          // when a worker-thread call updates the message.
          if( !isVisible() )
          {
            if( win != null )
            {
              centerOn( win.getX(), win.getY(), win.getWidth(), win.getHeight() );
            }
            else
            {
              Dimension scr = Toolkit.getDefaultToolkit().getScreenSize();
              centerOn( 0, 0, scr.width, scr.height );
            }
            // A visible application-modal dialog blocks this call on the event thread until
            // dispose, which is why the work is submitted before this runnable runs.
            setVisible( true );
          }
        }
      };

    if( LazinessHelper.getInstance().isExecutingInThread() )
    {
      SwingUtilities.invokeLater( setMessageLabelRunnable );
      // Runs the work synchronously on the worker thread, while the label update waits in the
      // event queue.
      workRunnable.run();
    }
    else
    {
      assert SwingUtilities.isEventDispatchThread() : "Not in either EventDispatchThread or in Laziness thread, but was in: " + Thread.currentThread().getName();
      LazinessHelper.getInstance().execute( new RunnableWrapper( workRunnable ) );
      setMessageLabelRunnable.run();
    }
  }

  private void centerOn( int x, int y, int w, int h )
  {
    // Example: window at x=100 with width 800 and dialog width 200 gives lx = 100 + 300 = 400.
    int lx = x + (w - getWidth()) / 2;
    int ly = y + (h - getHeight()) / 2;
    setLocation( lx, ly );
  }

  private final class RunnableWrapper implements Runnable
  {
    private final Runnable _runnable;

    public RunnableWrapper( Runnable runnable )
    {
      _runnable = runnable;
    }

    public void run()
    {
      long mark = System.currentTimeMillis();
      try
      {
        _runnable.run();
      }
      catch( final Exception e )
      {
        // The exception is printed and shown but not rethrown, so the wrapper still goes on to the
        // delay and disposal.
        e.printStackTrace();
        // Show the error dialog on the EDT
        SwingUtilities.invokeLater( new Runnable()
        {
          @Override
          public void run()
          {
           JOptionPane.showMessageDialog( SwingUtilities.getWindowAncestor( PleaseWaitDialogBox.this ), e.getClass().getSimpleName() + ": " + e.getMessage() );
          }
        } );
      }
      catch( Error e )
      {
        // An Error disposes the dialog at once and propagates, skipping the minimum display time.
        SwingUtilities.invokeLater( _dispose );
        throw e;
      }
      // Example: work that took 300 ms sleeps 500 ms more; work taking 800 ms or longer sleeps 0.
      long sleep = Math.max( 0, 800 - (System.currentTimeMillis() - mark) );
      if( sleep > 0 )
      {
        try
        {
          Thread.sleep( sleep );
        }
        catch( Throwable e )
        {
          // ignore
        }
      }
      // Disposal runs on the event thread and releases the modal setVisible call that is blocked
      // there.
      SwingUtilities.invokeLater( _dispose );
    }
  }
}
