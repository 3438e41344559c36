/*
 * Exercises the configuration REST service and manager against the shared module started by
 * ScorecardTestSupport: creating, reading, updating, evaluating, cancelling and deleting
 * scorecards, plus data quality dimensions and profile run metadata. Each test writes its own data
 * source under the scorecard's name, so names must stay unique across the suite. Most tests create
 * behind the licence check with manager() and then wait for the asynchronous run with awaitRun.
 * Tests that change shared state, such as the profiling delay or the security manager, restore it
 * in a finally block, because later tests reuse the same module.
 */
package com.pb.spectrum.scorecard;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.pb.spectrum.api.persistence.RelationshipManager;
import com.pb.spectrum.api.persistence.graph.Direction;
import com.pb.spectrum.api.security.ProductSecurityManager;
import com.pb.spectrum.api.security.ProductSecurityPermission;
import com.pb.spectrum.profiling.api.ProfileRunMetadata;
import com.pb.spectrum.profiling.api.SourceConfig;
import com.pb.spectrum.profiling.common.ProfilingException;
import com.pb.spectrum.scorecard.config.entity.DQDimension;
import com.pb.spectrum.scorecard.config.entity.ScorecardEntity;
import com.pb.spectrum.scorecard.config.entity.ScorecardWithStatistics;
import com.pb.spectrum.scorecard.config.entity.ThresholdType;
import com.pb.spectrum.scorecard.config.ws.ScorecardConfigurationManagerService;
import com.pb.spectrum.scorecard.exception.ScorecardRuntimeException;
import com.pb.spectrum.scorecard.manager.ScorecardConfigurationManagerImpl;
import com.pb.spectrum.scorecard.persistence.ScorecardPersistenceManager;
import com.pb.spectrum.scorecard.runtime.entity.ScorecardRuntimeEntity;
import com.pb.spectrum.scorecard.runtime.entity.ScorecardStatistics;

import java.util.stream.Collectors;

import javax.ws.rs.WebApplicationException;

import org.junit.jupiter.api.Test;

class ConfigurationServiceTest extends ScorecardTestSupport {

    private final ScorecardConfigurationManagerService service = bean(ScorecardConfigurationManagerService.class);

    @Test
    void createIsRefusedByTheLicenceCheckAndWorksBehindIt() throws Exception {
        // The HTTP path goes through the licence check, so it answers 500 and must persist
        // nothing; the second half of the test goes around it with createAndEvaluate.
        String[] response = http("POST", "configuration/scorecard/create", MAPPER.writeValueAsString(customersScorecard("Licensed")));
        assertEquals("500", response[0]);
        assertTrue(response[1].contains("No licence is installed"), response[1]);
        assertTrue(bean(ScorecardPersistenceManager.class).findScorecardEntities().stream().noneMatch(s -> s.getScorecardName().equals("Licensed")));

        // A logical-model source ties the scorecard to the model entity; the check below expects
        // exactly one used_in_scorecard link from entity key "crm.customers", built from the model
        // name and the table name.
        ScorecardEntity scorecard = json("{'scorecardName':'Modelled','sourceConfig':{'type':'model','modelInfo':{'type':'logical','name':'crm'},'dataSource':'Modelled','tables':[{'name':'customers','columns':[{'name':'id'}]}]},'scorecardKPIS':[" + kpi("Completeness", "customers.r1") + "]}", ScorecardEntity.class);
        writeCustomers("Modelled");
        ScorecardRuntimeEntity run = createAndEvaluate(scorecard);

        assertEquals("COMPLETED", run.getScorecardStatus());
        assertEquals(1, bean(RelationshipManager.class).findRelated("metadatainsights_Entity", "entityKey", "crm.customers", "used_in_scorecard", ScorecardEntity.class, Direction.OUTGOING).asList().size());
    }

    @Test
    void aScorecardNameIsTakenWhateverItsCase() throws Exception {
        manager().createScorecard(customersScorecard("Taken"));
        // The name check ignores case, so "TAKEN" collides with "Taken" and the message echoes the
        // refused spelling.
        ScorecardRuntimeException refusal = assertThrows(ScorecardRuntimeException.class, () -> manager().createScorecard(customersScorecard("TAKEN")));
        assertEquals("A Scorecard already exists with name TAKEN", refusal.getMessage());
    }

    @Test
    void evaluateScoresEachKpi() throws Exception {
        manager().createScorecard(customersScorecard("Evaluated"));
        // Rules r1 and r2 each pass 3 of 4 well-formed rows, pooled as 6 of 8 = 75, which lands in
        // Acceptable (50 to 80); the fifth row of the customers table counts as malformed.
        ScorecardRuntimeEntity run = awaitRun(service.evaluateScorecard("Evaluated"));

        assertEquals("COMPLETED", run.getScorecardStatus());
        ScorecardStatistics statistics = run.getScorecardStatistics().get(0);
        assertEquals(75.0, statistics.getTotalScore());
        assertEquals(ThresholdType.Acceptable, statistics.getThresholdType());
        assertEquals(1, statistics.getRulesStatistics().get(0).getMalformedRecords());
    }

    @Test
    void evaluatingAnUnknownTableFailsAtOnce() throws Exception {
        manager().createScorecard(scorecard("Unknown", source("Unknown", "missing:id"), kpi("Completeness", "missing.r1")));
        // Evaluating a table that does not exist fails synchronously, wrapping the
        // ProfilingException, before any runtime entity is stored.
        WebApplicationException failure = assertThrows(WebApplicationException.class, () -> service.evaluateScorecard("Unknown"));
        assertTrue(failure.getCause() instanceof ProfilingException);
        assertTrue(bean(ScorecardPersistenceManager.class).findScorecardRuntimeEntities("Unknown").isEmpty());
    }

