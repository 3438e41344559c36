/*
 * Contract for scoring one profile run: runScorecard returns statistics for each KPI it is given,
 * and evaluateRule returns the valid, total and malformed record counts for a single rule within
 * that run.
 */
package com.pb.spectrum.scorecard.runner;

import com.pb.spectrum.dataqualityrules.config.entities.DQRule;
import com.pb.spectrum.profiling.exception.IntegrationException;
import com.pb.spectrum.scorecard.config.entity.ScorecardKPI;
import com.pb.spectrum.scorecard.runtime.entity.RulesStatistics;
import com.pb.spectrum.scorecard.runtime.entity.ScorecardStatistics;

import java.util.List;

/**
 * Evaluates scorecard KPIs and their data quality rules for a profile run.
 */
public interface ScorecardRunner {


    List<ScorecardStatistics> runScorecard(long profileRunId, List<ScorecardKPI> scorecardKPIS)
            throws IntegrationException;

    RulesStatistics evaluateRule(long profileRunId, DQRule dqRule) throws IntegrationException;
}
