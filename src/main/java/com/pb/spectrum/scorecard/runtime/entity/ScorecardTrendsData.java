/*
 * One point in a KPI's score history: the score, when it was evaluated, and which scorecard run
 * produced it. Identity rests on scorecardRunId alone, so hash-based collections keep at most one
 * point per run.
 */
package com.pb.spectrum.scorecard.runtime.entity;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Objects;

/**
 * This POJO used to store trend's information.
 * It contains score of particular KPI and it's dateTime when it got evaluated and also contains
 * scorecardRunId for the same.
 */
public class ScorecardTrendsData {
    private long dateTime;
    private double score;
    private long scorecardRunId;

    /**
     * The setters can change score and dateTime after construction without changing equality or
     * hash, because neither of those uses them.
     */
    public ScorecardTrendsData(long dateTime, double score, long scorecardRunId) {
        this.dateTime = dateTime;
        this.score = score;
        this.scorecardRunId = scorecardRunId;
    }

    public long getDateTime() {
        return dateTime;
    }

    public void setDateTime(long dateTime) {
        this.dateTime = dateTime;
    }

    public double getScore() {
        return score;
    }

    public void setScore(double score) {
        this.score = score;
    }

    public long getScorecardRunId() {
        return scorecardRunId;
    }

    public void setScorecardRunId(long scorecardRunId) {
        this.scorecardRunId = scorecardRunId;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof ScorecardTrendsData)) return false;
        ScorecardTrendsData that = (ScorecardTrendsData) o;
        // Score and dateTime are ignored, so two points from the same run are equal even if their
        // values differ. hashCode uses the same single field to stay consistent.
        return getScorecardRunId() == that.getScorecardRunId();
    }

    @Override
    public int hashCode() {
        return Objects.hash(getScorecardRunId());
    }

    private String getDateFromLong(long dateTime) {
        Date date = new Date(dateTime);
        DateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy");
        return dateFormat.format(date);
    }
}
