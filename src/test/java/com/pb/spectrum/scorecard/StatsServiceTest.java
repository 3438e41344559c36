/*
 * Exercises the statistics REST service on runs created through the configuration manager: the
 * per-scorecard run summary, single runs, runs narrowed to one table, single-rule evaluation,
 * deletion, trends and record previews. Every test builds its own scorecard and data source,
 * evaluates it and then reads the stored results through the service. Expected numbers follow from
 * the customers table of ScorecardTestSupport, where r1 and r2 each pass 3 of 4 well-formed rows
 * and one row is malformed.
 */
package com.pb.spectrum.scorecard;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.pb.spectrum.dataqualityrules.config.entities.DQRule;
import com.pb.spectrum.scorecard.config.entity.ScorecardEntity;
import com.pb.spectrum.scorecard.config.entity.ThresholdType;
import com.pb.spectrum.scorecard.runtime.entity.RulesStatistics;
import com.pb.spectrum.scorecard.runtime.entity.ScorecardInfo;
import com.pb.spectrum.scorecard.runtime.entity.ScorecardRuntimeEntity;
import com.pb.spectrum.scorecard.runtime.entity.ScorecardStatistics;
import com.pb.spectrum.scorecard.runtime.entity.ScorecardTrendsData;
import com.pb.spectrum.scorecard.runtime.entity.ScorecardTrendsDetail;
import com.pb.spectrum.scorecard.runtime.ws.ScorecardStatsManagerService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

class StatsServiceTest extends ScorecardTestSupport {

    private final ScorecardStatsManagerService service = bean(ScorecardStatsManagerService.class);

    @Test
    void infoListsTheLatestRunOfEachScorecardNewestFirst() throws Exception {
        createAndEvaluate(customersScorecard("InfoOlder"));
        ScorecardRuntimeEntity newer = createAndEvaluate(customersScorecard("InfoNewer"));
        manager().createScorecard(customersScorecard("InfoWithoutRun"));

        // Other suites add scorecards to the same module, so only this test's "Info" scorecards
        // are compared.
        List<ScorecardInfo> infos = service.getScorecardsInfo().stream().filter(info -> info.getScorecardName().startsWith("Info")).collect(Collectors.toList());

        // One entry per scorecard, newest first; a scorecard with no run is left out.
        assertEquals(Arrays.asList("InfoNewer", "InfoOlder"), infos.stream().map(ScorecardInfo::getScorecardName).collect(Collectors.toList()));
        assertEquals(newer.getScorecardRunId(), infos.get(0).getScorecardRunId());
        assertEquals("InfoNewer", infos.get(0).getDataSource());
        // A scorecard that has never run has no latest statistics, and null comes back instead of
        // an error.
        assertNull(service.getLatestScorecardStatistic("InfoWithoutRun", "customers"));
    }

    @Test
    void oneRunWithItsStatistics() throws Exception {
        ScorecardRuntimeEntity run = createAndEvaluate(customersScorecard("OneRun"));
        ScorecardRuntimeEntity read = service.getScorecardStatistic(run.getScorecardRunId());
        assertEquals("OneRun", read.getScorecardName());
        assertEquals(75.0, read.getScorecardStatistics().get(0).getTotalScore());
    }

    @Test
    void latestRunNarrowedToOneTable() throws Exception {
        writeCustomers("Narrowed");
        // All four o1 values are false, so orders scores 0 of 4.
        writeTable("Narrowed", "orders", "id,o1", "1,false", "2,false", "3,false", "4,false");
        ScorecardEntity scorecard = scorecard("Narrowed", source("Narrowed", "customers:id", "orders:id"),
                kpi("Both", "customers.r1", "orders.o1"), kpi("OrdersOnly", "orders.o1"));
        ScorecardRuntimeEntity run = createAndEvaluate(scorecard);
        // "Both" pools r1's 3 of 4 with o1's 0 of 4, giving 3 of 8 = 37.5, which is Bad.
        assertEquals(ThresholdType.Bad, run.getScorecardStatistics().get(0).getThresholdType());

        List<ScorecardStatistics> narrowed = service.getLatestScorecardStatistic("Narrowed", "customers").getScorecardStatistics();

        // Narrowed to customers, only rules of that table count: "Both" keeps r1 alone at 3 of 4 =
        // 75, Acceptable, and OrdersOnly, with no customers rule, is dropped.
        assertEquals(1, narrowed.size());
        assertEquals("Both", narrowed.get(0).getKpiName());
        assertEquals(75.0, narrowed.get(0).getTotalScore());
        assertEquals(ThresholdType.Acceptable, narrowed.get(0).getThresholdType());
        // The narrowing is computed on read; the stored run still holds both KPIs.
        assertEquals(2, stats().findScorecardRuntimeEntity(run.getScorecardRunId()).getScorecardStatistics().size());
    }

    @Test
    void evaluateOneRuleOnAProfileRun() throws Exception {
        ScorecardRuntimeEntity run = createAndEvaluate(customersScorecard("RuleEvaluated"));
        // r2 passes 3 of the 4 well-formed rows; the fifth row is counted as malformed, not in the
        // total.
        RulesStatistics statistics = service.evaluateRule(run.getProfileRunId(), rule("customers", "r2"));
        assertEquals(3, statistics.getValidRecords());
        assertEquals(4, statistics.getTotalRecords());
        assertEquals(1, statistics.getMalformedRecords());
    }

    @Test
    void deleteOneRun() throws Exception {
        ScorecardRuntimeEntity run = createAndEvaluate(customersScorecard("RunDeleted"));
        service.deleteScorecardStatistics(run.getScorecardRunId());
        assertNull(service.getScorecardStatistic(run.getScorecardRunId()));
        // Once its only run is deleted the scorecard drops out of the summary.
        assertTrue(service.getScorecardsInfo().stream().noneMatch(info -> info.getScorecardName().equals("RunDeleted")));
    }

