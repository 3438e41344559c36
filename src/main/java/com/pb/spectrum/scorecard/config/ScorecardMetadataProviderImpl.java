/*
 * For a list of logical model entity keys, finds the scorecards whose latest run completed and
 * pairs each with the table name taken from the key. For each key, related scorecards are fetched
 * over the outgoing relation. A scorecard is kept only if one of its rules targets that table, and
 * is then resolved to its latest runtime entity. Results are de-duplicated by scorecard name,
 * sorted newest run first, and filtered to COMPLETED status. Both collaborators arrive through
 * setters and must be set before the first call.
 */
package com.pb.spectrum.scorecard.config;

import com.pb.spectrum.api.persistence.RelationshipManager;
import com.pb.spectrum.api.persistence.graph.Direction;
import com.pb.spectrum.dataqualityrules.config.entities.DQRule;
import com.pb.spectrum.profiling.api.ScorecardConfig;
import com.pb.spectrum.profiling.api.ScorecardMetadataProvider;
import com.pb.spectrum.scorecard.common.ScorecardConstant;
import com.pb.spectrum.scorecard.config.entity.ScorecardEntity;
import com.pb.spectrum.scorecard.config.entity.ScorecardKPI;
import com.pb.spectrum.scorecard.manager.ScorecardConfigurationManager;
import com.pb.spectrum.scorecard.runtime.entity.ScorecardRuntimeEntity;
import com.pb.spectrum.scorecard.runtime.entity.ScorecardStatus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.springframework.transaction.annotation.Transactional;

public class ScorecardMetadataProviderImpl implements ScorecardMetadataProvider {

    private RelationshipManager relationshipManager;
    private ScorecardConfigurationManager scorecardConfigurationManager;

    public void setRelationshipManager(RelationshipManager relationshipManager) {
        this.relationshipManager = relationshipManager;
    }

    public void setScorecardConfigurationManager(ScorecardConfigurationManager scorecardConfigurationManager) {
        this.scorecardConfigurationManager = scorecardConfigurationManager;
    }

    @Transactional
    public List<ScorecardConfig> getLatestScorecardInfo(List<String> logicalModelEntityKeys) {
        // Holds each scorecard's latest run at most once, in first-seen order, until sorting.
        List<ScorecardRuntimeEntity> scorecardRuntimeEntityList = new ArrayList<>();
        Map<String, String> scorecardModelMap = new HashMap<>();
        for (String entityKey : logicalModelEntityKeys) {
            // Finds ScorecardEntity nodes reached over the outgoing relation from the model entity
            // node whose entityKey property equals this key.
            List<ScorecardEntity> relatedScorecards = relationshipManager.findRelated(ScorecardConstant.MODEL_ENTITY_LABEL, ScorecardConstant.ENTITY_KEY, entityKey, ScorecardConstant.MODEL_SCORECARD_RELATION_NAME, ScorecardEntity.class, Direction.OUTGOING).asList();
            // When a scorecard's latest runtime entity is null it is skipped, so that scorecard
            // never appears in the result.
            relatedScorecards.stream().filter(scorecardEntity -> isRulePresent(scorecardEntity, entityKey))
                    .map(scorecardEntity -> scorecardConfigurationManager.getLatestScorecardRuntimeEntity(scorecardEntity.getScorecardName()))
                    .filter(runtimeEntity -> runtimeEntity != null).forEach(runtimeEntity -> {
                // Keyed by scorecard name: a scorecard linked to several entity keys is listed once,
                // with the table name of the first key visited.
                if (scorecardModelMap.putIfAbsent(runtimeEntity.getScorecardName(), getEntityNameFromKey(entityKey)) == null) {
                    scorecardRuntimeEntityList.add(runtimeEntity);
                }
            });
        }
        // Sorts by dateTime descending; runs at 200 and 100 come out as 200, then 100.
        List<ScorecardRuntimeEntity> sortedScorecardEntityList = scorecardRuntimeEntityList.stream().sorted((f1, f2) -> Long.compare(f2.getDateTime(), f1.getDateTime())).collect(Collectors.toList());
        List<ScorecardConfig> scorecardConfigs = new ArrayList<>();
        for (ScorecardRuntimeEntity scorecardRuntimeEntity : sortedScorecardEntityList) {
            // Only a run whose status matches COMPLETED, ignoring case, is returned; a scorecard
            // whose latest run has another status is left out, not replaced by an older run.
            if (scorecardRuntimeEntity.getScorecardStatus().equalsIgnoreCase(ScorecardStatus.COMPLETED.name())) {
                scorecardConfigs.add(new ScorecardConfig(scorecardRuntimeEntity.getScorecardName(), scorecardModelMap.get(scorecardRuntimeEntity.getScorecardName())));
            }
        }
        return scorecardConfigs;
    }

    /*
    Check if at least one rule of the scorecard is connected with the entity key
     */
    private boolean isRulePresent(ScorecardEntity scorecardEntity, String entityKey) {
        String tableName = getEntityNameFromKey(entityKey);
        // Returns on the first rule whose table name equals the key's suffix; the match is
        // case-sensitive.
        for(ScorecardKPI scorecardKPI : scorecardEntity.getScorecardKPIS()) {
            for(DQRule dqRule : scorecardKPI.getDqRules()) {
                if(tableName.equals(dqRule.getTableName()))
                    return  true;
            }
        }
        return false;
    }

    private String getEntityNameFromKey(String entityKey) {
        // Keeps the text after the first dot: "db.customer" gives "customer" and "a.b.c" gives
        // "b.c". A key with no dot comes back whole, since indexOf returns -1.
        return entityKey.substring(entityKey.indexOf(".") + 1);
    }

}
