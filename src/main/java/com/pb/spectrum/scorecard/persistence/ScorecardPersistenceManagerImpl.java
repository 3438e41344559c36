/*
 * Stores scorecard definitions, run records, a single-row sequence counter and DQ dimensions
 * through the platform EntityManager, and links each run to its scorecard with an EVALUATED_WITH
 * relationship. initialize must register the four entity types before the other methods are used.
 * Persisting a run also relates it to the scorecard found by the run's scorecard name. Deleting a
 * scorecard unrelates and removes each related run before removing the scorecard itself. Most
 * methods are @Transactional with rollbackFor Exception, so checked exceptions roll back as well
 * as unchecked ones when called through a Spring proxy.
 */
package com.pb.spectrum.scorecard.persistence;

import com.pb.spectrum.api.persistence.EntityManager;
import com.pb.spectrum.api.persistence.Query;
import com.pb.spectrum.api.persistence.RelationshipManager;
import com.pb.spectrum.metadata.integration.api.model.ModelRelationshipManager;
import com.pb.spectrum.metadata.integration.api.model.info.LogicalModelInfo;
import com.pb.spectrum.profiling.api.ModelSourceConfig;
import com.pb.spectrum.profiling.api.SourceConfig;
import com.pb.spectrum.profiling.api.Table;
import com.pb.spectrum.scorecard.config.entity.DQDimension;
import com.pb.spectrum.scorecard.config.entity.ScorecardEntity;
import com.pb.spectrum.scorecard.config.entity.ScorecardSequenceNumber;
import com.pb.spectrum.scorecard.exception.ScorecardRuntimeException;
import com.pb.spectrum.scorecard.manager.ScorecardConfigurationManagerImpl;
import com.pb.spectrum.scorecard.runtime.entity.ScorecardRuntimeEntity;

import java.util.Date;
import java.util.List;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.transaction.support.TransactionSynchronization;
import org.springframework.transaction.support.TransactionSynchronizationManager;

/**
 * Provides functionality to maintain scorecard entities in spectrum DB.
 */
public class ScorecardPersistenceManagerImpl implements ScorecardPersistenceManager {
    private static final Logger logger = LoggerFactory.getLogger(ScorecardConfigurationManagerImpl.class);
    
    /**
     * Used by relate, findRelated and unrelate alike; the lookups only find runs linked under this
     * same name.
     */
    final static String EVALUATED_WITH = "EVALUATED_WITH";

    // Serializes sequence number generation across calls
    private final Lock sequenceLock = new ReentrantLock();

    private EntityManager entityManager;

    private RelationshipManager relationshipManager;
    
    private ModelRelationshipManager modelRelationshipManager;

    public void setEntityManager(EntityManager entityManager) {
        this.entityManager = entityManager;
    }

    public void setRelationshipManager(RelationshipManager relationshipManager) {
        this.relationshipManager = relationshipManager;
    }
    
    public void setModelRelationshipManager(ModelRelationshipManager modelRelationshipManager) {
        this.modelRelationshipManager = modelRelationshipManager;
    }