    @Test
    void trendsByRunsAndByDates() throws Exception {
        ScorecardRuntimeEntity first = createAndEvaluate(customersScorecard("Trended"));
        ScorecardRuntimeEntity second = awaitRun(manager().evaluateScorecard("Trended"));
        // One row passing both rules gives the third run a score of 100.
        writeTable("Trended", "customers", "id,name,r1,r2", "1,Ann,true,true");
        ScorecardRuntimeEntity third = awaitRun(manager().evaluateScorecard("Trended"));
        // Header only and no r2 column, so the fourth run has no scores; the trend by runs below
        // is expected to skip it and return the second and third runs.
        writeTable("Trended", "customers", "id,name,r1");
        awaitRun(manager().evaluateScorecard("Trended"));

        ScorecardTrendsDetail byRuns = service.findScorecardTrends("Trended", "runs", 2, 0, 0).get("Completeness");
        assertEquals(Arrays.asList(second.getScorecardRunId(), third.getScorecardRunId()), runIds(byRuns));
        assertEquals(Arrays.asList(75.0, 100.0), byRuns.getData().stream().map(ScorecardTrendsData::getScore).collect(Collectors.toList()));
        // The trend's threshold map gives Bad its upper limit, 50, and Good its lower limit, 80.
        assertEquals(50, byRuns.getThreshold().get(ThresholdType.Bad));
        assertEquals(80, byRuns.getThreshold().get(ThresholdType.Good));

        // A date range from the first run's time to the second's includes both ends.
        Map<String, ScorecardTrendsDetail> byDates = service.findScorecardTrends("Trended", "date", 0, first.getDateTime(), second.getDateTime());
        assertEquals(Arrays.asList(first.getScorecardRunId(), second.getScorecardRunId()), runIds(byDates.get("Completeness")));
    }

    @Test
    void previewTheRecordsOfARuleWithTheScorecardsColumns() throws Exception {
        writeCustomers("Previewed");
        // Only the selected output of the named service is expected as a preview column; the
        // unselected field and the mapping with an empty service name add none.
        ScorecardEntity scorecard = json("{'scorecardName':'Previewed','sourceConfig':" + source("Previewed", "customers:id,name,phone")
                + ",'serviceConfiguration':[{'filename':'Customers','mapping':[{'servicename':'Geo','serviceoutputfields':[{'name':'geo.lat','selected':true},{'name':'geo.lon','selected':false}]},"
                + "{'servicename':'','serviceoutputfields':[{'name':'none','selected':true}]}]}],'scorecardKPIS':[" + kpi("Completeness", "customers.r1", "customers.r2") + "]}", ScorecardEntity.class);
        ScorecardRuntimeEntity run = createAndEvaluate(scorecard);

        Map<?, ?> invalid = MAPPER.readValue(service.getRulesPreview(run.getScorecardRunId(), "Completeness", "r2", false), Map.class);
        // The service column is named service name, "~" and the field with its dot replaced by
        // "_", listed before the source columns.
        assertEquals(Arrays.asList("Geo~geo_lat", "id", "name", "phone"), invalid.get("columns"));
        // r2 fails only on Bob's row; the service column and phone, absent from the table, come
        // back null.
        assertEquals(Arrays.asList(Arrays.asList(null, "2", "Bob", null)), invalid.get("rows"));

        Map<?, ?> valid = MAPPER.readValue(service.getRulesPreview(run.getScorecardRunId(), "Completeness", "r2", true), Map.class);
        // Asking for valid records returns the three rows where r2 is true.
        assertEquals(3, ((List<?>) valid.get("rows")).size());
    }

    @Test
    void previewTheMalformedRecordsOfATable() throws Exception {
        ScorecardRuntimeEntity run = createAndEvaluate(customersScorecard("Malformed"));
        Map<?, ?> malformed = MAPPER.readValue(service.getMalformedRecordsPreview(run.getScorecardRunId(), "customers"), Map.class);
        // The malformed row keeps only the two fields it has.
        assertEquals(Arrays.asList(Arrays.asList("5", "Eve")), malformed.get("rows"));
    }

    @Test
    void previewARuleOnAProfileRun() throws Exception {
        ScorecardEntity scorecard = customersScorecard("RulePreviewed");
        // An empty service configuration leaves just the source columns id and name in the
        // preview.
        scorecard.setServiceConfiguration(new ArrayList<>());
        ScorecardRuntimeEntity run = createAndEvaluate(scorecard);

        Map<?, ?> inScorecard = MAPPER.readValue(service.previewRule("RulePreviewed", run.getProfileRunId(), false, rule("customers", "r1")), Map.class);
        // Within the scorecard the preview shows only the scorecard's columns, id and name, of the
        // one row where r1 is false.
        assertEquals(Arrays.asList(Arrays.asList("3", "Cy")), inScorecard.get("rows"));

        Map<?, ?> onProfile = MAPPER.readValue(service.previewRuleOnProfile(run.getProfileRunId(), false, rule("customers", "r1")), Map.class);
        // On the profile alone every column of the table is shown, including the rule columns.
        assertEquals(Arrays.asList(Arrays.asList("3", "Cy", "false", "true")), onProfile.get("rows"));
    }

    private static DQRule rule(String tableName, String ruleName) throws Exception {
        return json("{'tableName':'" + tableName + "','ruleName':'" + ruleName + "'}", DQRule.class);
    }

    private static List<Long> runIds(ScorecardTrendsDetail detail) {
        return detail.getData().stream().map(ScorecardTrendsData::getScorecardRunId).collect(Collectors.toList());
    }
}
