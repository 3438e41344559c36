/*
 * Answers scorecard run queries by combining definitions and run records from the persistence
 * manager with result data from the data store. Latest-run lookups pick the highest scorecard run
 * id. Trends filter completed runs by count or by date window, then group each run's KPI total
 * score under the KPI name. Previews resolve a rule and build a column list of selected service
 * output fields followed by the source table's columns. They then ask the data store for a page of
 * rows. The entity view recomputes each KPI's score and threshold band from only the rules that
 * read one table, and changes the fetched run object before returning it.
 */
package com.pb.spectrum.scorecard.manager;

import com.pb.spectrum.dataqualityrules.config.entities.DQRule;
import com.pb.spectrum.dataqualityrules.result.DQResultPreview;
import com.pb.spectrum.dataqualityrules.result.MalformedResults;
import com.pb.spectrum.iosdk.datasource.Field;
import com.pb.spectrum.productsdk.profiling.rule.iometadata.ServiceConfiguration;
import com.pb.spectrum.profiling.api.SourceConfig;
import com.pb.spectrum.profiling.datastore.manager.DataStoreManager;
import com.pb.spectrum.scorecard.common.ScorecardConstant;
import com.pb.spectrum.scorecard.config.entity.ScorecardEntity;
import com.pb.spectrum.scorecard.config.entity.ScorecardKPI;
import com.pb.spectrum.scorecard.config.entity.ThresholdRange;
import com.pb.spectrum.scorecard.config.entity.ThresholdType;
import com.pb.spectrum.scorecard.persistence.ScorecardPersistenceManager;
import com.pb.spectrum.scorecard.runtime.entity.RulesStatistics;
import com.pb.spectrum.scorecard.runtime.entity.ScorecardRuntimeEntity;
import com.pb.spectrum.scorecard.runtime.entity.ScorecardStatistics;
import com.pb.spectrum.scorecard.runtime.entity.ScorecardStatus;
import com.pb.spectrum.scorecard.runtime.entity.ScorecardTrendsData;
import com.pb.spectrum.scorecard.runtime.entity.ScorecardTrendsDetail;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

public class ScorecardStatsManagerImpl implements ScorecardStatsManager {

    private ScorecardPersistenceManager scorecardPersistenceManager;
    private DataStoreManager dataStoreManager;

    public ScorecardStatsManagerImpl() {

    }

    public void setScorecardPersistenceManager(ScorecardPersistenceManager scorecardPersistenceManager) {
        this.scorecardPersistenceManager = scorecardPersistenceManager;
    }

    public void setDataStoreManager(DataStoreManager dataStoreManager) {
        this.dataStoreManager = dataStoreManager;
    }

    @Override
    public List<ScorecardRuntimeEntity> findLatestScorecardsStatistics() {
        // A scorecard with no runs yet is left out. Results are ordered newest run first.
        return scorecardPersistenceManager.findScorecardEntities()
                .stream().map(scorecardEntity -> scorecardPersistenceManager.findScorecardRuntimeEntities(scorecardEntity.getScorecardName()))
                .filter(scorecardRuntimeEntities -> !scorecardRuntimeEntities.isEmpty())
                .map(scorecardRuntimeEntities -> Collections.max(scorecardRuntimeEntities, Comparator.comparingLong(ScorecardRuntimeEntity::getScorecardRunId)))
                .sorted(Comparator.comparing(ScorecardRuntimeEntity::getScorecardRunId).reversed())
                .collect(Collectors.toList());
    }

    @Override
    public Optional<ScorecardRuntimeEntity> findLatestScorecardRuntimeEntity(String scorecardName) {
        // Names are compared exactly, and a null scorecardName throws. If several definitions
        // share the name, the highest run id among all their runs wins. No matching definition, or
        // no runs, gives an empty result.
        return scorecardPersistenceManager.findScorecardEntities()
                .stream()
                .filter(scorecardEntity -> scorecardName.equals(scorecardEntity.getScorecardName()))
                .map(scorecardEntity -> scorecardPersistenceManager.findScorecardRuntimeEntities(scorecardEntity.getScorecardName()))
                .filter(scorecardRuntimeEntities -> !scorecardRuntimeEntities.isEmpty())
                .map(scorecardRuntimeEntities -> Collections.max(scorecardRuntimeEntities, Comparator.comparingLong(ScorecardRuntimeEntity::getScorecardRunId)))
                .max(Comparator.comparing(ScorecardRuntimeEntity::getScorecardRunId));
    }

