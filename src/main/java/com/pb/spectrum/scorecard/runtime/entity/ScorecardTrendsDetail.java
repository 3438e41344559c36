package com.pb.spectrum.scorecard.runtime.entity;

import com.pb.spectrum.scorecard.config.entity.ThresholdType;

import java.util.List;
import java.util.Map;

/**
 * This POJO contains list of trend report for each run and it contains threshold
 * information set against KPI.
 */
public class ScorecardTrendsDetail {
    private List<ScorecardTrendsData> data;
    /**
     * Holds one Integer value per threshold type, unlike the threshold ranges kept on the KPI
     * itself.
     */
    private Map<ThresholdType, Integer> threshold;

    public List<ScorecardTrendsData> getData() {
        return data;
    }

    public void setData(List<ScorecardTrendsData> data) {
        this.data = data;
    }

    public Map<ThresholdType, Integer> getThreshold() {
        return threshold;
    }

    public void setThreshold(Map<ThresholdType, Integer> threshold) {
        this.threshold = threshold;
    }
}
