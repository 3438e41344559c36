package com.pb.spectrum.scorecard.manager;

import com.pb.spectrum.api.remoting.MessageType;
import com.pb.spectrum.api.remoting.NodeFilter;
import com.pb.spectrum.api.remoting.RemoteManager;
import com.pb.spectrum.dataqualityrules.config.entities.DQRule;
import com.pb.spectrum.profiling.exception.IntegrationException;
import com.pb.spectrum.scorecard.config.entity.ScorecardEntity;
import com.pb.spectrum.scorecard.runtime.entity.RulesStatistics;

/**
 * Remote interface for runtime nodes, declared point-to-point and not async. runProfile returns
 * the id of the submitted profile run. evaluateRule produces statistics for one rule against a
 * given profile run.
 */
@RemoteManager(
        beanName = "PROF.ScorecardRuntimeManager", 
        nodeType = NodeFilter.Runtime, 
        destinationType = MessageType.PointToPoint, 
        async = false)
public interface ScorecardRuntimeManager 
{
    /**
     * Run profiling for given scorecard
     */
    public long runProfile(ScorecardEntity scorecardEntity, long scorecardRunId) throws Exception;
    
    /**
     * Evaluate the specified DQRule for the given profile run
     * @param profileRunId
     * @param rule
     */
    public RulesStatistics evaluateRule(long profileRunId, DQRule rule) throws IntegrationException;
    
    /**
     * Trigger cancellation of the given profile run
     * @param profileRunId
     */
    public void cancelProfile(long profileRunId);
}