    @Override
    public ScorecardRuntimeEntity findScorecardRuntimeEntity(long scorecardRunId) {
        return scorecardPersistenceManager.findScorecardRuntimeEntity(scorecardRunId);
    }

    @Override
    public Map<String, ScorecardTrendsDetail> findScorecardTrends(String scorecardName, String type, long runs, long startDateTime, long endDateTime) {
        // Only COMPLETED runs count. They are sorted by run id ascending, so trend points come out
        // oldest first.
        List<ScorecardRuntimeEntity> scorecardRuntimeEntities = scorecardPersistenceManager.findScorecardRuntimeEntities(scorecardName)
                .stream()
                .filter(scorecardRuntimeEntity -> scorecardRuntimeEntity.getScorecardStatus().equals(ScorecardStatus.COMPLETED.name()))
                .sorted(Comparator.comparingLong(ScorecardRuntimeEntity::getScorecardRunId))
                .collect(Collectors.toList());

        if (type.equals(ScorecardConstant.RUNS)) {
            // Keeps the last runs entries. With 10 completed runs and runs=3, it skips 7. A runs
            // value above the size skips 0 and keeps all. A negative runs value skips past the end
            // and leaves none.
            scorecardRuntimeEntities = scorecardRuntimeEntities.stream()
                    .skip(Math.max(0, scorecardRuntimeEntities.size() - runs))
                    .collect(Collectors.toList());
        } else {
            // Any type other than RUNS is treated as a date window, inclusive at both ends,
            // checked against each run's date time.
            scorecardRuntimeEntities = scorecardRuntimeEntities.stream()
                    .filter(scorecardRuntimeEntity -> scorecardRuntimeEntity.getDateTime() >= startDateTime && scorecardRuntimeEntity.getDateTime() <= endDateTime)
                    .collect(Collectors.toList());
        }

        return populateScorecardTrendsInfo(scorecardRuntimeEntities);
    }

    @Override
    public DQResultPreview previewScorecard(long scorecardRunId, String kpiName, String ruleName, boolean forValidPreview, int offset, int limit) {
        ScorecardRuntimeEntity scorecardRuntimeEntity = scorecardPersistenceManager.findScorecardRuntimeEntity(scorecardRunId);
        // A preview needs a completed run; otherwise the run's description becomes the exception
        // message.
        if (!ScorecardStatus.COMPLETED.name().equals(scorecardRuntimeEntity.getScorecardStatus())) {
            throw new IllegalArgumentException(scorecardRuntimeEntity.getRunDescription());
        }

        // Takes the first KPI with an exactly equal name. A missing KPI or rule is reported as an
        // IllegalArgumentException.
        Optional<ScorecardKPI> optionalScorecardKPI = scorecardRuntimeEntity.getScorecardKPIS()
                .stream()
                .filter(scorecardKPI -> scorecardKPI.getKpiName().equals(kpiName))
                .findFirst();

        if (!optionalScorecardKPI.isPresent()) {
            throw new IllegalArgumentException("KPI " + kpiName + " is not part of this scorecard");
        }

        Optional<DQRule> optionalDQRule = optionalScorecardKPI.map(scorecardKPI ->
                scorecardKPI.getDqRules().stream()
                        .filter(dqRule -> ruleName.equals(dqRule.getRuleName()))
                        .findFirst()).get();
        if (!optionalDQRule.isPresent()) {
            throw new IllegalArgumentException("Rule" + ruleName + " is not present in " + kpiName + " KPI");
        }


        // The rule is known to be present here, so orElse(null) yields null only when the data
        // store itself returns null. Columns come from the source and service configuration stored
        // on the run, not from the current definition.
        return optionalDQRule.map(rule -> dataStoreManager.getDQResultPreview(scorecardRuntimeEntity.getProfileRunId(),
                rule,
                getColumnsForPreview(scorecardRuntimeEntity.getSourceConfig(), rule,scorecardRuntimeEntity.getServiceConfiguration()),
                forValidPreview, offset, limit))
                .orElse(null);
    }

