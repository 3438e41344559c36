package com.pb.spectrum.scorecard.manager;

import com.pb.spectrum.scorecard.config.entity.DQDimension;

import java.util.List;

/**
 * Lookup, addition and removal of DQ dimensions, addressed by name.
 */
public interface DQDimensionManager {
    /**
     * Get all of the DQDimension entities in the system
     */
    List<DQDimension> findDQDimensions();
    
    
    /**
     * Add new Dimension instance 
     * @param dimensionName - dimension name
     */
    void persistDQDimension(String dimensionName);
    
    /**
     * Delete Dimension with specified name
     * @param dimensionName - dimension name for deletion
     */
    void deleteDQDimension(String dimensionName);
}
