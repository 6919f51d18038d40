// Stand-in for the platform's execution environment; it holds the one global module.
package gw.lang.reflect.module;

public class IExecutionEnvironment {
  private final IModule _globalModule = new IModule();

  public IModule getGlobalModule() {
    return _globalModule;
  }
}