    /**
     * Must run before any persist, find or query on these types.
     */
    public void initialize() {
        entityManager.registerEntity(ScorecardEntity.class);
        entityManager.registerEntity(ScorecardRuntimeEntity.class);
        entityManager.registerEntity(ScorecardSequenceNumber.class);
        entityManager.registerEntity(DQDimension.class);
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public void persistScorecardEntity(ScorecardEntity scorecardEntity) {
        logger.debug("Persist ScorecardEntity for scorecard name {}", scorecardEntity.getScorecardName());
        // The stored timestamp is always the time of this persist call, and any value the caller
        // set is overwritten.
        scorecardEntity.setDateTime((new Date()).getTime());
        entityManager.persist(scorecardEntity);
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public ScorecardEntity findScorecardEntity(String scorecardName) {
        logger.debug("Find scorecard entity for scorecard name {}", scorecardName);
        // Throws ScorecardRuntimeException instead of returning null when the name is unknown.
        return checkScorecardExist(scorecardName);
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public void deleteScorecardEntity(String scorecardName) {
        logger.debug("Delete scorecard entity for scorecard name {}", scorecardName);

        // An unknown name throws before anything is removed.
        ScorecardEntity scorecardEntity = checkScorecardExist(scorecardName);

        List<ScorecardRuntimeEntity> scorecardRuntimeEntities = relationshipManager
                .findRelated(scorecardEntity, EVALUATED_WITH, ScorecardRuntimeEntity.class).asList();

        // Runs are removed first, each unrelated and then deleted, and the scorecard goes last.
        // All of this happens in one transaction, so a failure part way through rolls back.
        scorecardRuntimeEntities.forEach(scorecardRuntimeEntity -> {
            deleteScorecardRuntimeEntity(scorecardEntity, scorecardRuntimeEntity);
        });

        entityManager.remove(ScorecardEntity.class, scorecardName);
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public List<ScorecardEntity> findScorecardEntities() {
        logger.debug("Find all scorecard entities");

        Query<ScorecardEntity> query = entityManager.createQuery(entityManager.createStatementBuilder().select(ScorecardEntity.class));
        return query.execute().asList();
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public void persistScorecardRuntimeEntity(ScorecardRuntimeEntity scorecardRuntimeEntity) {
        logger.debug("Persist scorecardRuntime entity for scorecard name {}, scorecard runId {}",
                scorecardRuntimeEntity.getScorecardName(), scorecardRuntimeEntity.getScorecardRunId());
        
        scorecardRuntimeEntity.setDateTime((new Date()).getTime());

        // The instance returned by persist, not the argument, is the one used in the relationship.
        ScorecardRuntimeEntity runtimeEntity = entityManager.persist(scorecardRuntimeEntity);

        ScorecardEntity scorecardEntity = entityManager.find(ScorecardEntity.class,
                scorecardRuntimeEntity.getScorecardName());

        relationshipManager.relate(scorecardEntity, EVALUATED_WITH, runtimeEntity);

    }

    @Override
    public ScorecardRuntimeEntity findScorecardRuntimeEntity(long scorecardRuntimeId) {
        logger.debug("Find scorecardRuntime entity for scorecard runId {}", scorecardRuntimeId);

        return entityManager.find(ScorecardRuntimeEntity.class, scorecardRuntimeId);
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public List<ScorecardRuntimeEntity> findScorecardRuntimeEntities(String scorecardName) {
        logger.debug("Find all scorecardRuntime entities for scorecard name {}", scorecardName);

        // Goes through findScorecardEntity, so an unknown scorecard name throws rather than
        // returning an empty list.
        ScorecardEntity scorecardEntity = findScorecardEntity(scorecardName);

        return relationshipManager.findRelated(scorecardEntity, EVALUATED_WITH, ScorecardRuntimeEntity.class).asList();

    }

    /**
     * The counter is kept as a single row: the old row is removed and a row holding the next value
     * is saved. With no row yet, 1 is saved and returned; with a row of 5, 6 replaces it. The lock
     * covers only calls on this instance in this JVM; inside a transaction it is held until the
     * transaction completes.
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public long findNextScorecardSequenceNumber() {

        // The lock is taken before deciding how it will be released, so each path below must
        // release it exactly once.
        sequenceLock.lock();
        // Inside a Spring transaction, release is deferred to afterCompletion, which runs on both
        // commit and rollback. Another caller therefore cannot read the counter row while this
        // transaction's remove and persist are still uncommitted.
        boolean unlockAfterCompletion = TransactionSynchronizationManager.isSynchronizationActive();
        if (unlockAfterCompletion) {
            TransactionSynchronizationManager.registerSynchronization(new TransactionSynchronization() {
                @Override
                public void afterCompletion(int status) {
                    sequenceLock.unlock();
                }
            });
        }
        try {
            // This default of 1 is persisted only when no counter row exists yet.
            ScorecardSequenceNumber scorecardSequenceNumber = new ScorecardSequenceNumber(1);

            Query<ScorecardSequenceNumber> query = entityManager
                    .createQuery(entityManager.createStatementBuilder().select(ScorecardSequenceNumber.class));
            List<ScorecardSequenceNumber> sequenceNumberEntities = query.execute().asList();

            if (sequenceNumberEntities.size() != 0) {
                // Only the first row is read; the single-row invariant relies on the remove below.
                long sequenceNumber = sequenceNumberEntities.get(0).getSequenceNumber();

                scorecardSequenceNumber = new ScorecardSequenceNumber(sequenceNumber + 1);
                // The stored number itself is the row's key, so the old row is removed by its
                // value.
                entityManager.remove(ScorecardSequenceNumber.class, sequenceNumber);
            }
            scorecardSequenceNumber = this.entityManager.persist(scorecardSequenceNumber);
            return scorecardSequenceNumber.getSequenceNumber();
        } finally {
            // Without transaction synchronization, nothing else will release the lock, so it is
            // released here immediately.
            if (!unlockAfterCompletion) {
                sequenceLock.unlock();
            }
        }
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public List<DQDimension> findDQDimensions() {
        logger.debug("Find all DQDimension entities");

        Query<DQDimension> query = entityManager
                .createQuery(entityManager.createStatementBuilder().select(DQDimension.class));
        return query.execute().asList();
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public void persistDQDimensions(List<DQDimension> dqDimensions) {
        // Each dimension is persisted separately, but within one transaction, so a failure on any
        // of them rolls back all of them.
        dqDimensions.forEach(dqDimension -> {
            entityManager.persist(dqDimension);
        });
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public void persistDQDimension(String dimensionName) {
        DQDimension dqDimension = entityManager.find(DQDimension.class, dimensionName);
        // A duplicate name is rejected instead of overwriting the existing dimension.
        if (dqDimension != null) {
            throw new ScorecardRuntimeException("DQDimension Already exist with name:" + dimensionName);
        }
        entityManager.persist(new DQDimension(dimensionName, false));
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public void deleteDQDimension(String dimensionName) {
        DQDimension dqDimension = entityManager.find(DQDimension.class, dimensionName);
        // An unknown name and a read-only dimension both raise the same exception.
        if (dqDimension == null || dqDimension.isReadOnly()) {
            throw new ScorecardRuntimeException("Predefined dqDimension cannot be deleted");
        }
        entityManager.remove(DQDimension.class, dimensionName);
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public void deleteScorecardRuntimeEntity(long scorecardRuntimeId) {
        // Removes only the run row by id; the private overload below also drops the EVALUATED_WITH
        // link.
        entityManager.remove(ScorecardRuntimeEntity.class, scorecardRuntimeId);
    }

    @Override
    public void createModelScorecardRelationship(ScorecardEntity scorecardEntity) {
    	
    	SourceConfig sourceConfig = scorecardEntity.getSourceConfig();
       // Only model-based sources whose model info is a LogicalModelInfo get a relationship; any
       // other source does nothing.
       if(sourceConfig instanceof ModelSourceConfig) {
            if(((ModelSourceConfig) sourceConfig).getModelInfo() instanceof LogicalModelInfo) {
            	
            	// Table names are collected in the source config's order and passed with the model
            	// name and scorecard name.
            	List<String> selectedEntities = sourceConfig.getTables()
                    .stream()
                    .map(Table::getName)
                    .collect(Collectors.toList());

            	modelRelationshipManager.createModelScorecardRelationship(((ModelSourceConfig) sourceConfig).getModelInfo().getName(),
                                                                          selectedEntities,
                                                                          scorecardEntity.getScorecardName());
            }
        }
    }
    
    private void deleteScorecardRuntimeEntity(ScorecardEntity scorecardEntity,
            ScorecardRuntimeEntity scorecardRuntimeEntity) {
        logger.debug("Delete ScorecardRuntime entities related to scorecard entity with name {}",
                scorecardEntity.getScorecardName());

        // The link is removed before the run, so the relationship never refers to a run that is
        // already deleted.
        relationshipManager.unrelate(scorecardEntity, EVALUATED_WITH, scorecardRuntimeEntity);
        entityManager.remove(ScorecardRuntimeEntity.class, scorecardRuntimeEntity.getScorecardRunId());
    }

    /**
     * Shared lookup for the public methods; a missing scorecard raises ScorecardRuntimeException
     * naming it.
     */
    private ScorecardEntity checkScorecardExist(String name) {
        ScorecardEntity scorecardEntity = entityManager.find(ScorecardEntity.class, name);

        if (scorecardEntity == null) {
            throw new ScorecardRuntimeException(name + " doest not exist");
        }
        return scorecardEntity;
    }
}
