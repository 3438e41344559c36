// Stand-in for the host platform's event that a profile run has ended.
package com.pb.spectrum.profiling.api;

import java.io.Serializable;

public class ProfilingTaskEvent implements Serializable {

    private final long dataAnalysisRunId;
    private final String status;
    private final String description;

    public ProfilingTaskEvent(long dataAnalysisRunId, String status, String description) {
        this.dataAnalysisRunId = dataAnalysisRunId;
        this.status = status;
        this.description = description;
    }

    public long getDataAnalysisRunId() {
        return dataAnalysisRunId;
    }

    public String getStatus() {
        return status;
    }

    public String getDescription() {
        return description;
    }
}
