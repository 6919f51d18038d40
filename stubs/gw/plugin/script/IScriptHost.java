// Stand-in for the platform's host that runs template scripts with named, typed symbols.
package gw.plugin.script;

public interface IScriptHost {
  void putSymbol(String name, String type, Object value);
}
