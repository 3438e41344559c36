/*
 * Persistent node for one scorecard run, keyed by scorecardRunId. It keeps both the inputs,
 * meaning the KPI definitions and source settings, and the outputs, meaning the per-KPI
 * statistics. Fields are filled one at a time through setters rather than a constructor, so any of
 * them may still be null or zero when the entity is read.
 */
package com.pb.spectrum.scorecard.runtime.entity;

import com.pb.spectrum.api.persistence.Id;
import com.pb.spectrum.api.persistence.NodeEntity;
import com.pb.spectrum.api.persistence.Property;
import com.pb.spectrum.productsdk.profiling.rule.iometadata.ServiceConfiguration;
import com.pb.spectrum.profiling.api.SourceConfig;
import com.pb.spectrum.scorecard.config.entity.ScorecardKPI;

import java.io.Serializable;
import java.util.List;

/**
 * Scorecard entity to store data in store
 */
@NodeEntity(name = "ScorecardRuntimeEntity")
public class ScorecardRuntimeEntity implements Serializable {
    @Id
    @Property(name = "scorecardRunId")
    private long scorecardRunId;

    /**
     * Distinct from scorecardRunId: this is the profile run id of the kind ScorecardRunner methods
     * take, while scorecardRunId identifies the scorecard run itself.
     */
    @Property
    private long profileRunId;

    @Property
    private String scorecardName;

    @Property
    private String scorecardDescription;

    @Property
    private long dateTime;

    /**
     * Held as a String rather than the ScorecardStatus enum, so any text is accepted.
     */
    @Property
    private String scorecardStatus;

    /**
     * scorecardKPIS holds KPI definitions of the kind runScorecard takes. scorecardStatistics
     * holds the kind it returns, one entry per KPI in input order.
     */
    @Property
    private List<ScorecardKPI> scorecardKPIS;

    @Property
    private SourceConfig sourceConfig;

    @Property
    private String runDescription;

    @Property
    private List<ScorecardStatistics> scorecardStatistics;

    @Property
    private List<ServiceConfiguration> serviceConfiguration;

    public long getScorecardRunId() {
        return scorecardRunId;
    }

    public void setScorecardRunId(long scorecardRunId) {
        this.scorecardRunId = scorecardRunId;
    }

    public long getProfileRunId() {
        return profileRunId;
    }

    public void setProfileRunId(long profileRunId) {
        this.profileRunId = profileRunId;
    }

    public String getScorecardName() {
        return scorecardName;
    }

    public void setScorecardName(String scorecardName) {
        this.scorecardName = scorecardName;
    }

    public String getScorecardDescription() {
        return scorecardDescription;
    }

    public void setScorecardDescription(String scorecardDescription) {
        this.scorecardDescription = scorecardDescription;
    }

    public long getDateTime() {
        return dateTime;
    }

    public void setDateTime(long dateTime) {
        this.dateTime = dateTime;
    }

    public String getScorecardStatus() {
        return scorecardStatus;
    }

    public void setScorecardStatus(String scorecardStatus) {
        this.scorecardStatus = scorecardStatus;
    }

    public List<ScorecardKPI> getScorecardKPIS() {
        return scorecardKPIS;
    }

    /**
     * Setters keep the caller's list reference, so later changes to that list also show in the
     * entity.
     */
    public void setScorecardKPIS(List<ScorecardKPI> scorecardKPIS) {
        this.scorecardKPIS = scorecardKPIS;
    }

    public SourceConfig getSourceConfig() {
        return sourceConfig;
    }

    public void setSourceConfig(SourceConfig sourceConfig) {
        this.sourceConfig = sourceConfig;
    }

    public String getRunDescription() {
        return runDescription;
    }

    public void setRunDescription(String runDescription) {
        this.runDescription = runDescription;
    }

    public List<ScorecardStatistics> getScorecardStatistics() {
        return scorecardStatistics;
    }

    public void setScorecardStatistics(List<ScorecardStatistics> scorecardStatistics) {
        this.scorecardStatistics = scorecardStatistics;
    }

    public List<ServiceConfiguration> getServiceConfiguration() {
        return serviceConfiguration;
    }

    public void setServiceConfiguration(List<ServiceConfiguration> serviceConfig) {
        this.serviceConfiguration = serviceConfig;
    }
}
