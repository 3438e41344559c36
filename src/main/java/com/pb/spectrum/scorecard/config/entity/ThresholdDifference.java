/*
 * Holds a from and a to ThresholdDetails describing how a score and its threshold type moved
 * between two points. The constructor sets both ends, and setters can replace either one.
 */
package com.pb.spectrum.scorecard.config.entity;

import java.io.Serializable;

public class ThresholdDifference implements Serializable {

    private static final long serialVersionUID = 1L;

    public ThresholdDetails getFrom() {
        return from;
    }

    public void setFrom(ThresholdDetails from) {
        this.from = from;
    }

    public ThresholdDetails getTo() {
        return to;
    }

    public void setTo(ThresholdDetails to) {
        this.to = to;
    }

    private ThresholdDetails from;
    private ThresholdDetails to;
    
    public ThresholdDifference(ThresholdDetails from , ThresholdDetails to) {
        this.from = from;
        this.to = to;
    }

}
