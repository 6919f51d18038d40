/*
 * Contract for computing a result of type T from one profiler stack.
 */
package gw.api.profiler;

public interface ProfilerStackAnalyzer<T> {
  T analyze(ProfilerStack profilerStack);
}
