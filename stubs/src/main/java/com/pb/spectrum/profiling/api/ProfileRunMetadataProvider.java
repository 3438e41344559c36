// Stand-in for the host platform's metadata of profile runs, answered from the runs that the
// profiling engine stand-in made; null when no run matches.
package com.pb.spectrum.profiling.api;

import java.util.Comparator;
import java.util.HashSet;
import java.util.Set;
import java.util.stream.Collectors;

public class ProfileRunMetadataProvider {

    private ProfilingTaskSubmissionManager profilingTaskSubmissionManager;

    public void setProfilingTaskSubmissionManager(ProfilingTaskSubmissionManager profilingTaskSubmissionManager) {
        this.profilingTaskSubmissionManager = profilingTaskSubmissionManager;
    }

    public ProfileRunMetadata getProfileRunMetadata(String dataSourceType, String dataSourceName, String tableName, long profileRunId) {
        ProfilingTaskSubmissionManager.ProfileRun run = profilingTaskSubmissionManager.getRun(profileRunId);
        if (run == null || !run.getMetadata().getDataSource().equals(dataSourceName) || !run.getMetadata().getTableNames().contains(tableName)) {
            return null;
        }
        return run.getMetadata();
    }

    /**
     * The latest run of the config's data source whose tables are the config's tables.
     */
    public ProfileRunMetadata getProfileRunMetadata(SourceConfig sourceConfig) {
        Set<String> tableNames = sourceConfig.getTables().stream().map(Table::getName).collect(Collectors.toSet());
        return profilingTaskSubmissionManager.getRuns().stream()
                .map(ProfilingTaskSubmissionManager.ProfileRun::getMetadata)
                .filter(metadata -> metadata.getDataSource().equals(sourceConfig.getDataSource()) && new HashSet<>(metadata.getTableNames()).equals(tableNames))
                .max(Comparator.comparingLong(ProfileRunMetadata::getProfileRunId))
                .orElse(null);
    }
}
