/*
 * Covers behaviour seen from outside the module: notification mails sent through the host's
 * dispatcher, the latest scorecards that a metadata provider reports for logical model entities,
 * and performance logging turned on over JMX. Like the other suites it runs on the shared module,
 * so it reads only the mails and log lines that belong to its own scorecards. State it changes,
 * such as the JMX attribute and System.err, is put back in finally blocks.
 */
package com.pb.spectrum.scorecard;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.pb.spectrum.api.notifications.NotificationDispatcher;
import com.pb.spectrum.api.notifications.NotificationMessage;
import com.pb.spectrum.profiling.api.ScorecardConfig;
import com.pb.spectrum.profiling.api.ScorecardMetadataProvider;
import com.pb.spectrum.profiling.config.entities.Notification;
import com.pb.spectrum.scorecard.config.entity.ScorecardEntity;
import com.pb.spectrum.scorecard.config.entity.ThresholdType;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.management.ManagementFactory;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import javax.management.Attribute;
import javax.management.ObjectName;

import org.junit.jupiter.api.Test;

class HostFacingTest extends ScorecardTestSupport {

    @Test
    void aThresholdChangeIsMailedToTheRecipients() throws Exception {
        ScorecardEntity scorecard = customersScorecard("Mailed");
        // Notifications must be enabled with at least one recipient for a threshold change to
        // produce a mail.
        scorecard.setNotification(json("{'enable':true,'emailIds':['dq@example.com']}", Notification.class));
        createAndEvaluate(scorecard);
        scorecard.getScorecardKPIS().get(0).getThreshold().get(ThresholdType.Good).setLowerLimit(70);
        scorecard.getScorecardKPIS().get(0).getThreshold().get(ThresholdType.Acceptable).setUpperLimit(70);
        // The threshold edit is saved without evaluation, so the run below is the one that sees
        // the category move from Acceptable to Good at an unchanged score of 75.
        manager().updateScorecardEntity(scorecard);
        awaitRun(manager().evaluateScorecard("Mailed"));

        // The dispatcher keeps every message sent during the suite, so only this scorecard's
        // subject is counted; exactly one mail means the first run, which had no earlier category,
        // sent none.
        List<NotificationMessage> mails = bean(NotificationDispatcher.class).getSentMessages().stream()
                .filter(mail -> mail.getSubject().equals("Scorecard Mailed KPI Threshold changed")).collect(Collectors.toList());
        assertEquals(1, mails.size());
        assertEquals(Collections.singletonList("dq@example.com"), mails.get(0).getDestinations());
        assertTrue(mails.get(0).getMessage().contains("On Completeness KPI, the score changed from 75% to 75%, moving the KPI category from Acceptable to Good"), mails.get(0).getMessage());
        assertTrue(mails.get(0).getMessage().contains("data source Mailed (1 tables)"), mails.get(0).getMessage());
    }

    @Test
    void latestScorecardsOfLogicalModelEntities() throws Exception {
        writeCustomers("Model");
        writeTable("Model", "orders", "id,o1", "1,true");
        String modelSource = "{'type':'model','modelInfo':{'type':'logical','name':'sales'},'dataSource':'Model','tables':[{'name':'customers','columns':[{'name':'id'}]},{'name':'orders','columns':[{'name':'id'}]}]}";
        createAndEvaluate(scorecard("ModelOlder", modelSource, kpi("Completeness", "customers.r1")));
        createAndEvaluate(scorecard("ModelNewer", modelSource, kpi("Completeness", "customers.r1", "orders.o1")));
        createAndEvaluate(scorecard("ModelOrdersOnly", modelSource, kpi("Completeness", "orders.o1")));
        // The missing rule makes this run end without COMPLETED, and the next scorecard has its
        // only run deleted; neither may appear in the results below.
        manager().createScorecard(scorecard("ModelWithoutCompletedRun", modelSource, kpi("Completeness", "customers.missing")));
        awaitRun(manager().evaluateScorecard("ModelWithoutCompletedRun"));
        stats().deleteScorecardRuntimeEntity(createAndEvaluate(scorecard("ModelWithoutRun", modelSource, kpi("Completeness", "customers.r1"))).getScorecardRunId());

        List<ScorecardConfig> configs = bean(ScorecardMetadataProvider.class).getLatestScorecardInfo(Collections.singletonList("sales.customers"));

        // For one entity key, the scorecards that have a completed run on that table are listed,
        // newest first; ModelOrdersOnly has no customers rule and is left out.
        assertEquals(Arrays.asList("ModelNewer", "ModelOlder"), configs.stream().map(ScorecardConfig::getScorecardName).collect(Collectors.toList()));
        assertEquals("customers", configs.get(0).getEntityName());
        List<ScorecardConfig> bothKeys = bean(ScorecardMetadataProvider.class).getLatestScorecardInfo(Arrays.asList("sales.customers", "sales.orders"));
        // With both keys, each scorecard appears once, newest first; ModelNewer covers both tables
        // yet is reported only with customers.
        assertEquals(Arrays.asList("ModelOrdersOnly orders", "ModelNewer customers", "ModelOlder customers"), bothKeys.stream().map(config -> config.getScorecardName() + " " + config.getEntityName()).collect(Collectors.toList()));
    }

    @Test
    void performanceLoggingSwitchedOnOverJmx() throws Exception {
        ObjectName settings = new ObjectName("com.pb.spectrum.scorecard:manager=ScorecardSettings");
        manager().createScorecard(customersScorecard("Timed"));
        PrintStream err = System.err;
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        // Performance lines are written to standard error, so it is captured here and restored in
        // the finally block.
        System.setErr(new PrintStream(log, true));
        try {
            // This first run happens with performance logging off, so only the run after the
            // attribute is set can add the lines checked below.
            awaitRun(manager().evaluateScorecard("Timed"));
            ManagementFactory.getPlatformMBeanServer().setAttribute(settings, new Attribute("EnablePerformance", true));
            awaitRun(manager().evaluateScorecard("Timed"));
            // The completion line is logged just after the run's status is stored.
            for (int attempt = 0; attempt < 100 && !log.toString("UTF-8").contains("Completed Time: "); attempt++) {
                Thread.sleep(50);
            }
        } finally {
            // The setting is shared by the whole module, so it is switched off again even if a run
            // fails.
            ManagementFactory.getPlatformMBeanServer().setAttribute(settings, new Attribute("EnablePerformance", false));
            System.setErr(err);
        }
        String logged = log.toString("UTF-8");
        assertTrue(logged.contains("ScorecardName: Timed \n ScorecardRunId: ") && logged.contains("Start Time: "), logged);
        assertTrue(logged.contains("Status: COMPLETED \n Completed Time: "), logged);
    }
}
