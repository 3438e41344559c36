/*
 * Seeds and manages the list of data quality dimensions, passing every read, insert and delete to
 * ScorecardPersistenceManager.
 */
package com.pb.spectrum.scorecard.manager;

import com.pb.spectrum.scorecard.common.ScorecardConstant;
import com.pb.spectrum.scorecard.config.entity.DQDimension;
import com.pb.spectrum.scorecard.persistence.ScorecardPersistenceManager;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DQDimensionManagerImpl implements DQDimensionManager
{
    private static final Logger logger = LoggerFactory.getLogger(DQDimensionManagerImpl.class);
    private ScorecardPersistenceManager scorecardPersistenceManager;
    
    public void setScorecardPersistenceManager(
            ScorecardPersistenceManager scorecardPersistenceManager) 
    {
        this.scorecardPersistenceManager = scorecardPersistenceManager;
    }
    
    /**
     * Seeds only an empty store: the three predefined dimensions are written together when no
     * dimension exists. So if one predefined dimension is deleted while others remain, the next
     * initialize does not recreate it.
     */
    public void initialize()
    {
        logger.info("Initializing preDefined DQDimensions");
        List<DQDimension> dqDimensions = scorecardPersistenceManager.findDQDimensions();
        if(dqDimensions.size() == 0)
        {
            List<DQDimension> preDefinedDimensions = new ArrayList<DQDimension>();
            // Seeded dimensions get the true flag, while persistDQDimension takes only a name for
            // added ones.
            preDefinedDimensions.add(new DQDimension(ScorecardConstant.ACCURACY, true));
            preDefinedDimensions.add(new DQDimension(ScorecardConstant.CONSISTENCY, true));
            preDefinedDimensions.add(new DQDimension(ScorecardConstant.COMPLETENESS, true));
            scorecardPersistenceManager.persistDQDimensions(preDefinedDimensions);
        }
    }

    @Override
    public List<DQDimension> findDQDimensions() {
        logger.debug("Find all DQDimension entities");
        // Nothing is cached; each call reads the persistence layer again.
        return scorecardPersistenceManager.findDQDimensions();
    }

    @Override
    public void persistDQDimension(String dimensionName) {
        logger.debug("Add new dqDimension with name {}", dimensionName);
        scorecardPersistenceManager.persistDQDimension(dimensionName);
    }

    @Override
    public void deleteDQDimension(String dimensionName) {
        logger.debug("Remove new dqDimension with name {}", dimensionName);
        scorecardPersistenceManager.deleteDQDimension(dimensionName);
    }

}
