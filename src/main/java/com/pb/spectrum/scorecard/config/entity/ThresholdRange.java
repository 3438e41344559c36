/*
 * Holds the lower and upper score limits of one threshold type as a plain serializable bean, so a
 * KPI's bands can be read, edited in place through the setters and stored.
 */
package com.pb.spectrum.scorecard.config.entity;

import java.io.Serializable;

/**
 * The score range of one threshold type, in percent.
 */
public class ThresholdRange implements Serializable {

    private static final long serialVersionUID = 1L;

    private double lowerLimit;
    private double upperLimit;

    public double getLowerLimit() {
        return lowerLimit;
    }
    public void setLowerLimit(double lowerLimit) {
        this.lowerLimit = lowerLimit;
    }
    public double getUpperLimit() {
        return upperLimit;
    }
    public void setUpperLimit(double upperLimit) {
        this.upperLimit = upperLimit;
    }
}
