// Stand-in for the host platform's profiling engine. A task's tables are read from
// <host.data>/<dataSource>/<table>.csv: a header line, then comma-separated rows; a row with
// another number of fields than the header is malformed. The rows are kept for the run, which
// completes after host.profileMillis milliseconds with a ProfilingTaskEvent, unless cancelled first.
package com.pb.spectrum.profiling.api;

import com.pb.spectrum.api.event.ProductEventManager;
import com.pb.spectrum.profiling.common.ProfilingException;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ProfilingTaskSubmissionManager {

    private static final Logger logger = LoggerFactory.getLogger(ProfilingTaskSubmissionManager.class);

    private final AtomicLong lastRunId = new AtomicLong();
    private final Map<Long, ProfileRun> runs = new ConcurrentHashMap<>();
    private final ScheduledExecutorService executor = Executors.newScheduledThreadPool(2, runnable -> {
        Thread thread = new Thread(runnable, "profiling-engine");
        thread.setDaemon(true);
        return thread;
    });

    private ProductEventManager productEventManager;

    public void setProductEventManager(ProductEventManager productEventManager) {
        this.productEventManager = productEventManager;
    }

    public long submitTask(ProfilingTask profilingTask) {
        SourceConfig sourceConfig = profilingTask.getSourceConfig();
        Map<String, ProfiledTable> tables = new LinkedHashMap<>();
        for (Table table : sourceConfig.getTables()) {
            tables.put(table.getName(), readTable(sourceConfig.getDataSource(), table.getName()));
        }
        long runId = lastRunId.incrementAndGet();
        ScheduledFuture<?> completion = executor.schedule(() -> publish(new ProfilingTaskEvent(runId, "Success", "Profile run completed")),
                Long.getLong("host.profileMillis", 1000), TimeUnit.MILLISECONDS);
        runs.put(runId, new ProfileRun(new ProfileRunMetadata(runId, sourceConfig.getDataSource(), new ArrayList<>(tables.keySet())), tables, completion));
        return runId;
    }

    public void cancelTask(long profileRunId) {
        ProfileRun run = runs.get(profileRunId);
        if (run != null && run.completion.cancel(false)) {
            String description = "Profile run cancelled by " + System.getProperty("user.name");
            executor.execute(() -> publish(new ProfilingTaskEvent(profileRunId, "Cancelled", description)));
        }
    }

    public ProfileRun getRun(long profileRunId) {
        return runs.get(profileRunId);
    }

    public Collection<ProfileRun> getRuns() {
        return runs.values();
    }

    private void publish(ProfilingTaskEvent event) {
        try {
            productEventManager.publish(event);
        } catch (RuntimeException e) {
            logger.error("Handling the end of profile run " + event.getDataAnalysisRunId() + " failed", e);
        }
    }

    private ProfiledTable readTable(String dataSource, String tableName) {
        List<String> lines;
        try {
            lines = Files.readAllLines(Paths.get(System.getProperty("host.data", "stubs/data"), dataSource, tableName + ".csv"), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new ProfilingException("Table " + tableName + " of data source " + dataSource + " cannot be read", e);
        }
        ProfiledTable table = new ProfiledTable(lines.isEmpty() ? new ArrayList<>() : fields(lines.get(0)));
        for (String line : lines.subList(Math.min(1, lines.size()), lines.size())) {
            List<String> row = fields(line);
            (row.size() == table.header.size() ? table.rows : table.malformedRows).add(row);
        }
        return table;
    }

    private static List<String> fields(String line) {
        return Arrays.asList(line.split(",", -1));
    }

    /**
     * A profile run: its metadata and the tables read for it.
     */
    public static class ProfileRun {
        private final ProfileRunMetadata metadata;
        private final Map<String, ProfiledTable> tables;
        private final ScheduledFuture<?> completion;

        ProfileRun(ProfileRunMetadata metadata, Map<String, ProfiledTable> tables, ScheduledFuture<?> completion) {
            this.metadata = metadata;
            this.tables = tables;
            this.completion = completion;
        }

        public ProfileRunMetadata getMetadata() {
            return metadata;
        }

        public ProfiledTable getTable(String tableName) {
            return tables.get(tableName);
        }
    }

    /**
     * A table as read: its header, its well-formed rows and its malformed rows.
     */
    public static class ProfiledTable {
        private final List<String> header;
        private final List<List<String>> rows = new ArrayList<>();
        private final List<List<String>> malformedRows = new ArrayList<>();

        ProfiledTable(List<String> header) {
            this.header = header;
        }

        public List<String> getHeader() {
            return header;
        }

        public List<List<String>> getRows() {
            return rows;
        }

        public List<List<String>> getMalformedRows() {
            return malformedRows;
        }
    }
}
