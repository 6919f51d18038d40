// Stand-in for the platform's template plugin helpers: the block that sets up a script host for a template.
package gw.document;

import gw.plugin.script.IScriptHost;

public class TemplatePluginUtils {
  public interface TemplateSetupBlock {
    void execute(IScriptHost host);
  }
}
