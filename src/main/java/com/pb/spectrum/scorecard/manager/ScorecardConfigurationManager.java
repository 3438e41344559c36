package com.pb.spectrum.scorecard.manager;

import com.pb.spectrum.api.remoting.MessageType;
import com.pb.spectrum.api.remoting.NodeFilter;
import com.pb.spectrum.api.remoting.RemoteManager;
import com.pb.spectrum.profiling.api.ProfileRunMetadata;
import com.pb.spectrum.profiling.api.SourceConfig;
import com.pb.spectrum.scorecard.config.entity.ScorecardEntity;
import com.pb.spectrum.scorecard.config.entity.ScorecardWithStatistics;
import com.pb.spectrum.scorecard.runtime.entity.ScorecardRuntimeEntity;

/**
 * Remote interface for configuration nodes, declared point-to-point and not async, so callers wait
 * for each result. evaluateScorecard returns the scorecard run id, not the profile run id. Its
 * outcome arrives later through the profiling event listener.
 */
@RemoteManager(
        beanName = "PROF.ScorecardConfigurationManager", 
        nodeType = NodeFilter.Configuration, 
        destinationType = MessageType.PointToPoint, 
        async = false)
public interface ScorecardConfigurationManager 
{
    /**
     * Add a scorecard entity for the given scorecard name
     * @param scorecardEntity
     */
    void createScorecard(ScorecardEntity scorecardEntity);
    
    /**
     * Evaluate scorecard rules for given scorecard
     * @param scorecardName
     * @throws Exception
     */
    long evaluateScorecard(String scorecardName) throws Exception;
    
    /**
     * Returns the ScorecardEntity with its latest statistics for the given scorecardName.
     * @param scorecardName
     * @return ScorecardWithStatistics
     */
    ScorecardWithStatistics findScorecardEntity(String scorecardName);
    
    /**
     * Update the scorecard entity for the given scorecard name
     * @param scorecardEntity
     */
    void updateScorecardEntity(ScorecardEntity scorecardEntity);
    
    /**
     * Removes scorecard for the given scorecardName
     * @param scorecardName
     */
    void deleteScorecardEntity(String scorecardName);
    
    /**
     * Cancel the evaluating scorecard with specified ScorecardRunId
     * @param scorecardRunId
     */
    void cancelScorecard(long scorecardRunId);
    
    /**
     * Update the scorecardRuntime entity for the given scorecard runId
     * @param scorecardRuntimeEntity
     */
    void updateScorecardRuntimeEntity(ScorecardRuntimeEntity scorecardRuntimeEntity);
    
    /**
     * Returns the ScorecardRuntimeEntity for the given scorecardRuntimeId.
     * @param scorecardRuntimeId
     * @return ScorecardRuntimeEntity
     */
    ScorecardRuntimeEntity findScorecardRuntimeEntity(long scorecardRuntimeId);
    
    /**
     * Returns the second latest ScorecardRuntimeEntity for the given scorecardName.
     * @param scorecardName
     * @return ScorecardRuntimeEntity
     */
    ScorecardRuntimeEntity getSecondLatestScorecardRuntimeEntity(String scorecardName);
    
    /**
     * Returns the ProfileRunMetadata for the given dataSourceName, dataSourceType, tableName and profileRunId.
     * @param dataSourceType
     * @param dataSourceName
     * @param tableName
     * @param profileRunId
     * @return ProfileRunMetadata
     */
    ProfileRunMetadata getProfileRunMetadata(String dataSourceType, String dataSourceName, String tableName, long profileRunId);
    
    /**
     * Returns the ProfileRunMetadata for the given sourceConfig.
     * @param sourceConfig
     * @return ProfileRunMetadata
     */
    ProfileRunMetadata getProfileRunMetadata(SourceConfig sourceConfig);
    
    /**
     * Returns the Latest ScorecardRuntimeEntity for the given scorecardName.
     * @param scorecardName
     */
    ScorecardRuntimeEntity getLatestScorecardRuntimeEntity(String scorecardName);
}
