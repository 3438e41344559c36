/*
 * Turns the stored rule results of a profile run into KPI scores. runScorecard walks the KPIs,
 * getScorecardStatistics calls evaluateRule for each rule of a KPI, getTotalScore pools those
 * counts into a percentage, and getThresholdType maps the rounded percentage onto the KPI's
 * threshold bands. setDataStoreManager must be called before any run, because evaluateRule reads
 * every count through that field.
 */
package com.pb.spectrum.scorecard.runner;

import com.pb.spectrum.dataqualityrules.config.entities.DQRule;
import com.pb.spectrum.dataqualityrules.result.DQResult;
import com.pb.spectrum.profiling.datastore.manager.DataStoreManager;
import com.pb.spectrum.profiling.exception.IntegrationException;
import com.pb.spectrum.scorecard.config.entity.ScorecardKPI;
import com.pb.spectrum.scorecard.config.entity.ThresholdRange;
import com.pb.spectrum.scorecard.config.entity.ThresholdType;
import com.pb.spectrum.scorecard.runtime.entity.RulesStatistics;
import com.pb.spectrum.scorecard.runtime.entity.ScorecardStatistics;

import java.util.ArrayList;
import java.util.List;

/**
 * Evaluates scorecard KPIs using the records obtained from the DataStore Manager.
 */
public class ScorecardRunnerImpl implements ScorecardRunner {
    private DataStoreManager dataStoreManager;

    public void setDataStoreManager(DataStoreManager dataStoreManager){
        this.dataStoreManager = dataStoreManager;
    }

    /**
     * It calls internal method to evaluate rule for KPI defined in scorecard.
     */
    @Override
    public List<ScorecardStatistics> runScorecard(long profileRunId, List<ScorecardKPI> scorecardKPIS) throws IntegrationException {
        List<ScorecardStatistics> scorecardStatistics = new ArrayList<>();
        // Results keep the order of the input list. An IntegrationException from any rule ends the
        // loop, so a caller gets statistics for every KPI or for none.
        for (ScorecardKPI scorecardKPI : scorecardKPIS) {
            scorecardStatistics.add(getScorecardStatistics(profileRunId, scorecardKPI));
        }
        return scorecardStatistics;
    }

    /**
     * It gets result and malformed records from store for particular rule.
     */
    @Override
    public RulesStatistics evaluateRule(long profileRunId, DQRule dqRule) throws IntegrationException {
        DQResult dqResult = dataStoreManager.getDQResult(profileRunId, dqRule);
        // Malformed records are looked up by the rule's table name, so rules on the same table
        // report the same malformed count.
        long malformedRecords = dataStoreManager.getMalformedRecords(profileRunId, dqRule.getTableName());
        return new RulesStatistics(dqRule.getRuleName(), dqRule.getDescription(), dqResult.getValidRecords(),
                dqResult.getTotalRecords(), malformedRecords);
    }

    /**
     * Evaluates the rules on KPI and preparing score from the validation result of each rules
     */
    private ScorecardStatistics getScorecardStatistics(long profileRunId, ScorecardKPI scorecardKPI) throws IntegrationException {
        List<RulesStatistics> rulesStatistics = new ArrayList<>();
        for (DQRule dqRule : scorecardKPI.getDqRules()) {
            rulesStatistics.add(evaluateRule(profileRunId, dqRule));
        }
        double totalScore = getTotalScore(rulesStatistics);
        return new ScorecardStatistics(scorecardKPI.getKpiName(), totalScore, rulesStatistics, getThresholdType(scorecardKPI, totalScore));
    }

    /**
     * calculates percentage of the total valid records for KPI based on all the rule validation
     */
    private double getTotalScore(List<RulesStatistics> rulesStatistics) {
        // The score pools counts across rules instead of averaging per-rule percentages: rules at
        // 90 of 100 and 10 of 900 give 100 of 1000, a score of 10, not 50.
        long totalValid = rulesStatistics.stream().mapToLong(RulesStatistics::getValidRecords).sum();
        long totalComplete = rulesStatistics.stream().mapToLong(RulesStatistics::getTotalRecords).sum();
        // An empty rule list, or rules with no records, would divide by zero, so the score is 0
        // instead.
        if (totalComplete == 0) {
            return 0;
        } else {
            return ((double) totalValid / totalComplete) * 100;
        }
    }

    /**
     * Derives the acceptability of the score based on the threshold set against KPI
     */
    private ThresholdType getThresholdType(ScorecardKPI scorecardKPI, double totalScore) {
        // Only the band lookup uses the rounded score; the stored totalScore keeps its fraction.
        // Math.round turns 79.5 into 80, so with Acceptable at [50, 80) and Good at [80, 100] the
        // KPI reads Good. When bands overlap, the first match in the map's iteration order wins.
        double roundTotalScore = Math.round(totalScore);
        for (ThresholdType thresholdType : scorecardKPI.getThreshold().keySet()) {
            ThresholdRange thresholdRange = scorecardKPI.getThreshold().get(thresholdType);
            if (thresholdType.equals(ThresholdType.Bad)) {
                if (thresholdRange.getLowerLimit() <= roundTotalScore && roundTotalScore < thresholdRange.getUpperLimit()) {
                    return thresholdType;
                }
            } else if (thresholdType.equals(ThresholdType.Acceptable)) {
                if (thresholdRange.getLowerLimit() <= roundTotalScore && roundTotalScore < thresholdRange.getUpperLimit()) {
                    return thresholdType;
                }
            } else if (thresholdType.equals(ThresholdType.Good)) {
                // Only Good includes its upper limit, so a score of exactly 100 can land there.
                if (thresholdRange.getLowerLimit() <= roundTotalScore && roundTotalScore <= thresholdRange.getUpperLimit()) {
                    return thresholdType;
                }
            }
        }
        // A score that no range holds falls back to Bad.
        return ThresholdType.Bad;
    }
}
