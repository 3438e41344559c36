/*
 * Handles scorecard definitions and runs on the configuration side, checking rights against the
 * controlled entity type "Metadata Insights.Scorecard" that initialize registers. Definitions and
 * runtime records are stored through ScorecardPersistenceManager. evaluateScorecard builds an
 * EVALUATING runtime record with a new run id, asks ScorecardRuntimeManager to start profiling,
 * and stores the record with the returned profile run id. Results are later written back through
 * updateScorecardRuntimeEntity, and cancelScorecard reaches profiling only while a run is still
 * EVALUATING. The latest run is chosen by profile run id, and the second latest by scorecard run
 * id.
 */
package com.pb.spectrum.scorecard.manager;

import com.pb.spectrum.api.security.ProductSecurityManager;
import com.pb.spectrum.api.security.ProductSecurityPermission;
import com.pb.spectrum.profiling.api.ProfileRunMetadata;
import com.pb.spectrum.profiling.api.ProfileRunMetadataProvider;
import com.pb.spectrum.profiling.api.SourceConfig;
import com.pb.spectrum.scorecard.config.entity.ScorecardEntity;
import com.pb.spectrum.scorecard.config.entity.ScorecardWithStatistics;
import com.pb.spectrum.scorecard.exception.ScorecardRuntimeException;
import com.pb.spectrum.scorecard.persistence.ScorecardPersistenceManager;
import com.pb.spectrum.scorecard.runtime.entity.ScorecardRuntimeEntity;
import com.pb.spectrum.scorecard.runtime.entity.ScorecardStatus;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ScorecardConfigurationManagerImpl
 implements ScorecardConfigurationManager
{
    private static final Logger logger = LoggerFactory.getLogger(ScorecardConfigurationManagerImpl.class);
    private ScorecardPersistenceManager scorecardPersistenceManager;
    private ScorecardRuntimeManager scorecardRuntimeManager;
    private ProductSecurityManager securityManager;
    private ProfileRunMetadataProvider profileRunMetadataProvider;
    
    /**
     * Set Scorecard Persistence Manager
     * @param scorecardPersistenceManager
     */
    public void setScorecardPersistenceManager(
            ScorecardPersistenceManager scorecardPersistenceManager) 
    {
        this.scorecardPersistenceManager = scorecardPersistenceManager;
    }
    
    /**
     * Set Scorecard Runtime Manager
     * @param scorecardRuntimeManager
     */
    public void setScorecardRuntimeManager(
            ScorecardRuntimeManager scorecardRuntimeManager) 
    {
        this.scorecardRuntimeManager = scorecardRuntimeManager;
    }

    /**
     * Set Security Manager
     * @param securityManager
     */
    public void setSecurityManager(ProductSecurityManager securityManager)
    {
        this.securityManager = securityManager;
    }
    
    /**
     * Set Profile Run Metadata Provider
     * @param profileRunMetadataProvider
     */
    public void setProfileRunMetadataProvider(
            ProfileRunMetadataProvider profileRunMetadataProvider) 
    {
        this.profileRunMetadataProvider = profileRunMetadataProvider;
    }
    
    /**
     * Must run before any permission check or createControlledEntity call on this type. It
     * declares READ, CREATE, WRITE, DELETE and EXECUTE for it.
     */
    public void initialize() 
    {
        securityManager.registerControlledEntityType("Metadata Insights.Scorecard", 
                new ProductSecurityPermission[] { ProductSecurityPermission.READ, ProductSecurityPermission.CREATE, ProductSecurityPermission.WRITE, ProductSecurityPermission.DELETE, ProductSecurityPermission.EXECUTE });

    }

    @Override
    public void createScorecard(ScorecardEntity scorecardEntity) 
    {
        // Checked first, so a name clash throws ScorecardRuntimeException before anything is
        // persisted or a controlled entity is created.
        ifScorecardAlreadyExists(scorecardEntity.getScorecardName());
        scorecardPersistenceManager.persistScorecardEntity(scorecardEntity);
        scorecardPersistenceManager.createModelScorecardRelationship(scorecardEntity);
        // The scorecard name is the entity key that the checkPermission calls in the other methods
        // use.
        securityManager.createControlledEntity("Metadata Insights.Scorecard", scorecardEntity.getScorecardName());
    }
    
    @Override
    public long evaluateScorecard(String scorecardName) throws Exception 
    {
        
        // Checked before any lookup is made or sequence number is taken.
        securityManager.checkPermission(scorecardName, "Metadata Insights.Scorecard", ProductSecurityPermission.EXECUTE);
        
        ScorecardEntity scorecardEntity = scorecardPersistenceManager.findScorecardEntity(scorecardName);
        
        // Submit profiling to Data Profiling Manager
        ScorecardRuntimeEntity scorecardRuntimeEntity =  createScorecardRuntimeEntity(scorecardEntity); 
        
        // The new scorecard run id goes along with the definition. The runtime record is persisted
        // only after this returns, so if runProfile throws, no runtime record is stored.
        long profileRunId = scorecardRuntimeManager.runProfile(scorecardEntity, scorecardRuntimeEntity.getScorecardRunId());
        scorecardRuntimeEntity.setProfileRunId(profileRunId);
        scorecardPersistenceManager.persistScorecardRuntimeEntity(scorecardRuntimeEntity);
        // Callers get the scorecard run id, not the profile run id; cancelScorecard and
        // findScorecardRuntimeEntity take this id.
        return scorecardRuntimeEntity.getScorecardRunId();
        
    }

    @Override
    public ScorecardWithStatistics findScorecardEntity(String scorecardName) 
    {
        logger.debug("Find scorecard entity for scorecard name {}", scorecardName);
        
        // getLatestScorecardRuntimeEntity checks READ before anything is read.
        ScorecardRuntimeEntity scorecardRuntimeEntity = getLatestScorecardRuntimeEntity(scorecardName);
        // A scorecard that has no runs yields null even though its definition exists.
        if(null != scorecardRuntimeEntity)
        {
            ScorecardEntity scorecardEntity = scorecardPersistenceManager.findScorecardEntity(scorecardName);
            // The statistics and profile run id come from the run with the highest profile run id.
            return new ScorecardWithStatistics(scorecardEntity, scorecardRuntimeEntity.getProfileRunId(), scorecardRuntimeEntity.getScorecardStatistics());
        }
        return null;
    }

    @Override
    public void updateScorecardEntity(ScorecardEntity scorecardEntity) 
    {
        logger.debug("Persist ScorecardEntity for scorecard name {}", scorecardEntity.getScorecardName());
        
        securityManager.checkPermission(scorecardEntity.getScorecardName(), "Metadata Insights.Scorecard", ProductSecurityPermission.WRITE);
        
        scorecardPersistenceManager.persistScorecardEntity(scorecardEntity);
        // The model relationship is written again after each update, as in createScorecard.
        scorecardPersistenceManager.createModelScorecardRelationship(scorecardEntity);
    }

    @Override
    public void deleteScorecardEntity(String scorecardName) 
    {
        logger.debug("Delete scorecard entity for scorecard name {}", scorecardName);
        
        securityManager.checkPermission(scorecardName, "Metadata Insights.Scorecard", ProductSecurityPermission.DELETE);
        
        scorecardPersistenceManager.deleteScorecardEntity(scorecardName);
    }
    
    @Override
    public void cancelScorecard(long scorecardRunId)
    {
        ScorecardRuntimeEntity scorecardRuntimeEntity = scorecardPersistenceManager.findScorecardRuntimeEntity(scorecardRunId);
        securityManager.checkPermission(scorecardRuntimeEntity.getScorecardName(), "Metadata Insights.Scorecard", ProductSecurityPermission.EXECUTE);
        // Only EVALUATING runs are passed on to profiling. For any other status the call returns
        // without doing anything.
        if(scorecardRuntimeEntity.getScorecardStatus().equals(ScorecardStatus.EVALUATING.name()))
        {
            scorecardRuntimeManager.cancelProfile(scorecardRuntimeEntity.getProfileRunId());
        }
    }

    @Override
    public void updateScorecardRuntimeEntity(
            ScorecardRuntimeEntity scorecardRuntimeEntity) 
    {
        logger.debug("Update scorecardRuntime entity for scorecard name {}, scorecard runId {}", scorecardRuntimeEntity.getScorecardName(), scorecardRuntimeEntity.getScorecardRunId());
        // No permission check is made here. This is the path the profiling listener's handleEvent
        // uses to store the final status and statistics.
        scorecardPersistenceManager.persistScorecardRuntimeEntity(scorecardRuntimeEntity);
    }

    @Override
    public ScorecardRuntimeEntity findScorecardRuntimeEntity(
            long scorecardRuntimeId) 
    {
        logger.debug("Find scorecardRuntime entity for scorecard runId {}", scorecardRuntimeId);
        return scorecardPersistenceManager.findScorecardRuntimeEntity(scorecardRuntimeId);
    }
    
    @Override
    public ScorecardRuntimeEntity getSecondLatestScorecardRuntimeEntity(
            String scorecardName) 
    {
        List<ScorecardRuntimeEntity> scorecardRuntimeEntities = scorecardPersistenceManager.findScorecardRuntimeEntities(scorecardName);
        // Sorts the returned list in place, highest scorecard run id first, comparing the ids
        // after narrowing them to int.
        scorecardRuntimeEntities.sort((s1, s2) -> (int) s2.getScorecardRunId() - (int) s1.getScorecardRunId());
        
        // Example: runs 5, 7 and 6 sort to 7, 6, 5, and 6 is returned. With one run or none the
        // result is null.
        return scorecardRuntimeEntities.size() > 1 ? scorecardRuntimeEntities.get(1) : null;
    }

    @Override
    public ProfileRunMetadata getProfileRunMetadata(String dataSourceType, String dataSourceName, String tableName, long profileRunId) 
    {
        return profileRunMetadataProvider.getProfileRunMetadata(dataSourceType, dataSourceName, tableName, profileRunId);
    }

    @Override
    public ProfileRunMetadata getProfileRunMetadata(SourceConfig sourceConfig) 
    {
        return profileRunMetadataProvider.getProfileRunMetadata(sourceConfig);
    }

    @Override
    public ScorecardRuntimeEntity getLatestScorecardRuntimeEntity(
            String scorecardName) 
    {
        // READ is checked before any data is fetched, and findScorecardEntity relies on this for
        // its own check.
        securityManager.checkPermission(scorecardName, "Metadata Insights.Scorecard", ProductSecurityPermission.READ);
        List<ScorecardRuntimeEntity> scorecardRuntimeEntities = scorecardPersistenceManager.findScorecardRuntimeEntities(scorecardName);
        ScorecardRuntimeEntity latestRuntimeEntity = null;
        for (ScorecardRuntimeEntity scorecardRuntimeEntity : scorecardRuntimeEntities) 
        {
            // Keeps the entity with the highest profile run id, and on equal ids the one met first
            // stays. Example: profile run ids 10, 12, 12 select the first 12. An empty list
            // returns null.
            if(null != latestRuntimeEntity && latestRuntimeEntity.getProfileRunId() >= scorecardRuntimeEntity.getProfileRunId())
            {
                continue;
            }
            latestRuntimeEntity = scorecardRuntimeEntity;
        }
        
        return latestRuntimeEntity;
    }
    
    /**
     * Scans every stored definition and throws on the first name that matches ignoring case, so an
     * existing "Sales" blocks "SALES". Returns normally when nothing matches.
     */
    private void ifScorecardAlreadyExists(String scorecardName) 
            throws ScorecardRuntimeException
    {
        scorecardPersistenceManager.findScorecardEntities().stream()
        .filter(scorecardEntity -> 
            scorecardEntity.getScorecardName().equalsIgnoreCase(scorecardName)
                )
        .forEach( scorecardEntity -> 
        {
            logger.error("A Scorecard already exists with name {}", scorecardName);
            throw new ScorecardRuntimeException("A Scorecard already exists with name " + scorecardName);
        });
    }
    
    private ScorecardRuntimeEntity createScorecardRuntimeEntity(ScorecardEntity scorecardEntity)
    {
        ScorecardRuntimeEntity scorecardRuntimeEntity = new ScorecardRuntimeEntity();
        // A new id is taken from the persistence sequence before profiling starts, because
        // runProfile needs it.
        scorecardRuntimeEntity.setScorecardRunId(scorecardPersistenceManager.findNextScorecardSequenceNumber());
        scorecardRuntimeEntity.setScorecardName(scorecardEntity.getScorecardName());
        scorecardRuntimeEntity.setScorecardDescription(scorecardEntity.getScorecardDescription());
        scorecardRuntimeEntity.setScorecardKPIS(scorecardEntity.getScorecardKPIS());
        scorecardRuntimeEntity.setSourceConfig(scorecardEntity.getSourceConfig());
        // EVALUATING is the status cancelScorecard tests for before cancelling the profile.
        scorecardRuntimeEntity.setScorecardStatus(ScorecardStatus.EVALUATING.name());
        scorecardRuntimeEntity.setServiceConfiguration(scorecardEntity.getServiceConfiguration());
        return scorecardRuntimeEntity;
    }
}
