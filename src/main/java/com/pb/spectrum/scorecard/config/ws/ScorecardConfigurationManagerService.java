/*
 * REST endpoints under /configuration/scorecard that create, evaluate, read, update, delete and
 * cancel scorecards, manage data quality dimensions, and fetch profile run metadata. Most methods
 * log, delegate to ScorecardConfigurationManager or DQDimensionManager, and turn failures into a
 * 500 response, either returned directly or thrown as a WebApplicationException. Create and update
 * both store the entity first and then start an evaluation, returning the new run id. Only create
 * checks the license. Collaborators come through setters and must be set before requests arrive.
 */
package com.pb.spectrum.scorecard.config.ws;

import com.g1.dcg.license.LicenseException;
import com.g1.dcg.manager.Manager;
import com.pb.spectrum.profiling.api.ProfileRunMetadata;
import com.pb.spectrum.profiling.api.SourceConfig;
import com.pb.spectrum.profiling.common.ProfilingException;
import com.pb.spectrum.profiling.common.license.ProfilerLicenseManagerProvider;
import com.pb.spectrum.scorecard.config.entity.DQDimension;
import com.pb.spectrum.scorecard.config.entity.ScorecardEntity;
import com.pb.spectrum.scorecard.config.entity.ScorecardWithStatistics;
import com.pb.spectrum.scorecard.exception.ScorecardRuntimeException;
import com.pb.spectrum.scorecard.manager.DQDimensionManager;
import com.pb.spectrum.scorecard.manager.ScorecardConfigurationManager;

import java.util.List;

import javax.ws.rs.Consumes;
import javax.ws.rs.DELETE;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.PUT;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.WebApplicationException;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Manager
@Path("/configuration/scorecard")
@Produces({ MediaType.APPLICATION_JSON})
public class ScorecardConfigurationManagerService {

    private static final Logger logger = LoggerFactory.getLogger(ScorecardConfigurationManagerService.class);

    private ProfilerLicenseManagerProvider profilerLicenseManager;
    private ScorecardConfigurationManager scorecardConfigurationManager;
    private DQDimensionManager dqDimensionManager;

    public void setProfilerLicenseManager(ProfilerLicenseManagerProvider profilerLicenseManager) {
        this.profilerLicenseManager = profilerLicenseManager;
    }

    public void setScorecardConfigurationManager(ScorecardConfigurationManager scorecardConfigurationManager) {
        this.scorecardConfigurationManager = scorecardConfigurationManager;
    }

    public void setDqDimensionManager(DQDimensionManager dqDimensionManager) {
        this.dqDimensionManager = dqDimensionManager;
    }

    @Path("/create")
    @POST
    @Consumes({ MediaType.APPLICATION_JSON})
    public Response createScorecard(ScorecardEntity scorecardEntity) {
        try {
            licenseCheck();

            logger.debug("Creating scorecard with name : {} ", scorecardEntity.getScorecardName());
            scorecardConfigurationManager.createScorecard(scorecardEntity);
            long scorecardRuntimeId = scorecardConfigurationManager.evaluateScorecard(scorecardEntity.getScorecardName());
            // Responds 200 with the run id from evaluateScorecard as the body.
            return Response.ok(scorecardRuntimeId).build();
        } catch (ProfilingException e) {
            scorecardConfigurationManager.deleteScorecardEntity(scorecardEntity.getScorecardName());            
            // The error entity is a new Exception holding only the message and a null cause, so
            // the original cause and stack trace are not sent back.
            return Response.serverError().entity(new Exception(e.getMessage(), null)).build();
        } catch (Exception e) {
            return Response.serverError().entity(new Exception(e.getMessage(), null)).build();
        }
    }

    @Path("/evaluate")
    @POST
    @Consumes({ MediaType.APPLICATION_JSON})
    public long evaluateScorecard(String scorecardName) {
        try {
            logger.debug("Evaluating scorecard for : {} ", scorecardName);
            return scorecardConfigurationManager.evaluateScorecard(scorecardName);

        } catch (Exception e) {
            throw new WebApplicationException(e, Response.serverError().entity(e).build());
        }

    }

