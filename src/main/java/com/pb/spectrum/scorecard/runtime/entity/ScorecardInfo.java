/*
 * Summary of one scorecard run. It is set once through the constructor and has no setters, so its
 * values stay as given.
 */
package com.pb.spectrum.scorecard.runtime.entity;

/**
 * ScorecardInfo is Pojo which store information of scorecard
 * It contains scorecard name, description, status, date, id of scorecard, dataSource
 */
public class ScorecardInfo {
    private String scorecardName;
    private String scorecardDescription;
    /**
     * The status is free text rather than the ScorecardStatus enum, so nothing here limits its
     * values.
     */
    private String scorecardStatus;
    /**
     * dateTime is a raw long, and its unit is not fixed here.
     */
    private long dateTime;
    private long scorecardRunId;
    private String dataSource;

    public ScorecardInfo(String scorecardName, String scorecardDescription, String scorecardStatus, long dateTime, long scorecardRunId, String dataSource) {
        this.scorecardName = scorecardName;
        this.scorecardDescription = scorecardDescription;
        this.scorecardStatus = scorecardStatus;
        this.dateTime = dateTime;
        this.scorecardRunId = scorecardRunId;
        this.dataSource = dataSource;
    }

    public String getScorecardName() {
        return scorecardName;
    }

    public String getScorecardDescription() {
        return scorecardDescription;
    }

    public String getScorecardStatus() {
        return scorecardStatus;
    }

    public long getDateTime() {
        return dateTime;
    }

    public long getScorecardRunId() {
        return scorecardRunId;
    }

    public String getDataSource() {
        return dataSource;
    }
}
