/*
 * Builds a scrollable details view for the frame node selected in the stack navigator and puts it
 * into the viewer panel. A header row shows the node's time per profiler category, with one
 * read-only field per category in a single-row grid padded with blank fields. Below it, up to five
 * frame detail panels are nested, each placed in the center of the previous one so they stack top
 * to bottom. An "N more ..." label ends the chain when frames were left out.
 */
package gw.api.profiler;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.GridLayout;
import java.util.List;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;

/**
* A helper class that builds profiler frame details panel showing information for nodes in the stack navigator.
*/
final class FrameNodeDetails
{
  /**
   * Caps how many frames get their own detail panel; the remaining frames are only counted in the
   * trailing label.
   */
  private static final int MAX_NUM_FRAME_DETAILS_TO_SHOW = 5;

  private FrameNodeDetails()
  {
  }

  public static void showFrameNodeDetails( final ProfilerStackNavigatorAnalysisViewerPanel stackViewerPanel, StackProcessor.FrameNode frameNode )
  {
    List<ProfilerFrame> profilerFrames = frameNode.getProfilerFrames();

    // Computed from the full list before the loop, so the label appears only when frames were cut;
    // exactly five frames shows no label.
    boolean shouldShowElipses = profilerFrames.size() > MAX_NUM_FRAME_DETAILS_TO_SHOW;

    JPanel categoryPanel = new JPanel( new BorderLayout() );
    categoryPanel.add( createCategoryInfoPanel( frameNode ), BorderLayout.NORTH );

    JPanel outerPanel = new JPanel( new BorderLayout() );
    categoryPanel.add( outerPanel, BorderLayout.CENTER );

    // Each frame panel goes into the CENTER of the previous one with its details at NORTH;
    // lastPanel tracks the innermost panel, where the next one nests.
    JPanel lastPanel = outerPanel;
    int count = 0;

    for( ProfilerFrame profilerFrame : profilerFrames )
    {
      JPanel panel = new JPanel();
      panel.setLayout( new BorderLayout() );
      panel.add( new FrameDetailsPanel( stackViewerPanel.getAnalysisPicker(), profilerFrame ), BorderLayout.NORTH );

      lastPanel.add( panel, BorderLayout.CENTER );
      lastPanel = panel;

      count++;
      // The break leaves lastPanel on the fifth panel, whose CENTER then takes the ellipsis label.
      if( count == MAX_NUM_FRAME_DETAILS_TO_SHOW )
      {
        break;
      }
    }
    if( shouldShowElipses )
    {
      // Example: 8 frames gives five detail panels and the label "3 more ...".
      lastPanel.add( new JLabel( profilerFrames.size() - MAX_NUM_FRAME_DETAILS_TO_SHOW + " more ..." ), BorderLayout.CENTER );
    }
    // The nested panels can grow taller than the area, hence the scroll pane; revalidate then lays
    // out the replaced content.
    stackViewerPanel.replaceProfilerFrameDetailsPanel( new JScrollPane( categoryPanel ) );
    stackViewerPanel.revalidate();
  }

  private static JPanel createCategoryInfoPanel( StackProcessor.FrameNode frameNode )
  {
    JPanel outerPanel = new JPanel( new BorderLayout() );
    JLabel label = new JLabel( "Time spent by this node per category: " );
    label.setOpaque( true );
    label.setBackground( Color.WHITE );
    label.setBorder( BorderFactory.createEmptyBorder( 5, 5, 5, 5 ) );
    outerPanel.add( label, BorderLayout.WEST );

    int numCategories = ProfilerCategory.values().length;
    // One row with a cell per enum constant, so the header has the same layout whichever
    // categories have recorded time.
    final JPanel panel = new JPanel( new GridLayout( 1, numCategories ) );
    outerPanel.add( panel, BorderLayout.CENTER );

    int countCategoriesPrinted = 0;
    for( Map.Entry<ProfilerCategory, Integer> entry : frameNode.getCategoryTimesSorted() )
    {
      ProfilerCategory profilerCategory = entry.getKey();
      Integer categoryTime = entry.getValue();
      // Each field reads the category name, then the CategoryTimeInfo text built from that
      // category's time and the node's whole frame time.
      JTextField info = createAndAddInfoField( panel, profilerCategory.toString() + ": " + new CategoryRendererHelper.CategoryTimeInfo( categoryTime, frameNode.getFrameTime() ).toString() );
      CategoryRendererHelper.renderCategory( info, profilerCategory );
      countCategoriesPrinted++;
    }

    // Pads with blank fields up to the number of categories, so the grid always splits into the
    // same number of cells; e.g. 2 timed categories out of 5 adds 3 blanks.
    for( int i = countCategoriesPrinted; i < numCategories; i++ )
    {
      createAndAddInfoField( panel, "" );
      countCategoriesPrinted++;
    }
    assert countCategoriesPrinted == numCategories;
    return outerPanel;
  }

  /**
   * Read-only field with a 5-pixel left inset, added to the grid; it is returned so the category
   * loop can style it.
   */
  private static JTextField createAndAddInfoField( JPanel panel, String infoText )
  {
    JTextField info = new JTextField( infoText );
    info.setBorder( BorderFactory.createEmptyBorder( 0, 5, 0, 0 ) );
    info.setEditable( false );
    panel.add( info );
    return info;
  }
}
