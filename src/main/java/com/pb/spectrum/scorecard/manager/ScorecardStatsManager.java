/*
 * Read, preview and delete operations over scorecard runs. They cover finding the latest or a
 * given run, building per-KPI score trends, previewing rule results and malformed records,
 * deleting a run, and narrowing the latest run to the rules on one entity.
 */
package com.pb.spectrum.scorecard.manager;

import com.pb.spectrum.dataqualityrules.config.entities.DQRule;
import com.pb.spectrum.dataqualityrules.result.DQResultPreview;
import com.pb.spectrum.dataqualityrules.result.MalformedResults;
import com.pb.spectrum.scorecard.runtime.entity.ScorecardRuntimeEntity;
import com.pb.spectrum.scorecard.runtime.entity.ScorecardTrendsDetail;

import java.util.List;
import java.util.Map;
import java.util.Optional;

public interface ScorecardStatsManager {

    List<ScorecardRuntimeEntity> findLatestScorecardsStatistics();

    Optional<ScorecardRuntimeEntity> findLatestScorecardRuntimeEntity(String scorecardName);

    ScorecardRuntimeEntity findScorecardRuntimeEntity(long scorecardRunId);

    /**
     * In ScorecardStatsManagerImpl, type RUNS keeps the last runs completed runs. Any other type
     * keeps completed runs whose date falls between startDate and endDate.
     */
    Map<String, ScorecardTrendsDetail> findScorecardTrends(String scorecardName, String type, long runs, long startDate, long endDate);

    DQResultPreview previewScorecard(long scorecardRunId, String kpiName, String ruleName, boolean forValidPreview, int offset, int limit);

    MalformedResults previewMalformedRecords(long scorecardRunId, String tableName);

    void deleteScorecardRuntimeEntity(long scorecardRunId);

    DQResultPreview previewRule(String scorecardName, long profileId, boolean forValidPreview, DQRule dqRule);

    /**
     * In ScorecardStatsManagerImpl, this overload passes no column list to the data store.
     */
    DQResultPreview previewRule(long profileId, boolean forValidPreview, DQRule dqRule);

    Optional<ScorecardRuntimeEntity> findLatestEntityScorecard(String scorecardName, String entityName);
}
