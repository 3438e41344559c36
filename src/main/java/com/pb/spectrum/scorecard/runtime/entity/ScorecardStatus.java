package com.pb.spectrum.scorecard.runtime.entity;

import java.io.Serializable;

/**
 * ScorecardStatus holds information about the status of evaluated scorecard
 */
public enum ScorecardStatus implements Serializable {
    /**
     * Each constant carries a display value, for example NO_DATA maps to "No_Data".
     */
    COMPLETED("Completed"), EVALUATING("Evaluating"), NO_DATA("No_Data"), ERROR("Error"), CANCELLED("Cancelled");

    String status;

    ScorecardStatus(String value) {
        this.status = value;
    }
}
