/*
 * Exposes scorecard run statistics as a JSON REST resource, turning each HTTP call into one call
 * on one of two injected managers. Read endpoints return the manager's objects for JAX-RS to
 * serialize. The preview endpoints serialize their results themselves into a JSON string, using an
 * ObjectMapper that keeps null fields. Rule evaluation is the only path through the runtime
 * manager, while listing, lookup, deletion, trends and previews all go through the stats manager.
 * Both managers must be set through the setters before requests arrive, since no method checks
 * them for null.
 */
package com.pb.spectrum.scorecard.runtime.ws;

import static javax.ws.rs.core.MediaType.APPLICATION_JSON;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.g1.dcg.manager.Manager;
import com.pb.spectrum.dataqualityrules.config.entities.DQRule;
import com.pb.spectrum.scorecard.manager.ScorecardRuntimeManager;
import com.pb.spectrum.scorecard.manager.ScorecardStatsManager;
import com.pb.spectrum.scorecard.runtime.entity.RulesStatistics;
import com.pb.spectrum.scorecard.runtime.entity.ScorecardInfo;
import com.pb.spectrum.scorecard.runtime.entity.ScorecardRuntimeEntity;
import com.pb.spectrum.scorecard.runtime.entity.ScorecardTrendsDetail;

import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

import javax.ws.rs.Consumes;
import javax.ws.rs.DELETE;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.WebApplicationException;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Scorecard metrics manager
 * Support execute metric methods for given scorecardRunId
 */
@Manager
@Path("/runtime/scorecard/stats")
@Produces(MediaType.APPLICATION_JSON)
public class ScorecardStatsManagerService {
    
    private static final Logger logger = LoggerFactory.getLogger(ScorecardStatsManagerService.class);
    /**
     * Serves every endpoint except evaluateRule and is set through setScorecardStatsManager.
     */
    private ScorecardStatsManager scorecardStatsManager;
    /**
     * Used only by evaluateRule and set through setScorecardRuntimeManager.
     */
    private ScorecardRuntimeManager scorecardRuntimeManager;

    /**
     * Setter injection: the managers are the instance's only mutable state, so replacing one
     * affects all later requests.
     */
    public void setScorecardStatsManager(ScorecardStatsManager scorecardStatsManager) {

        this.scorecardStatsManager = scorecardStatsManager;
    }

    public void setScorecardRuntimeManager(ScorecardRuntimeManager scorecardRuntimeManager){
        this.scorecardRuntimeManager = scorecardRuntimeManager;
    }

    @GET
    @Path("info/all")
    public List<ScorecardInfo> getScorecardsInfo() {
        logger.debug("Find all scorecard info");
        // Builds one ScorecardInfo per entity that the manager reports as latest, keeping the
        // manager's order. It copies name, description, status, time and run id, and takes the
        // data source from the entity's source config. An empty list from the manager gives an
        // empty JSON array.
        return this.scorecardStatsManager.findLatestScorecardsStatistics().stream()
                .map(scorecardRuntimeEntity -> new ScorecardInfo(
                        scorecardRuntimeEntity.getScorecardName(),
                        scorecardRuntimeEntity.getScorecardDescription(),
                        scorecardRuntimeEntity.getScorecardStatus(),
                        scorecardRuntimeEntity.getDateTime(),
                        scorecardRuntimeEntity.getScorecardRunId(),
                        scorecardRuntimeEntity.getSourceConfig().getDataSource())
                )
                .collect(Collectors.toList());
    }

    @GET
    @Path("/{scorecardRunId}")
    @Consumes(MediaType.APPLICATION_JSON)
    public ScorecardRuntimeEntity getScorecardStatistic(@PathParam("scorecardRunId") long scorecardRunId) {
        logger.debug("Find scorecard statistics for scorecardRunId {}", scorecardRunId);
        // The path segment must parse as a long, or JAX-RS rejects the request before this method
        // runs. The result is whatever the manager returns for that run id.
        return this.scorecardStatsManager.findScorecardRuntimeEntity(scorecardRunId);
    }
    
    /**
     * Two path segments select this method rather than getScorecardStatistic, which takes one. For
     * example, /Sales/Customers passes scorecardName Sales and entityName Customers.
     */
    @GET
    @Path("/{scorecardName}/{entityName}")
    @Consumes(MediaType.APPLICATION_JSON)
    public ScorecardRuntimeEntity getLatestScorecardStatistic(@PathParam("scorecardName") String scorecardName, @PathParam("entityName") String entityName) {
        logger.debug("Find scorecard statistics for scorecardName {} and entityName {}", scorecardName, entityName );
        Optional<ScorecardRuntimeEntity> scorecardRuntimeEntityOptional = this.scorecardStatsManager.findLatestEntityScorecard(scorecardName,entityName);
        // An empty Optional becomes null, which JAX-RS answers with an empty 204 response instead
        // of an error.
        return scorecardRuntimeEntityOptional.orElse(null);
    }

    @Path("/evaluateRule/{profileId}")
    @POST
    @Consumes(APPLICATION_JSON)
    public RulesStatistics evaluateRule(@PathParam("profileId") long profileId, DQRule dqRule) {
        try {
            logger.debug("Evaluating Rule for : {} ", profileId);
            return scorecardRuntimeManager.evaluateRule(profileId, dqRule);
        } catch (Exception e) {
            // Any exception from evaluation becomes a 500 response that carries the exception as
            // its entity.
            throw new WebApplicationException(e, Response.serverError().entity(e).build());
        }
    }

