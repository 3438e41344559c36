/*
 * Completes scorecard runs when profiling finishes. A run is registered through
 * addSubmittedProfile, which maps its profile run id to its scorecard run id. Once initialize has
 * registered this listener for ProfilingTaskEvent, handleEvent looks that pair up and loads the
 * runtime record. On a successful profile it evaluates the KPIs with ScorecardRunner, compares
 * each KPI's threshold type with the previous run's, and notifies on any change. It then stores
 * the final status and description. The submittedProfiles map is the state shared between
 * registration and event handling, and an entry is removed by the first event that matches it.
 */
package com.pb.spectrum.scorecard.integration;

import com.pb.spectrum.api.event.ProductEventListener;
import com.pb.spectrum.api.event.ProductEventManager;
import com.pb.spectrum.profiling.api.ProfilingTaskEvent;
import com.pb.spectrum.profiling.exception.IntegrationException;
import com.pb.spectrum.scorecard.common.ScorecardSettings;
import com.pb.spectrum.scorecard.config.entity.ScorecardEntity;
import com.pb.spectrum.scorecard.config.entity.ThresholdDetails;
import com.pb.spectrum.scorecard.config.entity.ThresholdDifference;
import com.pb.spectrum.scorecard.manager.ScorecardConfigurationManager;
import com.pb.spectrum.scorecard.notification.NotificationManager;
import com.pb.spectrum.scorecard.runner.ScorecardRunner;
import com.pb.spectrum.scorecard.runtime.entity.RulesStatistics;
import com.pb.spectrum.scorecard.runtime.entity.ScorecardRuntimeEntity;
import com.pb.spectrum.scorecard.runtime.entity.ScorecardStatistics;
import com.pb.spectrum.scorecard.runtime.entity.ScorecardStatus;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ProfilingEventListener implements ProductEventListener {
    private static final Logger logger = LoggerFactory.getLogger(ProfilingEventListener.class);

    private ProductEventManager productEventManager;
    private ScorecardConfigurationManager scorecardConfigurationManager;
    private ScorecardRunner scorecardRunner;
    private ScorecardSettings scorecardSettings;

    /**
     * Keys are profile run ids and values are scorecard run ids. It is a concurrent map because
     * addSubmittedProfile writes entries and handleEvent reads and removes them, with no other
     * locking around either.
     */
    private Map<Long, Long> submittedProfiles = new ConcurrentHashMap<Long, Long>();
    
    /**
     * Milliseconds slept between lookups in handleEvent. With two passes, an unknown profile run
     * id is dropped after about 4000 ms of sleeping.
     */
    private static final int SLEEP_TIME= 2000;

    public void initialize() 
    {
        // Must run after setProductEventManager. The other setters must also be done before the
        // first event arrives, since handleEvent uses the configuration manager, runner and
        // settings.
        productEventManager.registerListener(ProfilingTaskEvent.class, this);
    }
    
    public void setProductEventManager(ProductEventManager productEventManager) 
    {
        this.productEventManager = productEventManager;
    }

    public void setScorecardConfigurationManager(
            ScorecardConfigurationManager scorecardConfigurationManager) 
    {
        this.scorecardConfigurationManager = scorecardConfigurationManager;
    }
    
    public void setScorecardRunner(
            ScorecardRunner scorecardRunner) 
    {
        this.scorecardRunner = scorecardRunner;
    }
    
    public void setScorecardSettings(ScorecardSettings scorecardSettings)
    {
        this.scorecardSettings = scorecardSettings;
    }
    
    /**
     * Must be called with the ids of a submitted profile so its completion event can be matched. A
     * second call for the same profile run id replaces the earlier scorecard run id.
     */
    public void addSubmittedProfile(long profileRunId, long scorecardRunId) 
    {
        submittedProfiles.put(profileRunId, scorecardRunId);
    }

    @Override
    public void handleEvent(Serializable serializable) 
    {
        // Events of any other type are ignored.
        if(serializable instanceof ProfilingTaskEvent)
        {
            ProfilingTaskEvent profilingTaskEvent = (ProfilingTaskEvent)serializable;
            long profileRunId = profilingTaskEvent.getDataAnalysisRunId();

            /*
             * Check a limited number of times, waiting between attempts, in case the profileRunId
             * has not yet been added to the submittedProfiles map
             */
            int waitCount=2; 
            // At most two passes: on a miss the thread sleeps SLEEP_TIME and tries again. After
            // the second miss the event is dropped without any update.
            while(waitCount > 0)
            {
                if(submittedProfiles.containsKey(profileRunId))
                {
                    // Lowercased so that any casing of success matches the later equals check.
                    String profileStatus = profilingTaskEvent.getStatus().toLowerCase();
                    logger.debug("Profiling response received for profileRunId {} with status {} ", profileRunId, profileStatus);

                    Long scorecardRuntimeId = submittedProfiles.get(profileRunId);
                    // The entry is removed before processing, so a repeated event for the same
                    // profile run finds nothing, waits out both passes and changes nothing.
                    submittedProfiles.remove(profileRunId);
                    ScorecardRuntimeEntity scorecardRuntimeEntity = scorecardConfigurationManager.findScorecardRuntimeEntity(scorecardRuntimeId);
                    // Default outcome: any status other than success ends as ERROR unless the
                    // description marks a cancellation.
                    String scorecardStatus = ScorecardStatus.ERROR.name();

                    String description = profilingTaskEvent.getDescription();
                    // Example: "Profile run cancelled by x" becomes "Scorecard run cancelled by x"
                    // with status CANCELLED. A success status still replaces CANCELLED further
                    // down.
                    if(description.contains("Profile run cancelled by "))
                    {
                        description = description.replaceFirst("Profile", "Scorecard");
                        scorecardStatus = ScorecardStatus.CANCELLED.name(); 
                    }

                    scorecardRuntimeEntity.setRunDescription(description);
                    scorecardRuntimeEntity.setProfileRunId(profileRunId);

                    if(profileStatus.equals("success")) // run the scorecard rules
                    {
                        logger.debug("Running scorecard for scorecardRuntimeId {}", scorecardRuntimeId);

                        try
                        {
                            // May throw IntegrationException, which is caught below and recorded
                            // as ERROR with the exception's message.
                            List<ScorecardStatistics> scorecardStatistics = scorecardRunner.runScorecard(profileRunId, scorecardRuntimeEntity.getScorecardKPIS());
                            logger.debug("Scorecard completed for scorecardRuntimeId {}", scorecardRuntimeId);

                            // This is the run at index 1 after sorting this scorecard's runs by
                            // scorecard run id, newest first. It is null when there are fewer than
                            // two runs.
                            ScorecardRuntimeEntity previousScorecardRuntimeEntity = scorecardConfigurationManager.getSecondLatestScorecardRuntimeEntity(scorecardRuntimeEntity.getScorecardName());
                            // Maps each previous KPI name to its score and threshold type. The map
                            // stays empty when there is no earlier run or it has no statistics, so
                            // no change can be reported.
                            Map<String, ThresholdDetails> scorecardKpiPreviousThresholdMap = new HashMap<String, ThresholdDetails>();
                            if (previousScorecardRuntimeEntity != null && previousScorecardRuntimeEntity.getScorecardStatistics() != null) {
                                previousScorecardRuntimeEntity.getScorecardStatistics().stream().forEach (statistics -> {
                                    scorecardKpiPreviousThresholdMap.put(statistics.getKpiName(), new ThresholdDetails(statistics.getTotalScore(), statistics.getThresholdType()));
                                });
                            }

                            Map<String, ThresholdDifference> thresholdMapStatusChangeMap = new HashMap<String, ThresholdDifference>();
                            scorecardStatistics.stream().forEach(statistics -> {
                                // A KPI is recorded only if it appeared in the previous run and
                                // its threshold type name differs now; new and unchanged KPIs are
                                // skipped. Example: KPI K with previous type A and current type B
                                // gives an entry K -> (previous A, current B).
                                if (scorecardKpiPreviousThresholdMap.containsKey(statistics.getKpiName()) && 
                                        !scorecardKpiPreviousThresholdMap.get(statistics.getKpiName()).getThresholdType().name().equals(statistics.getThresholdType().name())) {
                                    ThresholdDetails currentThreshold = new ThresholdDetails (statistics.getTotalScore(), statistics.getThresholdType());
                                    ThresholdDifference thresholdDifference = new ThresholdDifference(scorecardKpiPreviousThresholdMap.get(statistics.getKpiName()), currentThreshold);
                                    thresholdMapStatusChangeMap.put(statistics.getKpiName(), thresholdDifference);
                                }
                            });

                            ScorecardEntity scorecardEntity = scorecardConfigurationManager.findScorecardEntity(scorecardRuntimeEntity.getScorecardName());
                            scorecardRuntimeEntity.setScorecardStatistics(scorecardStatistics);
                            scorecardStatus = ScorecardStatus.COMPLETED.name();
                            // Sums getTotalRecords over every rule of every KPI. A total of zero,
                            // including the case of no KPIs at all, gives NO_DATA and skips
                            // notification even when thresholds changed.
                            if(scorecardStatistics.stream().mapToLong(scorecardStatistic -> 
                                        scorecardStatistic.getRulesStatistics().stream().mapToLong(RulesStatistics::getTotalRecords).sum()).sum() == 0)
                            {
                                scorecardStatus = ScorecardStatus.NO_DATA.name();
                            }
                            else if(thresholdMapStatusChangeMap.size() > 0) {
                                // The notification goes out before the status and statistics are
                                // persisted below.
                                NotificationManager.sendScorecardNotification(scorecardEntity, scorecardRuntimeEntity, thresholdMapStatusChangeMap);
                            }
                        }
                        catch(IntegrationException e)
                        {
                            // The description set from the profiling event is replaced by the
                            // exception message.
                            scorecardRuntimeEntity.setRunDescription(e.getMessage());
                            scorecardStatus = ScorecardStatus.ERROR.name();
                        }
                    }

                    // Any matched event that gets here sets one of ERROR, CANCELLED, COMPLETED or
                    // NO_DATA and persists the record.
                    scorecardRuntimeEntity.setScorecardStatus(scorecardStatus);
                    scorecardConfigurationManager.updateScorecardRuntimeEntity(scorecardRuntimeEntity);
                    if(scorecardSettings.isEnablePerformance())
                    {            
                        performanceLog(scorecardRuntimeEntity);        
                    }
                    // Leaves at once after handling so the wait loop does not run again.
                    return;
                }

                try 
                {
                    Thread.sleep(SLEEP_TIME);
                } 
                catch (InterruptedException e) 
                {
                    // An interrupt is printed and the loop goes on to its next pass.
                    e.printStackTrace();
                }
                waitCount--;
            }
        }
    }
    
    /**
     * Called only when performance logging is enabled. It logs name, run id, final status and the
     * current time formatted as yyyy/MM/dd HH:mm:ss.
     */
    private void performanceLog(ScorecardRuntimeEntity scorecardRuntimeEntity)
    {
              logger.info("ScorecardName: "+scorecardRuntimeEntity.getScorecardName()
              +" \n ScorecardRunId: "+scorecardRuntimeEntity.getScorecardRunId() 
              +"\n Status: "+scorecardRuntimeEntity.getScorecardStatus() 
              +" \n Completed Time: "+new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(new Date()));
                          
    }
    
}