    @Override
    public MalformedResults previewMalformedRecords(long scorecardRunId, String tableName) {
        // The scorecard run id is mapped to its profile run id, which is the key the data store is
        // queried by.
        return dataStoreManager.getMalformedResults(scorecardPersistenceManager.findScorecardRuntimeEntity(scorecardRunId).getProfileRunId(), tableName);
    }

    @Override
    public void deleteScorecardRuntimeEntity(long scorecardRunId) {
        scorecardPersistenceManager.deleteScorecardRuntimeEntity(scorecardRunId);
    }

    @Override
    public DQResultPreview previewRule(String scorecardName, long profileId, boolean forValidPreview, DQRule dqRule) {
        // Unlike previewScorecard, columns come from the current scorecard definition, and the
        // page is fixed at offset 0 with limit 1000.
        ScorecardEntity scorecardEntity = scorecardPersistenceManager.findScorecardEntity(scorecardName);
        return dataStoreManager.getDQResultPreview(profileId,
                dqRule,
                getColumnsForPreview(scorecardEntity.getSourceConfig(), dqRule,scorecardEntity.getServiceConfiguration()),
                forValidPreview, 0, 1000);
    }

    @Override
    public DQResultPreview previewRule(long profileId, boolean forValidPreview, DQRule dqRule) {
        // Passes null for the columns, with the same fixed first page of 1000 rows.
        return dataStoreManager.getDQResultPreview(profileId, dqRule, null, forValidPreview, 0, 1000);
    }

    @Override
    public Optional<ScorecardRuntimeEntity> findLatestEntityScorecard(String scorecardName, String entityName) {
        // Only the latest run is examined. If that run did not complete, the result is empty even
        // when an older run completed. valueOf throws IllegalArgumentException for a status string
        // that is not a ScorecardStatus constant.
        Optional<ScorecardRuntimeEntity> scorecardRuntimeEntityOptional = findLatestScorecardRuntimeEntity(scorecardName);
        if (scorecardRuntimeEntityOptional.isPresent()) {
            ScorecardRuntimeEntity scorecardRuntimeEntity = scorecardRuntimeEntityOptional.get();
            if (ScorecardStatus.COMPLETED == ScorecardStatus.valueOf(scorecardRuntimeEntity.getScorecardStatus())) {
                List<ScorecardKPI> scorecardKPIS = scorecardRuntimeEntity.getScorecardKPIS();
                List<ScorecardStatistics> scorecardStatisticsList = scorecardRuntimeEntity.getScorecardStatistics();
                List<ScorecardStatistics> entityStatistics = getEntityScorecardStatistics(entityName, scorecardKPIS, scorecardStatisticsList);
                // Statistics are replaced on the fetched object, so the returned run holds only
                // the KPIs that have rules on the entity.
                scorecardRuntimeEntity.setScorecardStatistics(entityStatistics);
                return Optional.of(scorecardRuntimeEntity);
            }
        }
        return Optional.empty();
    }

    /**
     * For each KPI statistic, finds the KPI of the same name and keeps only the rule statistics
     * for rules on entityName. If any remain, it stores them, recomputes the total score from them
     * and reclassifies the threshold band. KPIs with no rule on the entity are left out, and the
     * statistic objects are changed in place.
     */
    private List<ScorecardStatistics> getEntityScorecardStatistics(String entityName, List<ScorecardKPI> scorecardKPIS, List<ScorecardStatistics> scorecardStatisticsList) {
        List<ScorecardStatistics> entityStatistics = new ArrayList<>();
        for (ScorecardStatistics scorecardStatistics : scorecardStatisticsList) {
            String kpiName = scorecardStatistics.getKpiName();
            for (ScorecardKPI scorecardKPI : scorecardKPIS) {
                if (scorecardKPI.getKpiName().equals(kpiName)) {
                    List<RulesStatistics> rulesStatistics = scorecardStatistics.getRulesStatistics();
                    List<DQRule> dqRules = scorecardKPI.getDqRules();
                    List<RulesStatistics> entityRuleStatistics = getEntityRulesStatistics(entityName, rulesStatistics, dqRules);
                    if (entityRuleStatistics.size() > 0) {
                        scorecardStatistics.setRulesStatistics(entityRuleStatistics);
                        entityStatistics.add(scorecardStatistics);
                        // The threshold type is derived from this recomputed score, not from the
                        // score stored with the run.
                        double totalScore = getTotalScore(entityRuleStatistics);
                        scorecardStatistics.setTotalScore(totalScore);
                        scorecardStatistics.setThresholdType(getThresholdType(scorecardKPI, totalScore));
                    }
                }
            }
        }
        return entityStatistics;
    }