    @DELETE
    @Path("/{scorecardRunId}")
    @Consumes(MediaType.APPLICATION_JSON)
    public Response deleteScorecardStatistics(@PathParam("scorecardRunId") long scorecardRunId) {
        try {
            logger.debug("Delete scorecardRuntimeEntity for scorecardRunId {}", scorecardRunId);
            // Success returns an empty 200, and any failure from the manager is mapped to a 500
            // the same way as in evaluateRule.
            this.scorecardStatsManager.deleteScorecardRuntimeEntity(scorecardRunId);
            return Response.ok().build();
        } catch (Exception e) {
            throw new WebApplicationException(e, Response.serverError().entity(e).build());
        }
    }

    @GET
    @Path("/trends/{scorecardName}")
    public Map<String, ScorecardTrendsDetail> findScorecardTrends(
            @PathParam("scorecardName") final String scorecardName,
            @QueryParam("type") final String type,
            @QueryParam("runs") final long runs,
            @QueryParam("startDateTime") final long startDateTime,
            @QueryParam("endDateTime") final long endDateTime) {
        // runs, startDateTime and endDateTime are primitives, so when they are absent from the
        // query they reach the manager as 0. An absent type arrives as null, and how these values
        // are combined is left to the manager.
        logger.debug("Find scorecard trends for scorecardName {}", scorecardName);
        return this.scorecardStatsManager.findScorecardTrends(scorecardName, type, runs, startDateTime, endDateTime);
    }

    @GET
    @Path("/preview/{scorecardRunId}/{kpiName}/{ruleName}/{forValidPreview}")
    public String getRulesPreview(@PathParam("scorecardRunId") long scorecardRunId,
                                  @PathParam("kpiName") String kpiName,
                                  @PathParam("ruleName") String ruleName,
                                  @PathParam("forValidPreview") boolean forValidPreview) {
        // forValidPreview is parsed as a primitive boolean, so any segment other than true in some
        // letter case gives false.
        logger.debug("Preview for scorecardRunId {}, kpiName {}, Rule {}", scorecardRunId, kpiName, ruleName);
        try {
            // Serializes by hand with Include.ALWAYS, so fields that are null still appear as
            // keys. The fixed values 0 and 1000 are passed on every call, so clients cannot change
            // them. A serialization failure becomes a 500.
            return new ObjectMapper().setSerializationInclusion(JsonInclude.Include.ALWAYS)
                    .writeValueAsString(scorecardStatsManager.previewScorecard(scorecardRunId, kpiName, ruleName, forValidPreview,  0, 1000));
        } catch (JsonProcessingException e) {
            throw new WebApplicationException(e, Response.serverError().entity(e).build());
        }
    }

    @GET
    @Path("/preview/malformed/{scorecardRunId}/{tableName}")
    public String getMalformedRecordsPreview(@PathParam("scorecardRunId") long scorecardRunId,
                                             @PathParam("tableName") String tableName) {
        logger.debug("Preview for malformed records  scorecardRunId {}, tableName {}", scorecardRunId, tableName);
        try {
            // Uses the same serialization as getRulesPreview for the malformed-record preview of
            // one table in a run. A new ObjectMapper is built on each call.
            return new ObjectMapper().setSerializationInclusion(JsonInclude.Include.ALWAYS)
                    .writeValueAsString(scorecardStatsManager.previewMalformedRecords(scorecardRunId, tableName));
        } catch (JsonProcessingException e) {
            throw new WebApplicationException(e, Response.serverError().entity(e).build());
        }
    }

    @Path("/previewRule/{scorecardName}/{profileId}/{forValidPreview}")
    @POST
    @Consumes(APPLICATION_JSON)
    public String previewRule(@PathParam("scorecardName") String scorecardName,
                                       @PathParam("profileId") long profileId,
                                       @PathParam("forValidPreview") boolean forValidPreview, DQRule dqRule) {
        // The rule name is read for the log before the try block, so only serialization errors
        // below are mapped to a 500 here.
        logger.debug("Preview for scorecard {} profileRunId {} Rule {}", scorecardName, profileId, dqRule.getRuleName());
        try {
            // Calls the previewRule overload that also takes the scorecard name, whereas
            // previewRuleOnProfile calls the one without it.
            return new ObjectMapper().setSerializationInclusion(JsonInclude.Include.ALWAYS)
                    .writeValueAsString(scorecardStatsManager.previewRule(scorecardName, profileId, forValidPreview, dqRule));
        } catch (JsonProcessingException e) {
            throw new WebApplicationException(e, Response.serverError().entity(e).build());
        }
    }


    @Path("/previewRuleOnProfile/{profileId}/{forValidPreview}")
    @POST
    @Consumes(APPLICATION_JSON)
    public String previewRuleOnProfile(@PathParam("profileId") long profileId,
                               @PathParam("forValidPreview") boolean forValidPreview, DQRule dqRule) {
        logger.debug("Preview for profileRunId {} Rule {}", profileId, dqRule.getRuleName());
        try {
            // Identifies the data by profileId alone, with no scorecard name. Otherwise it behaves
            // like previewRule, including the Include.ALWAYS output and the 500 on serialization
            // failure.
            return new ObjectMapper().setSerializationInclusion(JsonInclude.Include.ALWAYS)
                    .writeValueAsString(scorecardStatsManager.previewRule(profileId, forValidPreview, dqRule));
        } catch (JsonProcessingException e) {
            throw new WebApplicationException(e, Response.serverError().entity(e).build());
        }
    }
}
