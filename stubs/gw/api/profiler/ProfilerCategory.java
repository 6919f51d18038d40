// Stand-in for the platform's gw.api.profiler.ProfilerCategory: the kind of work a profiler tag measures.
package gw.api.profiler;

public enum ProfilerCategory {
  Database, Web, Other
}
