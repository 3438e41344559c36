/*
 * Contract for storing and finding scorecard definitions keyed by name, their run records keyed by
 * a numeric run id, the run sequence counter, and data quality dimensions keyed by name. It also
 * links a scorecard to the model it reads from.
 */
package com.pb.spectrum.scorecard.persistence;

import com.pb.spectrum.scorecard.config.entity.DQDimension;
import com.pb.spectrum.scorecard.config.entity.ScorecardEntity;
import com.pb.spectrum.scorecard.runtime.entity.ScorecardRuntimeEntity;

import java.util.List;

public interface ScorecardPersistenceManager {

    void persistScorecardEntity(ScorecardEntity scorecardEntity);

    ScorecardEntity findScorecardEntity(String name);

    void deleteScorecardEntity(String name);

    List<ScorecardEntity> findScorecardEntities();

    void persistScorecardRuntimeEntity(ScorecardRuntimeEntity scorecardRuntimeEntity);

    ScorecardRuntimeEntity findScorecardRuntimeEntity(long scorecardRunId);

    List<ScorecardRuntimeEntity> findScorecardRuntimeEntities(String name);

    /**
     * Each call advances the stored counter and returns the new value, so callers should call it
     * once per number they need.
     */
    long findNextScorecardSequenceNumber();

    List<DQDimension> findDQDimensions();

    void persistDQDimensions(List<DQDimension> dqDimensions);

    void persistDQDimension(String dimensionName);

    void deleteDQDimension(String dimensionName);

    void deleteScorecardRuntimeEntity(long scorecardRuntimeId);
    
    void createModelScorecardRelationship(ScorecardEntity scorecardEntity);  
}
