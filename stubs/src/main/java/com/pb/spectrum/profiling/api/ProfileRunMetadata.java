// Stand-in for the host platform's metadata of a profile run.
package com.pb.spectrum.profiling.api;

import java.io.Serializable;
import java.util.List;

public class ProfileRunMetadata implements Serializable {

    private final long profileRunId;
    private final String dataSource;
    private final List<String> tableNames;

    public ProfileRunMetadata(long profileRunId, String dataSource, List<String> tableNames) {
        this.profileRunId = profileRunId;
        this.dataSource = dataSource;
        this.tableNames = tableNames;
    }

    public long getProfileRunId() {
        return profileRunId;
    }

    public String getDataSource() {
        return dataSource;
    }

    public List<String> getTableNames() {
        return tableNames;
    }
}
