/*
 * Read model returned by the GET scorecard endpoint: a copy of a ScorecardEntity plus a profile id
 * and run statistics. It is built through the copy constructor, so the KPI and configuration lists
 * are shared with the entity passed in, not duplicated.
 */
package com.pb.spectrum.scorecard.config.entity;

import com.pb.spectrum.scorecard.runtime.entity.ScorecardStatistics;

import java.util.List;

public class ScorecardWithStatistics extends ScorecardEntity {

    private long profileId;
    private List<ScorecardStatistics> scorecardStatistics;

    public ScorecardWithStatistics(ScorecardEntity scorecardEntity, long profileId,
            List<ScorecardStatistics> scorecardStatistics) {
        super(scorecardEntity);
        this.profileId = profileId;
        this.scorecardStatistics= scorecardStatistics;
    }

    public long getProfileId() {
        return profileId;
    }

    public void setProfileId(long profileId) {
        this.profileId = profileId;
    }

    public List<ScorecardStatistics> getScorecardStatistics() {
        return scorecardStatistics;
    }

    public void setScorecardStatistics(List<ScorecardStatistics> scorecardStatistics) {
        this.scorecardStatistics = scorecardStatistics;
    }
}
