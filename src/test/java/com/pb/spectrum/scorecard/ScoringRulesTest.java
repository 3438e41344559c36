/*
 * Checks how KPI scores are computed and banded, and how a run ends when it has no records or a
 * rule has no result. The first test reuses the profile run of one evaluated scorecard and scores
 * several KPIs on it through ScorecardRunner directly, without storing a new run. Its table has
 * 200 rows, so each column's share of true values sets the expected score.
 */
package com.pb.spectrum.scorecard;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.pb.spectrum.scorecard.config.entity.ScorecardKPI;
import com.pb.spectrum.scorecard.config.entity.ThresholdType;
import com.pb.spectrum.scorecard.runner.ScorecardRunner;
import com.pb.spectrum.scorecard.runtime.entity.ScorecardRuntimeEntity;
import com.pb.spectrum.scorecard.runtime.entity.ScorecardStatistics;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

class ScoringRulesTest extends ScorecardTestSupport {

    @Test
    void scoresPoolTheRecordsOfTheRulesAndFallIntoRoundedBands() throws Exception {
        List<String> lines = new ArrayList<>(Arrays.asList("id,half,p795,all,none"));
        for (int row = 0; row < 200; row++) {
            // Per row: half is true for rows 0 to 99, p795 for rows 0 to 158, all always and none
            // never; 100, 159, 200 and 0 of 200 rows.
            lines.add(row + "," + (row < 100) + "," + (row < 159) + ",true,false");
        }
        writeTable("Bands", "bands", lines.toArray(new String[0]));
        ScorecardRuntimeEntity run = createAndEvaluate(scorecard("Bands", source("Bands", "bands:id"), kpi("Half", "bands.half")));
        // A gap with no band between 40 and 60, so a score of 50 falls in none.
        String gap = "'Bad':{'lowerLimit':0,'upperLimit':40},'Acceptable':{'lowerLimit':60,'upperLimit':80},'Good':{'lowerLimit':80,'upperLimit':100}";
        List<ScorecardKPI> kpis = Arrays.asList(
                json(kpi("Rounded", "bands.p795"), ScorecardKPI.class),
                json(kpi("Full", "bands.all"), ScorecardKPI.class),
                json(kpi("Pooled", "bands.half", "bands.all"), ScorecardKPI.class),
                json(kpi("Empty", "bands.none"), ScorecardKPI.class),
                json(kpiWithThresholds("InNoBand", gap, "bands.half"), ScorecardKPI.class));

        List<ScorecardStatistics> statistics = bean(ScorecardRunner.class).runScorecard(run.getProfileRunId(), kpis);

        // 159 of 200 = 79.5; 200 of 200 = 100; pooled half plus all is 300 of 400 = 75; none is 0;
        // half is 100 of 200 = 50.
        assertEquals(Arrays.asList(79.5, 100.0, 75.0, 0.0, 50.0), Arrays.asList(statistics.get(0).getTotalScore(), statistics.get(1).getTotalScore(),
                statistics.get(2).getTotalScore(), statistics.get(3).getTotalScore(), statistics.get(4).getTotalScore()));
        // 79.5 is expected in Good, whose lower limit is 80, as the test name's rounding says; 50,
        // in no band, is expected to fall back to Bad.
        assertEquals(Arrays.asList(ThresholdType.Good, ThresholdType.Good, ThresholdType.Acceptable, ThresholdType.Bad, ThresholdType.Bad),
                Arrays.asList(statistics.get(0).getThresholdType(), statistics.get(1).getThresholdType(), statistics.get(2).getThresholdType(),
                        statistics.get(3).getThresholdType(), statistics.get(4).getThresholdType()));
    }

    @Test
    void aRunWithoutRecordsHasNoDataAndARuleWithoutResultsFailsIt() throws Exception {
        // Header only, so the profile run has no records and the run ends NO_DATA instead of
        // COMPLETED.
        writeTable("NoData", "customers", "id,name,r1,r2");
        assertEquals("NO_DATA", createAndEvaluate(scorecard("NoData", source("NoData", "customers:id"), kpi("Completeness", "customers.r1"))).getScorecardStatus());

        writeCustomers("Failed");
        // The unknown rule has no result, which turns the whole run into ERROR even though r1
        // scored.
        ScorecardRuntimeEntity failed = createAndEvaluate(scorecard("Failed", source("Failed", "customers:id"), kpi("Completeness", "customers.r1", "customers.unknown")));
        assertEquals("ERROR", failed.getScorecardStatus());
        assertEquals("Rule unknown has no result in table customers", failed.getRunDescription());
    }
}
