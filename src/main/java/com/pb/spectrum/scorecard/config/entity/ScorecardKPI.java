/*
 * Serializable holder for one KPI: its name, the data quality rules it scores, and a threshold
 * range per threshold type. With no value given, JsonTypeName makes Jackson use the simple class
 * name as the type id.
 */
package com.pb.spectrum.scorecard.config.entity;

import com.fasterxml.jackson.annotation.JsonTypeName;
import com.pb.spectrum.dataqualityrules.config.entities.DQRule;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

@JsonTypeName
public class ScorecardKPI implements Serializable {
    
    private String kpiName;
    private List<DQRule> dqRules;
    /**
     * Holds one range per ThresholdType key; nothing here requires all three types to be present.
     */
    private Map<ThresholdType, ThresholdRange> threshold;
    
    public String getKpiName() {
        return kpiName;
    }
    public void setKpiName(String kpiName) {
        this.kpiName = kpiName;
    }
    public List<DQRule> getDqRules() {
        return dqRules;
    }
    public void setDqRules(List<DQRule> dqRules) {
        this.dqRules = dqRules;
    }
    public Map<ThresholdType, ThresholdRange> getThreshold() {
        return threshold;
    }
    public void setThreshold(Map<ThresholdType, ThresholdRange> threshold) {
        this.threshold = threshold;
    }
    
}
