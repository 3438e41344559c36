/*
 * Result of scoring one KPI: the pooled valid-record percentage, the per-rule counts it came from,
 * and the threshold band that percentage fell in.
 */
package com.pb.spectrum.scorecard.runtime.entity;

import com.fasterxml.jackson.annotation.JsonTypeName;
import com.pb.spectrum.scorecard.config.entity.ThresholdType;

import java.io.Serializable;
import java.util.List;

/**
 * ScorecardStatistics holds other attributes which includes total score and threshold information
 * It contains KPI name, total score, list of rule statistics and threshold type of evaluated scorecard
 */
@JsonTypeName
public class ScorecardStatistics implements Serializable {
    private String kpiName;
    /**
     * Unrounded percentage from getTotalScore, and 0 when there are no records. The band in
     * thresholdType was chosen from the rounded value, so a stored 79.5 can sit beside Good when
     * Good starts at 80.
     */
    private double totalScore;
    private List<RulesStatistics> rulesStatistics;
    private ThresholdType thresholdType;

    /**
     * Leaves kpiName, rulesStatistics and thresholdType null and totalScore at 0 until the setters
     * fill them.
     */
    public ScorecardStatistics() {
        
    }

    public ScorecardStatistics(String kpiName, double totalScore, List<RulesStatistics> rulesStatistics, ThresholdType thresholdType) {
        this.kpiName = kpiName;
        this.totalScore = totalScore;
        this.rulesStatistics = rulesStatistics;
        this.thresholdType = thresholdType;
    }

    public String getKpiName() {
        return kpiName;
    }

    public void setKpiName(String kpiName) {
        this.kpiName = kpiName;
    }

    public double getTotalScore() {
        return totalScore;
    }

    public void setTotalScore(double totalScore) {
        this.totalScore = totalScore;
    }

    public List<RulesStatistics> getRulesStatistics() {
        return rulesStatistics;
    }

    /**
     * Replacing the rule list does not recompute totalScore or thresholdType.
     */
    public void setRulesStatistics(List<RulesStatistics> rulesStatistics) {
        this.rulesStatistics = rulesStatistics;
    }

    public ThresholdType getThresholdType() {
        return thresholdType;
    }

    public void setThresholdType(ThresholdType thresholdType) {
        this.thresholdType = thresholdType;
    }
}