    /**
     * Pooled score, weighted by record count rather than averaged per rule. Rules with 80/100 and
     * 10/100 valid give 90/200 = 45.0. No records at all gives 0 instead of dividing by zero.
     */
    private double getTotalScore(List<RulesStatistics> rulesStatistics) {
        long totalValid = rulesStatistics.stream().mapToLong(RulesStatistics::getValidRecords).sum();
        long totalComplete = rulesStatistics.stream().mapToLong(RulesStatistics::getTotalRecords).sum();

        if (totalComplete == 0) {
            return 0;
        } else {
            return ((double) totalValid / totalComplete) * 100;
        }
    }

    /**
     * Rounds half up first, so 79.5 becomes 80. The Bad and Acceptable ranges exclude their upper
     * limit while Good includes it, so a score of 100 can match Good. Entries are tried in the
     * threshold map's iteration order and the first match wins; a score outside every range falls
     * back to Bad. Example with Bad 0-60, Acceptable 60-80 and Good 80-100: 79.6 rounds to 80 and
     * lands in Good.
     */
    private ThresholdType getThresholdType(ScorecardKPI scorecardKPI, double totalScore) {
        double roundTotalScore = Math.round(totalScore);
        for (ThresholdType thresholdType : scorecardKPI.getThreshold().keySet()) {
            ThresholdRange thresholdRange = scorecardKPI.getThreshold().get(thresholdType);
            if (thresholdType.equals(ThresholdType.Bad) && (thresholdRange.getLowerLimit() <= roundTotalScore && roundTotalScore < thresholdRange.getUpperLimit())) {
                return thresholdType;
            }
            if (thresholdType.equals(ThresholdType.Acceptable) && (thresholdRange.getLowerLimit() <= roundTotalScore && roundTotalScore < thresholdRange.getUpperLimit())) {
                return thresholdType;
            }
            if (thresholdType.equals(ThresholdType.Good) && (thresholdRange.getLowerLimit() <= roundTotalScore && roundTotalScore <= thresholdRange.getUpperLimit())) {
                return thresholdType;
            }
        }
        return ThresholdType.Bad;
    }

    /**
     * Table names are compared case-sensitively here, while getColumnsForPreview ignores case. The
     * output follows the order of dqRules. Every statistic with a matching rule name is added, so
     * duplicate rule names add several entries.
     */
    private List<RulesStatistics> getEntityRulesStatistics(String entityName, List<RulesStatistics> rulesStatistics, List<DQRule> dqRules) {
        List<RulesStatistics> entityRuleStatistics = new ArrayList<>();
        for (DQRule dqRule : dqRules) {
            if (dqRule.getTableName().equals(entityName)) {
                for (RulesStatistics rulesStatistic : rulesStatistics) {
                    if (rulesStatistic.getRuleName().equals(dqRule.getRuleName())) {
                        entityRuleStatistics.add(rulesStatistic);
                    }
                }
            }
        }
        return entityRuleStatistics;
    }

    /**
     * The rule's table must appear in sourceConfig, compared ignoring case; otherwise get() throws
     * NoSuchElementException. Service columns come first, so service column svc~x and source
     * columns id and name give [svc~x, id, name].
     */
    private String[] getColumnsForPreview(SourceConfig sourceConfig, DQRule rule,List<ServiceConfiguration> serviceConfigurationList) {
         String[] sourceColumns = sourceConfig.getTables()
                .stream()
                .filter(table -> table.getName().equalsIgnoreCase(rule.getTableName()))
                .findAny().get().getColumns().stream().map(Field::getName).toArray(String[]::new);
        String[] serviceColumns=getServicesFields(serviceConfigurationList,rule.getTableName());
        String[] mergedArray= new String[serviceColumns.length+sourceColumns.length];
        System.arraycopy(serviceColumns,0,mergedArray,0,serviceColumns.length);
        System.arraycopy(sourceColumns,0,mergedArray,serviceColumns.length,sourceColumns.length);
        return mergedArray;
    }

