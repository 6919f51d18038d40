/*
 * Panel with a save-to-CSV control. When the user saves, it creates an instance of the Gosu type
 * gw.api.profiler.ProfilerStackToCSV through its String constructor, using the chosen file path,
 * and runs it on this panel's stack. The constructor is looked up once and shared by every panel.
 */
package gw.api.profiler;

import gw.lang.reflect.IConstructorInfo;
import gw.lang.reflect.IType;
import gw.lang.reflect.ITypeInfo;
import gw.lang.reflect.TypeSystem;
import gw.lang.reflect.java.JavaTypes;

import java.awt.BorderLayout;

import javax.swing.JPanel;
import javax.swing.JTabbedPane;

final class ProfilerStackToCSVViewerPanel extends AnalysisViewerPanel {

  public static AnalysisPanel.AnalysisViewerPanelProvider PROVIDER = new AnalysisPanel.AnalysisViewerPanelProvider(){
    public AnalysisViewerPanel createPanel(JTabbedPane analysisPicker, final ProfilerDataSource profilerDataSource, final ProfilerStack profilerStack) {
      return new ProfilerStackToCSVViewerPanel(profilerStack);
    }
  };

  /**
   * Resolved in the static initialiser, so the type lookup happens when this class is initialised
   * rather than on each save.
   */
  private static final IConstructorInfo ANALYZER_CONSTRUCTOR;

  static {
    IType type = TypeSystem.getByFullName("gw.api.profiler.ProfilerStackToCSV");
    ITypeInfo typeInfo = type.getTypeInfo();
    ANALYZER_CONSTRUCTOR = typeInfo.getConstructor(JavaTypes.STRING());
  }

  public ProfilerStackToCSVViewerPanel(final ProfilerStack profilerStack) {
    setLayout(new BorderLayout());

    JPanel panel = new SaveFilePanel("CSV file: ", "Save to CSV...", "Saving to CSV", "csv", new SaveFilePanel.SaveFileAction() {
      public Runnable createRunnable(final String filePath) {
        // A new runnable is built for each chosen path, and it captures both that path and the
        // panel's stack.
        return new Runnable(){
          public void run() {
            ProfilerStackAnalyzer<Void> analyzer =
                (ProfilerStackAnalyzer<Void>) ANALYZER_CONSTRUCTOR.getConstructor().newInstance(filePath);
            analyzer.analyze(profilerStack);
          }
        };
      }
    });

    add(panel, BorderLayout.NORTH);
  }

}
