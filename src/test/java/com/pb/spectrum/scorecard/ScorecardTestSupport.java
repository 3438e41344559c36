/*
 * Starts the module once per test JVM and gives every test suite the same helpers: beans from the
 * Spring context, CSV tables written into a temporary data folder, JSON builders for source
 * configs, KPIs and scorecards, and a polling wait for asynchronous runs. Tests build a scorecard,
 * create it through the manager, start an evaluation and wait with awaitRun until the stored run
 * leaves EVALUATING. The http helper reaches the published REST services on the launcher's
 * address.
 */
package com.pb.spectrum.scorecard;

import static org.junit.jupiter.api.Assertions.fail;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.pb.spectrum.scorecard.config.entity.ScorecardEntity;
import com.pb.spectrum.scorecard.manager.ScorecardConfigurationManager;
import com.pb.spectrum.scorecard.manager.ScorecardStatsManager;
import com.pb.spectrum.scorecard.runtime.entity.ScorecardRuntimeEntity;
import com.pb.spectrum.scorecard.runtime.entity.ScorecardStatus;

import host.HostLauncher;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Scanner;

import org.springframework.context.ApplicationContext;

/**
 * Starts the module once, as the launcher does, on data sources that the tests write into a
 * temporary folder. JSON in the helpers is written with ' for ".
 */
abstract class ScorecardTestSupport {

    /**
     * Shared by the helpers and by tests that parse preview results as maps.
     */
    static final ObjectMapper MAPPER = new ObjectMapper();
    static final Path DATA;
    static final ApplicationContext MODULE;