    /**
     * Produces names like "service~field_name", with dots replaced by underscores. Only the first
     * configuration whose file name matches is used. A null list, or none that matches, gives an
     * empty array.
     */
    private String[] getServicesFields(List<ServiceConfiguration> serviceConfiguration,String tableName) {
        List<String> fields=new ArrayList<>();
        if (serviceConfiguration!=null) {
            // File names are matched against the table name ignoring case.
            serviceConfiguration=serviceConfiguration.stream().filter(configuration->configuration.getFilename().equalsIgnoreCase(tableName)).collect(Collectors.toList());
            // Mappings with an empty service name are skipped, and so are output fields not marked
            // selected.
            serviceConfiguration.stream().limit(1).flatMap(configuration->configuration.getMapping().stream())
                    .filter(mapping->!"".equals(mapping.getServicename()))
                    .forEach(mapping->mapping.getServiceoutputfields()
                    .stream()
                    .filter(outputField->outputField.isSelected())
                    .forEach(field->fields.add(mapping.getServicename()+"~"+field.getName().replace(".","_"))));
        }
        return getStringArray(fields);
    }

    /**
     * An empty list gives a zero-length String array.
     */
    private String[] getStringArray(List<String> strings) {
        Object[] objects = strings.toArray();
        //Create array of same size and type
        return Arrays.copyOf(objects, objects.length, String[].class);
    }

    /**
     * Groups trend points by KPI name in the order the runs are given, so the ascending list from
     * findScorecardTrends yields oldest-first series. The result is a HashMap, so the KPI keys
     * have no set order.
     */
    private Map<String, ScorecardTrendsDetail> populateScorecardTrendsInfo(List<ScorecardRuntimeEntity> scorecardRuntimeEntities) {
        Map<String, ScorecardTrendsDetail> scorecardTrendsDetails = new HashMap<>();
        for (ScorecardRuntimeEntity scorecardRuntimeEntity : scorecardRuntimeEntities) {
            List<ScorecardStatistics> scorecardStatistics = scorecardRuntimeEntity.getScorecardStatistics();
            for (ScorecardStatistics scorecardStatistic : scorecardStatistics) {
                String kpiName = scorecardStatistic.getKpiName();
                ScorecardTrendsDetail scorecardTrendsDetail = scorecardTrendsDetails.get(kpiName);
                if (null == scorecardTrendsDetail) {
                    scorecardTrendsDetail = new ScorecardTrendsDetail();
                    scorecardTrendsDetail.setData(new ArrayList<>());
                }

                List<ScorecardTrendsData> data = scorecardTrendsDetail.getData();
                ScorecardTrendsData trendDataElement = new ScorecardTrendsData(scorecardRuntimeEntity.getDateTime(), scorecardStatistic.getTotalScore(), scorecardRuntimeEntity.getScorecardRunId());
                // An element already present and equal under ScorecardTrendsData.equals is
                // replaced at its position instead of appended.
                if (data.contains(trendDataElement)) {
                    int index = data.indexOf(trendDataElement);
                    data.remove(index);
                    data.add(index, trendDataElement);
                } else {
                    data.add(trendDataElement);
                }

                // Each matching KPI gets a fresh map holding Bad's upper limit and Good's lower
                // limit, each cast to int so that 59.9 becomes 59. The last run processed decides
                // the value kept. Both Bad and Good entries must exist in the KPI's threshold map.
                Map<ThresholdType, Integer> threshold = new HashMap<>();
                for (ScorecardKPI scorecardKPI : scorecardRuntimeEntity.getScorecardKPIS()) {
                    if (scorecardKPI.getKpiName().equals(kpiName)) {
                        threshold.put(ThresholdType.Bad, (int) scorecardKPI.getThreshold().get(ThresholdType.Bad).getUpperLimit());

                        threshold.put(ThresholdType.Good, (int) scorecardKPI.getThreshold().get(ThresholdType.Good).getLowerLimit());
                        scorecardTrendsDetail.setThreshold(threshold);
                    }
                }
                scorecardTrendsDetails.put(kpiName, scorecardTrendsDetail);
            }
        }
        return scorecardTrendsDetails;
    }
}
