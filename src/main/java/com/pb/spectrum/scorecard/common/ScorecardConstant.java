/*
 * Holds shared string constants: quality dimension labels, run and timestamp keys, a notification
 * template file name, and the names used for graph lookups.
 */
package com.pb.spectrum.scorecard.common;

public class ScorecardConstant
{
    public static final String ACCURACY = "Accuracy";
    public static final String CONSISTENCY = "Consistency";
    public static final String COMPLETENESS = "Completeness";
    
    public static final String RUNS = "runs";
    public static final String DATETIME = "dateTime";
    public static final String SCORE_CARD_RUN_KPI_NOTIFY_TEMPLATE = "ScorecardRunKpiNotification.txt";
    
    /**
     * ScorecardMetadataProviderImpl passes these three together to findRelated to find scorecards
     * linked to a model entity.
     */
    public static final String MODEL_ENTITY_LABEL = "metadatainsights_Entity";
    public static final String ENTITY_KEY = "entityKey";   
    
    public static final String MODEL_SCORECARD_RELATION_NAME = "used_in_scorecard";
    

}
