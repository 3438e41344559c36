// Stand-in for the host platform's store of profile results, answered from the rows that the
// profiling engine stand-in kept for a run. The engine's verdict on rule R for a row is the
// table's column named R ("true" is valid).
package com.pb.spectrum.profiling.datastore.manager;

import com.pb.spectrum.dataqualityrules.config.entities.DQRule;
import com.pb.spectrum.dataqualityrules.result.DQResult;
import com.pb.spectrum.dataqualityrules.result.DQResultPreview;
import com.pb.spectrum.dataqualityrules.result.MalformedResults;
import com.pb.spectrum.profiling.api.ProfilingTaskSubmissionManager;
import com.pb.spectrum.profiling.api.ProfilingTaskSubmissionManager.ProfileRun;
import com.pb.spectrum.profiling.api.ProfilingTaskSubmissionManager.ProfiledTable;
import com.pb.spectrum.profiling.exception.IntegrationException;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

public class DataStoreManager {

    private ProfilingTaskSubmissionManager profilingTaskSubmissionManager;

    public void setProfilingTaskSubmissionManager(ProfilingTaskSubmissionManager profilingTaskSubmissionManager) {
        this.profilingTaskSubmissionManager = profilingTaskSubmissionManager;
    }

    public DQResult getDQResult(long profileRunId, DQRule rule) throws IntegrationException {
        ProfiledTable table = table(profileRunId, rule.getTableName());
        int verdict = verdictColumn(table, rule);
        return new DQResult(table.getRows().stream().filter(row -> "true".equals(row.get(verdict))).count(), table.getRows().size());
    }

    public long getMalformedRecords(long profileRunId, String tableName) throws IntegrationException {
        return table(profileRunId, tableName).getMalformedRows().size();
    }

    /**
     * The valid or invalid rows of a rule, paged, with the given columns (all when null); a
     * column that the table lacks is null. Failures are unchecked here.
     */
    public DQResultPreview getDQResultPreview(long profileRunId, DQRule rule, String[] columns, boolean forValidPreview, int offset, int limit) {
        try {
            ProfiledTable table = table(profileRunId, rule.getTableName());
            int verdict = verdictColumn(table, rule);
            List<String> names = columns == null ? table.getHeader() : Arrays.asList(columns);
            List<List<String>> rows = table.getRows().stream()
                    .filter(row -> "true".equals(row.get(verdict)) == forValidPreview)
                    .skip(offset)
                    .limit(limit)
                    .map(row -> names.stream().map(name -> table.getHeader().indexOf(name)).map(index -> index < 0 ? null : row.get(index)).collect(Collectors.toList()))
                    .collect(Collectors.toList());
            return new DQResultPreview(names, rows);
        } catch (IntegrationException e) {
            throw new IllegalArgumentException(e.getMessage(), e);
        }
    }

    public MalformedResults getMalformedResults(long profileRunId, String tableName) {
        try {
            ProfiledTable table = table(profileRunId, tableName);
            return new MalformedResults(table.getHeader(), table.getMalformedRows());
        } catch (IntegrationException e) {
            throw new IllegalArgumentException(e.getMessage(), e);
        }
    }

    private ProfiledTable table(long profileRunId, String tableName) throws IntegrationException {
        ProfileRun run = profilingTaskSubmissionManager.getRun(profileRunId);
        if (run == null) {
            throw new IntegrationException("No results for profile run " + profileRunId);
        }
        ProfiledTable table = run.getTable(tableName);
        if (table == null) {
            throw new IntegrationException("Table " + tableName + " was not profiled in run " + profileRunId);
        }
        return table;
    }

    private int verdictColumn(ProfiledTable table, DQRule rule) throws IntegrationException {
        int verdict = table.getHeader().indexOf(rule.getRuleName());
        if (verdict < 0) {
            throw new IntegrationException("Rule " + rule.getRuleName() + " has no result in table " + rule.getTableName());
        }
        return verdict;
    }
}
