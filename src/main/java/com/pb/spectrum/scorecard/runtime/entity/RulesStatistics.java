/*
 * Read-only outcome of one rule in a profile run, built by evaluateRule from the stored result and
 * the malformed count of the rule's table.
 */
package com.pb.spectrum.scorecard.runtime.entity;

import com.fasterxml.jackson.annotation.JsonTypeName;

import java.io.Serializable;

/**
 * RulesStatistics is Pojo which store information of particular rule
 * It contains rule name, description, valid records, total records and malformed records.
 */
@JsonTypeName
public class RulesStatistics implements Serializable {
    private String ruleName;
    private String description;
    /**
     * validRecords and totalRecords are the counts getTotalScore sums across a KPI's rules;
     * malformedRecords plays no part in the score.
     */
    private long validRecords;
    private long totalRecords;
    private long malformedRecords;

    /**
     * Leaves the names null and the counts at zero; with no setters, only the other constructor or
     * reflection can fill them.
     */
    public RulesStatistics() {

    }

    public RulesStatistics(String ruleName, String description, long validRecords, long totalRecords, long malformedRecords) {
        this.ruleName = ruleName;
        this.description = description;
        this.validRecords = validRecords;
        this.totalRecords = totalRecords;
        this.malformedRecords = malformedRecords;
    }

    public String getRuleName() {
        return ruleName;
    }

    public String getDescription() {
        return description;
    }

    public long getValidRecords() {
        return validRecords;
    }

    public long getTotalRecords() {
        return totalRecords;
    }

    public long getMalformedRecords() {
        return malformedRecords;
    }
}
