// Stand-in for the host platform's answer naming a scorecard and the entity it was found for.
package com.pb.spectrum.profiling.api;

import java.io.Serializable;

public class ScorecardConfig implements Serializable {

    private final String scorecardName;
    private final String entityName;

    public ScorecardConfig(String scorecardName, String entityName) {
        this.scorecardName = scorecardName;
        this.entityName = entityName;
    }

    public String getScorecardName() {
        return scorecardName;
    }

    public String getEntityName() {
        return entityName;
    }
}
