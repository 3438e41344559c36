/*
 * Serializable pairing of a numeric score with a threshold type. ThresholdDifference holds two of
 * these as the from and to ends.
 */
package com.pb.spectrum.scorecard.config.entity;

import java.io.Serializable;

public class ThresholdDetails implements Serializable {

    /**
     * A fixed version id keeps the serialized form readable as long as the fields stay the same.
     */
    private static final long serialVersionUID = 1L;

    private double score;
    private ThresholdType thresholdType;
    
    public ThresholdDetails(double score, ThresholdType thresholdType) {
        this.score = score;
        this.thresholdType = thresholdType;
    }        
    public double getScore() {
        return score;
    }
    public void setScore(double score) {
        this.score = score;
    }
    public ThresholdType getThresholdType() {
        return thresholdType;
    }
    public void setThresholdType(ThresholdType thresholdType) {
        this.thresholdType = thresholdType;
    }
}