    @Test
    void readReturnsTheLatestStatistics() throws Exception {
        ScorecardRuntimeEntity run = createAndEvaluate(customersScorecard("Read"));
        ScorecardWithStatistics read = service.getScorecardEntity("Read");
        assertEquals(run.getProfileRunId(), read.getProfileId());
        assertEquals(75.0, read.getScorecardStatistics().get(0).getTotalScore());
    }

    @Test
    void updateSavesAndEvaluatesAgain() throws Exception {
        ScorecardEntity scorecard = customersScorecard("Updated");
        ScorecardRuntimeEntity first = createAndEvaluate(scorecard);
        // Moving the Good/Acceptable border from 80 down to 70 leaves the score at 75 but moves it
        // from Acceptable into Good on the next run.
        scorecard.getScorecardKPIS().get(0).getThreshold().get(ThresholdType.Good).setLowerLimit(70);
        scorecard.getScorecardKPIS().get(0).getThreshold().get(ThresholdType.Acceptable).setUpperLimit(70);

        ScorecardRuntimeEntity second = awaitRun(service.updateScorecard(scorecard));

        // Each evaluation gets a new run number, larger than any earlier one.
        assertTrue(second.getScorecardRunId() > first.getScorecardRunId());
        assertEquals(ThresholdType.Good, second.getScorecardStatistics().get(0).getThresholdType());
    }

    @Test
    void deleteRemovesTheScorecardAndItsRuns() throws Exception {
        ScorecardRuntimeEntity run = createAndEvaluate(customersScorecard("Deleted"));
        assertEquals(200, service.deleteScorecard("Deleted").getStatus());
        // Deleting a scorecard also deletes its runs, and reading the deleted scorecard afterwards
        // throws instead of returning null.
        assertNull(stats().findScorecardRuntimeEntity(run.getScorecardRunId()));
        assertThrows(ScorecardRuntimeException.class, () -> bean(ScorecardPersistenceManager.class).findScorecardEntity("Deleted"));
    }

    @Test
    void cancelEndsAnEvaluatingRun() throws Exception {
        manager().createScorecard(customersScorecard("Cancelled"));
        // A 5000 ms profiling delay keeps the run in EVALUATING long enough to cancel it; it is
        // set only around the call that starts the run.
        System.setProperty("host.profileMillis", "5000");
        long runId;
        try {
            runId = manager().evaluateScorecard("Cancelled");
        } finally {
            // Restored to the suite's 100 ms even if starting the run fails, so later tests keep
            // fast runs.
            System.setProperty("host.profileMillis", "100");
        }
        service.cancelScorecardRun(runId);
        ScorecardRuntimeEntity run = awaitRun(runId);
        assertEquals("CANCELLED", run.getScorecardStatus());
        assertTrue(run.getRunDescription().startsWith("Scorecard run cancelled by "), run.getRunDescription());

        ScorecardConfigurationManagerImpl guarded = bean(ScorecardConfigurationManagerImpl.class);
        // A security manager that refuses every permission shows that cancel, latest-run lookup
        // and scorecard lookup each check a permission.
        guarded.setSecurityManager(new ProductSecurityManager() {
            @Override
            public void checkPermission(String entityName, String entityType, ProductSecurityPermission permission) {
                throw new SecurityException(permission + " is not granted on " + entityName);
            }
        });
        try {
            assertThrows(SecurityException.class, () -> manager().cancelScorecard(runId));
            assertThrows(SecurityException.class, () -> manager().getLatestScorecardRuntimeEntity("Cancelled"));
            assertThrows(SecurityException.class, () -> manager().findScorecardEntity("Cancelled"));
        } finally {
            // The manager is shared by all tests, so the module's own security manager must be put
            // back whatever the assertions do.
            guarded.setSecurityManager(bean(ProductSecurityManager.class));
        }
    }

    @Test
    void dimensionsStartPredefinedAndRefuseDuplicatesAndDeletion() throws Exception {
        String[] listed = http("GET", "configuration/scorecard/dqDimension", null);
        assertEquals("200", listed[0]);
        assertTrue(listed[1].contains("{\"name\":\"Accuracy\",\"readOnly\":true}"), listed[1]);
        // Exactly three read-only dimensions come predefined, one of them the Accuracy dimension
        // seen in the JSON above.
        assertEquals(3, service.getDqDimensions().stream().filter(DQDimension::isReadOnly).count());

        service.addDimension("Timeliness");
        // Adding a name that already exists and deleting a read-only dimension are both refused
        // with a WebApplicationException.
        assertThrows(WebApplicationException.class, () -> service.addDimension("Timeliness"));
        assertThrows(WebApplicationException.class, () -> service.deleteDimension("Accuracy"));
        service.deleteDimension("Timeliness");
        assertFalse(service.getDqDimensions().stream().map(DQDimension::getName).collect(Collectors.toList()).contains("Timeliness"));
    }

    @Test
    void profileMetadataOfARun() throws Exception {
        ScorecardRuntimeEntity run = createAndEvaluate(customersScorecard("Profiled"));
        // The same profile run is found both by data source type, data source, table and run id,
        // and by a source config naming the data source and table.
        ProfileRunMetadata byPath = service.getProfileRunMetadata("csv", "Profiled", "customers", run.getProfileRunId());
        assertEquals(run.getProfileRunId(), byPath.getProfileRunId());

        ProfileRunMetadata bySource = service.findProfileRunMetadata(json(source("Profiled", "customers:id"), SourceConfig.class));
        assertEquals(run.getProfileRunId(), bySource.getProfileRunId());
    }
}
