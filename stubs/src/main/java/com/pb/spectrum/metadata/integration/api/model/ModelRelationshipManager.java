// Stand-in for the host platform's links between data models and scorecards: relates the node of
// each model entity, labelled metadatainsights_Entity with entityKey "<model>.<entity>", to the
// scorecard's node by used_in_scorecard.
package com.pb.spectrum.metadata.integration.api.model;

import com.pb.spectrum.api.persistence.RelationshipManager;

import java.util.Arrays;
import java.util.List;

public class ModelRelationshipManager {

    private RelationshipManager relationshipManager;

    public void setRelationshipManager(RelationshipManager relationshipManager) {
        this.relationshipManager = relationshipManager;
    }

    public void createModelScorecardRelationship(String modelName, List<String> entityNames, String scorecardName) {
        for (String entityName : entityNames) {
            relationshipManager.relateNodes(Arrays.asList("metadatainsights_Entity", "entityKey", modelName + "." + entityName),
                    "used_in_scorecard", Arrays.asList("ScorecardEntity", "scorecardName", scorecardName));
        }
    }
}
