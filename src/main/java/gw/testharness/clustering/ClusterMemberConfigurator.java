/*
 * Builds a configurator that holds an ordered list of DependencyReplacers. replaceComponents runs
 * each replace in order and records its returned original with the replacer in a static list
 * shared by all instances. restoreConfiguration walks that list in reverse, hands each replacer
 * its recorded original, then empties the list. modifyConfiguration does nothing. The two built-in
 * replacers swap the PLDependencies environment and a system property.
 */
package gw.testharness.clustering;

import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Lists;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.server.config.manager.MutableSystemConfigurationImpl;
import com.elnovio.pl.system.service.GWEnvironment;
import com.elnovio.pl.system.service.TestGWEnvironment;

import gw.util.Pair;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * Class used for modifying cluster configuration on members.
 */
public class ClusterMemberConfigurator implements IClusterConfigurator {

  /**
   * Static, so records from every configurator in this JVM pile up until restoreConfiguration
   * runs.
   */
  private static final List<Pair<?, DependencyReplacer<?>>> _originalDependencies = new ArrayList<Pair<?, DependencyReplacer<?>>>();

  private final List<DependencyReplacer<?>> _replacers;

  private ClusterMemberConfigurator(List<DependencyReplacer<?>> replacers) {
    _replacers = replacers;
  }

  @Override
  public void replaceComponents() {
    //noinspection unchecked
    for (DependencyReplacer<?> replacer : _replacers) {
      // The returned previous value may be null, for example for an unset system property; restore
      // later receives that null.
      Object original = replacer.replace();
      _originalDependencies.add(new Pair(original, replacer));
    }
  }

  @Override
  public void modifyConfiguration(MutableSystemConfigurationImpl config) {
  }

  static void restoreConfiguration() {
    // Reverse order matters when two replacers touch the same dependency. If property P goes A→B
    // and then B→C, restoring C→B and then B→A ends at A, while forward order would end at B.
    for (Pair<?, DependencyReplacer<?>> dependency : Lists.reverse(_originalDependencies)) {
      //noinspection unchecked
      final Object original = dependency.getFirst();
      DependencyReplacer<Object> replacer = (DependencyReplacer<Object>) dependency.getSecond();
      replacer.restore(original);
    }
    // Cleared so that a second restore does not apply the old originals again.
    _originalDependencies.clear();
  }

  public static Builder builder() {
    return new Builder();
  }

  public static IClusterConfigurator replaceEnvironment(final String env, final Set<String> roles) {
    return builder().replaceEnvironment(env, roles).build();
  }

  public static class Builder {
    /**
     * build passes this same list without copying, so replacers added after build also appear in
     * the built configurator.
     */
    private final List<DependencyReplacer<?>> _replacers = new ArrayList<>();

    private Builder() {}

    public Builder replaceDependency(DependencyReplacer<?> replacer) {
      _replacers.add(replacer);
      return this;
    }

    public Builder replaceEnvironment(String env, Set<String> roles) {
      return replaceDependency(new EnvironmentReplacer(env, roles));
    }

    public Builder replaceSystemProperty(String systemPropertyName, String systemPropertyValue) {
      return replaceDependency(new SystemPropertyReplacer(systemPropertyName, systemPropertyValue));
    }

    public IClusterConfigurator build() {
      return new ClusterMemberConfigurator(_replacers);
    }
  }

  private static class EnvironmentReplacer implements DependencyReplacer<GWEnvironment> {

    private final Set<String> _serverRoles;
    private final String _env;

    public EnvironmentReplacer(String env, Set<String> serverRoles) {
      // ImmutableSet.copyOf rejects null roles with NullPointerException, at construction rather
      // than at replace time.
      _serverRoles = ImmutableSet.copyOf(serverRoles);
      _env = env;
    }

    @Override
    public GWEnvironment replace() {
      GWEnvironment original = PLDependencies.getEnvironment();
      // Keeps the current server id; only the environment name and the roles change.
      PLDependencies.setEnvironment(new TestGWEnvironment(_env, original.getServerId(), _serverRoles));
      return original;
    }

    @Override
    public void restore(GWEnvironment originalDependency) {
      PLDependencies.setEnvironment(originalDependency);
    }
  }

  private static class SystemPropertyReplacer implements DependencyReplacer<String> {

    private final String _systemPropertyName;
    private final String _systemPropertyValue;

    public SystemPropertyReplacer(String systemPropertyName, String systemPropertyValue) {
      _systemPropertyName = systemPropertyName;
      _systemPropertyValue = systemPropertyValue;
    }

    @Override
    public String replace() {
      return setProperty(_systemPropertyValue);
    }

    @Override
    public void restore(String originalSystemPropertyValue) {
      setProperty(originalSystemPropertyValue);
    }

    private String setProperty(String value) {
      // System.setProperty throws on a null value, so null clears the property instead. Both calls
      // return the previous value, so an originally absent property restores to absent.
      if (value == null) {
        return System.clearProperty(_systemPropertyName);
      }
      return System.setProperty(_systemPropertyName, value);
    }
  }

  /**
   * Serializable because configurators travel as arguments of ClusterMember.startServer's remote
   * call, whose varargs must be Serializable.
   */
  public interface DependencyReplacer<T> extends Serializable {
    T replace();
    void restore(T originalDependency);
  }
}