    @Path("/{scorecardName}")
    @GET()
    @Consumes({ MediaType.APPLICATION_JSON})
    public ScorecardWithStatistics getScorecardEntity(@PathParam("scorecardName") String scorecardName) {
        try {
            logger.debug("Find ScorecardEntity for : {} ", scorecardName);
            return scorecardConfigurationManager.findScorecardEntity(scorecardName);
        } catch (Exception e) {
            throw new WebApplicationException(e, Response.serverError().entity(e).build());
        }
    }

    @Path("/update")
    @PUT
    @Consumes({ MediaType.APPLICATION_JSON})
    public long updateScorecard(ScorecardEntity scorecardEntity) {
        try {
            logger.debug("Update ScorecardEntity for : {} ", scorecardEntity.getScorecardName());
            scorecardConfigurationManager.updateScorecardEntity(scorecardEntity);
            return scorecardConfigurationManager.evaluateScorecard(scorecardEntity.getScorecardName());

        } catch (Exception e) {
            throw new WebApplicationException(e, Response.serverError().entity(e).build());
        }
    }

    @Path("/{scorecardName}")
    @DELETE
    public Response deleteScorecard(@PathParam("scorecardName") String scorecardName) {
        try {
            logger.debug("delete Scorecard for : {} ", scorecardName);
            scorecardConfigurationManager.deleteScorecardEntity(scorecardName);

            return Response.ok().build();
        } catch (Exception e) {
            throw new WebApplicationException(e, Response.serverError().entity(e).build());
        }
    }

    @POST
    @Path("/cancel")
    public Response cancelScorecardRun(long scorecardRunId) {
        try {
            logger.debug("cancel Scorecard for scorecardRunId : {} ", scorecardRunId);
            scorecardConfigurationManager.cancelScorecard(scorecardRunId);
            return Response.ok().build();
        } catch (Exception e) {
            throw new WebApplicationException(e, Response.serverError().entity(e).build());
        }
    }

    @GET
    @Path("/dqDimension")
    public List<DQDimension> getDqDimensions() {
        logger.debug("Getting all dqDimension");
        return dqDimensionManager.findDQDimensions();
    }

    @Path("/dqDimension")
    @POST
    @Consumes({ MediaType.APPLICATION_JSON})
    public Response addDimension(String dimensionName) {
        logger.debug("Add new dqDimension with name {}", dimensionName);
        try {
            dqDimensionManager.persistDQDimension(dimensionName);
            return Response.ok().build();
        } catch (Exception e) {
            throw new WebApplicationException(e, Response.serverError().entity(e).build());
        }
    }

    @Path("/dqDimension/{dimensionName}")
    @DELETE
    public Response deleteDimension(@PathParam("dimensionName") String dimensionName) {
        logger.debug("Remove new dqDimension with name {}", dimensionName);
        try {
            dqDimensionManager.deleteDQDimension(dimensionName);
            return Response.ok().build();
        } catch (Exception e) {
            throw new WebApplicationException(e, Response.serverError().entity(e).build());
        }
    }

    @GET
    @Path("/profileMetadata/{dataSourceType}/{dataSourceName}/{tableName}/{profileRunId}")
    public ProfileRunMetadata getProfileRunMetadata(@PathParam("dataSourceType") String dataSourceType,
            @PathParam("dataSourceName") String dataSourceName,
            @PathParam("tableName") String tableName,
            @PathParam("profileRunId") long profileRunId) {
        try {
            return scorecardConfigurationManager.getProfileRunMetadata(dataSourceType, dataSourceName, tableName, profileRunId);
        } catch (Exception e) {
            throw new WebApplicationException(e, Response.serverError().entity(e).build());
        }
    }

    @POST
    @Path("/profileMetadata")
    @Consumes({ MediaType.APPLICATION_JSON})
    public ProfileRunMetadata findProfileRunMetadata(SourceConfig sourceConfig) {
        try {
            return scorecardConfigurationManager.getProfileRunMetadata(sourceConfig);
        } catch (Exception e) {
            throw new WebApplicationException(e, Response.serverError().entity(e).build());
        }
    }
    
    // Converts the checked LicenseException into an unchecked ScorecardRuntimeException carrying
    // the message of that exception's cause, so createScorecard's catch blocks turn it into a 500.
    private void licenseCheck() {
        try {
            profilerLicenseManager.checkLicense();
        } catch (LicenseException e) {
            throw new ScorecardRuntimeException(e.getCause().getMessage());
        }
    }

}