    static {
        try {
            // The data folder is created before the module starts, because its path is passed in
            // as a system property.
            DATA = Files.createTempDirectory("scorecard-data");
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        // These properties must be set before HostLauncher.start, so that the module starts on
        // this folder, with 100 ms profiling and the given port; tests that change
        // host.profileMillis put it back to 100.
        System.setProperty("host.data", DATA.toString());
        System.setProperty("host.profileMillis", "100");
        System.setProperty("host.port", "0");
        MODULE = HostLauncher.start();
    }

    static <T> T bean(Class<T> type) {
        return MODULE.getBean(type);
    }

    static ScorecardConfigurationManager manager() {
        return bean(ScorecardConfigurationManager.class);
    }

    static ScorecardStatsManager stats() {
        return bean(ScorecardStatsManager.class);
    }

    static void writeTable(String dataSource, String table, String... lines) throws IOException {
        Files.createDirectories(DATA.resolve(dataSource));
        // Overwrites any earlier table of the same name, so a test can change a table between runs
        // of the same scorecard.
        Files.write(DATA.resolve(dataSource).resolve(table + ".csv"), Arrays.asList(lines));
    }

    /**
     * Writes table "customers" of the data source: rules r1 and r2 each hold 3 "true" of 4
     * well-formed rows, and one row is malformed.
     */
    static void writeCustomers(String dataSource) throws IOException {
        // Per rule: r1 is true, true, false, true and r2 is true, false, true, true, so each
        // passes 3 of 4 rows, 75 percent; "5,Eve" has too few fields.
        writeTable(dataSource, "customers", "id,name,r1,r2", "1,Ann,true,true", "2,Bob,true,false", "3,Cy,false,true", "4,Dee,true,true", "5,Eve");
    }

    /**
     * A source config; each table is given as "name:column,column".
     */
    static String source(String dataSource, String... tables) {
        StringBuilder json = new StringBuilder("{'dataSource':'" + dataSource + "','tables':[");
        for (String table : tables) {
            // A table given without ":" has no parts[1], which throws
            // ArrayIndexOutOfBoundsException below.
            String[] parts = table.split(":");
            // A comma is added only when the last character is not the opening "[", so the first
            // entry has none; "customers:id,name" gives one table with columns id and name.
            json.append(json.charAt(json.length() - 1) == '[' ? "" : ",").append("{'name':'").append(parts[0]).append("','columns':[{'name':'")
                    .append(String.join("'},{'name':'", parts[1].split(","))).append("'}]}");
        }
        return json.append("]}").toString();
    }

    /**
     * A KPI with Bad 0-50, Acceptable 50-80 and Good 80-100; each rule is given as "table.rule".
     */
    static String kpi(String kpiName, String... rules) {
        // Each band's upper limit equals the next band's lower limit, so a score of exactly 50 or
        // 80 sits on a border.
        return kpiWithThresholds(kpiName, "'Bad':{'lowerLimit':0,'upperLimit':50},'Acceptable':{'lowerLimit':50,'upperLimit':80},'Good':{'lowerLimit':80,'upperLimit':100}", rules);
    }

    static String kpiWithThresholds(String kpiName, String thresholds, String... rules) {
        StringBuilder json = new StringBuilder("{'kpiName':'" + kpiName + "','threshold':{" + thresholds + "},'dqRules':[");
        for (String rule : rules) {
            json.append(json.charAt(json.length() - 1) == '[' ? "" : ",")
                    .append("{'tableName':'").append(rule.split("\\.")[0]).append("','ruleName':'").append(rule.split("\\.")[1]).append("'}");
        }
        return json.append("]}").toString();
    }

    static ScorecardEntity scorecard(String name, String source, String... kpis) throws IOException {
        return json("{'scorecardName':'" + name + "','sourceConfig':" + source + ",'scorecardKPIS':[" + String.join(",", kpis) + "]}", ScorecardEntity.class);
    }

    static <T> T json(String json, Class<T> type) throws IOException {
        // Every single quote becomes a double quote, so values passed through these helpers cannot
        // contain an apostrophe.
        return MAPPER.readValue(json.replace('\'', '"'), type);
    }

    /**
     * The usual scorecard: one KPI "Completeness" with rules r1 and r2 on the customers table.
     */
    static ScorecardEntity customersScorecard(String name) throws IOException {
        // The data source takes the scorecard's name, so each test needs its own name to keep its
        // data apart.
        writeCustomers(name);
        return scorecard(name, source(name, "customers:id,name"), kpi("Completeness", "customers.r1", "customers.r2"));
    }

    /**
     * Creates the scorecard behind the licence check and waits for its first run.
     */
    static ScorecardRuntimeEntity createAndEvaluate(ScorecardEntity scorecardEntity) throws Exception {
        manager().createScorecard(scorecardEntity);
        // evaluateScorecard returns the new run's id at once; the run finishes in the background.
        return awaitRun(manager().evaluateScorecard(scorecardEntity.getScorecardName()));
    }

    static ScorecardRuntimeEntity awaitRun(long scorecardRunId) throws InterruptedException {
        // Polls up to 200 times every 50 ms, about ten seconds; a null run means it is not stored
        // yet, and the wait goes on.
        for (int attempt = 0; attempt < 200; attempt++) {
            ScorecardRuntimeEntity run = stats().findScorecardRuntimeEntity(scorecardRunId);
            if (run != null && !ScorecardStatus.EVALUATING.name().equals(run.getScorecardStatus())) {
                return run;
            }
            Thread.sleep(50);
        }
        // fail throws an AssertionFailedError, so the value it returns is never used.
        return fail("Run " + scorecardRunId + " did not end");
    }

    /**
     * Calls the published REST services; returns the status code and the body.
     */
    static String[] http(String method, String path, String body) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) HostLauncher.getAddress().resolve(path).toURL().openConnection();
        connection.setRequestMethod(method);
        if (body != null) {
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
        }
        int status = connection.getResponseCode();
        // Statuses from 400 up carry their body on the error stream, which holds messages such as
        // the licence refusal.
        try (InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream();
             Scanner scanner = new Scanner(in, "UTF-8").useDelimiter("\\A")) {
            // The "\A" delimiter makes next() read the whole body as one token; an empty body
            // gives "".
            return new String[] { String.valueOf(status), scanner.hasNext() ? scanner.next() : "" };
        }
    }
}
