// Stand-in for the platform's key of a configuration parameter (PLConfigParameters holds them).
package gw.api.system;

public interface ParameterKey<T> {
}
