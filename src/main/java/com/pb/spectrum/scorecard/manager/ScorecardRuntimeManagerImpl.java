/*
 * Turns a stored scorecard definition into a profiling job, and passes rule evaluation and
 * cancellation on to other components. runProfile builds a ProfilingTask of type
 * ScorecardAnalysis. The task gets TOP sampling, the definition's source config cut down to the
 * tables that some KPI rule reads, and the definition's service configuration. runProfile then
 * submits the task and registers the returned profile run id with the event listener under the
 * scorecard run id. evaluateRule and cancelProfile pass straight through to the runner and the
 * submission manager. All four collaborators arrive through setters and are used without null
 * checks, so they must be set before any method is called.
 */
package com.pb.spectrum.scorecard.manager;

import com.pb.spectrum.dataqualityrules.config.entities.DQRule;
import com.pb.spectrum.profiling.api.ProfilingTask;
import com.pb.spectrum.profiling.api.ProfilingTaskSubmissionManager;
import com.pb.spectrum.profiling.api.ProfilingTaskType;
import com.pb.spectrum.profiling.api.SamplingConfiguration;
import com.pb.spectrum.profiling.api.SourceConfig;
import com.pb.spectrum.profiling.exception.IntegrationException;
import com.pb.spectrum.scorecard.common.ScorecardSettings;
import com.pb.spectrum.scorecard.config.entity.ScorecardEntity;
import com.pb.spectrum.scorecard.config.entity.ScorecardKPI;
import com.pb.spectrum.scorecard.integration.ProfilingEventListener;
import com.pb.spectrum.scorecard.runner.ScorecardRunner;
import com.pb.spectrum.scorecard.runtime.entity.RulesStatistics;
import com.pb.spectrum.scorecard.runtime.entity.ScorecardStatus;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ScorecardRuntimeManagerImpl implements ScorecardRuntimeManager {

    private static final Logger logger = LoggerFactory.getLogger(ScorecardRuntimeManagerImpl.class);

    /**
     * Each collaborator stays null after the no-argument constructor until its setter runs.
     */
    private ProfilingTaskSubmissionManager profilingTaskSubmissionManager;
    private ProfilingEventListener profilingEventListener;
    private ScorecardSettings scorecardSettings;
    private ScorecardRunner scorecardRunner;

    public ScorecardRuntimeManagerImpl() {
    }

    public void setProfilingTaskSubmissionManager(ProfilingTaskSubmissionManager profilingTaskSubmissionManager) {
        this.profilingTaskSubmissionManager = profilingTaskSubmissionManager;
    }

    public void setProfilingEventListener(ProfilingEventListener profilingEventListener) {
        this.profilingEventListener = profilingEventListener;
    }

    public void setScorecardSettings(ScorecardSettings scorecardSettings) {
        this.scorecardSettings = scorecardSettings;
    }

    public void setScorecardRunner(ScorecardRunner scorecardRunner) {
        this.scorecardRunner = scorecardRunner;
    }

    @Override
    public long runProfile(ScorecardEntity scorecardEntity, long scorecardRunId) throws Exception {

        // The timing line is logged only when performance logging is on in settings. The timestamp
        // is local time in yyyy/MM/dd HH:mm:ss form, and the status shown is always EVALUATING
        // because nothing has been submitted yet.
        if (scorecardSettings.isEnablePerformance()) {
            logger.info("ScorecardName: " + scorecardEntity.getScorecardName() + " \n ScorecardRunId: " + scorecardRunId + "\n Status: " + ScorecardStatus.EVALUATING + " \n Start Time: " + new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(new Date()));
        }

        ProfilingTask profilingTask = new ProfilingTask();
        profilingTask.setSamplingConfiguration(getSamplingConfiguration());
        profilingTask.addType(ProfilingTaskType.ScorecardAnalysis);
        // Only tables named by at least one rule of some KPI are profiled; see filterUnusedTables.
        profilingTask.setSourceConfig(filterUnusedTables(scorecardEntity));
        profilingTask.setServiceConfiguration(scorecardEntity.getServiceConfiguration());
        // Submission supplies the profile run id. That id is both the return value and the key
        // registered with the listener, so registration has to follow submission.
        long profileRunId = profilingTaskSubmissionManager.submitTask(profilingTask);
        profilingEventListener.addSubmittedProfile(profileRunId, scorecardRunId);
        return profileRunId;
    }

    @Override
    public RulesStatistics evaluateRule(long profileId, DQRule dqRule) throws IntegrationException {
        // Delegates to the runner; an IntegrationException it throws passes through unchanged.
        return scorecardRunner.evaluateRule(profileId, dqRule);
    }

    @Override
    public void cancelProfile(long profileRunId) {
        profilingTaskSubmissionManager.cancelTask(profileRunId);
    }

    /**
     * TOP sampling with count set to Integer.MAX_VALUE, the largest int. It is written as a
     * decimal string because the configuration map holds only strings.
     */
    private SamplingConfiguration getSamplingConfiguration() {
        SamplingConfiguration samplingConfiguration = new SamplingConfiguration();
        samplingConfiguration.setType("TOP");
        Map<String, String> config = new HashMap<String, String>();
    	config.put("count",String.valueOf(Integer.MAX_VALUE));
        samplingConfiguration.setConfiguration(config);
        return samplingConfiguration;
    }

    /**
     * Collects the table name of every DQRule across all KPIs into a set, then keeps only source
     * tables whose name is in that set. Matching is exact and case-sensitive, so a rule naming
     * Orders does not keep a table named orders. The filtered list is set on the SourceConfig
     * obtained from the entity, and that same object is returned. Example: tables A, B and C, with
     * rules only on A and C, leave A and C.
     */
    private SourceConfig filterUnusedTables(ScorecardEntity scorecardEntity) {
        Set<String> nameTablesUsed = new HashSet<>();
        SourceConfig sourceConfig = scorecardEntity.getSourceConfig();
        scorecardEntity.getScorecardKPIS().stream()
                .map(ScorecardKPI::getDqRules)
                .forEach(dqRules -> dqRules.stream()
                        .map(DQRule::getTableName)
                        .forEach(nameTablesUsed::add));
        sourceConfig.setTables(sourceConfig.getTables().stream()
                .filter(table -> nameTablesUsed.contains(table.getName()))
                .collect(Collectors.toList()));

        return sourceConfig;
    }

}
