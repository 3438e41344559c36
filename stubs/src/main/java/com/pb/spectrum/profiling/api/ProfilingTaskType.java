// Stand-in for the host platform's kinds of profiling task.
package com.pb.spectrum.profiling.api;

public enum ProfilingTaskType {
    ScorecardAnalysis
}
