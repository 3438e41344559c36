/*
 * Builds and sends email notifications when a scorecard run moves KPIs between threshold
 * categories. sendScorecardNotification checks that notification is enabled with at least one
 * recipient, fills a placeholder map from the scorecard and run entities, and renders one line per
 * threshold difference. It then passes the map to sendNotification, which loads a template from
 * the classpath, substitutes the placeholders and hands the message to the dispatcher. The
 * dispatcher lives in a static field written through an instance setter, so setDispatcher must run
 * before any notification is sent, and the last value set applies to every caller. The host and
 * port helpers read system properties and cache some results in static fields.
 */
package com.pb.spectrum.scorecard.notification;

import com.pb.spectrum.api.notifications.NotificationDispatcher;
import com.pb.spectrum.api.notifications.NotificationDispatcherException;
import com.pb.spectrum.api.notifications.NotificationMessage;
import com.pb.spectrum.scorecard.common.ScorecardConstant;
import com.pb.spectrum.scorecard.config.entity.ScorecardEntity;
import com.pb.spectrum.scorecard.config.entity.ThresholdDifference;
import com.pb.spectrum.scorecard.runtime.entity.ScorecardRuntimeEntity;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringWriter;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.text.DecimalFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.TimeUnit;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.text.StrSubstitutor;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class NotificationManager {

    private static Log log = LogFactory.getLog(NotificationManager.class);

    private static final String SPECTRUM_RUNTIME_PORT_KEY = "spectrum.runtime.port";
    private static final String SPECTRUM_RUNTIME_HOSTNAME_KEY = "spectrum.runtime.hostname";
    private static final String SPECTRUM_CONTAINER_HTTP_PORT = "spectrum.http.port"; // Running within spectrum container
    /**
     * Static and shared by all instances and threads; sendNotification reads it on every call.
     */
    private static NotificationDispatcher dispatcher;

    /**
     * Caches for getHostName and getPortNumber; set only from the runtime system properties, never
     * from the fallbacks.
     */
    private static String HOST_NAME;
    private static String PORT_NO;

    public void setDispatcher(NotificationDispatcher dispatcher) {
        NotificationManager.dispatcher = dispatcher;
    }

    /**
     * The path is relative to this class's package, so templates are looked up under the
     * notification package's emailtemplates folder. Dispatch and template-read failures are logged
     * and swallowed, so the caller never learns whether the mail went out.
     */
    private static void sendNotification(Map<String, String> placeholdersMap, String subject, List<String> emailIds,
            String templateName) {
        try (InputStream inputStream = NotificationManager.class.getResourceAsStream("emailtemplates/" + templateName)) {

            StringWriter writer = new StringWriter();
            IOUtils.copy(inputStream, writer, "UTF-8");
            String emailString = writer.toString();

            // StrSubstitutor uses the default ${name} syntax; a template variable with no map
            // entry is left in the body unchanged.
            StrSubstitutor sub = new StrSubstitutor(placeholdersMap);

            // Replace values from placeholdersMap
            String emailBody = sub.replace(emailString);

            NotificationMessage message = new NotificationMessage();
            message.setSubject(subject);
            message.setMessage(emailBody);
            message.setDestinations(emailIds);
            dispatcher.send(message);

        } catch (NotificationDispatcherException e) {
            log.error("Error sending mail, check mail server configuration...");
            log.error(e.getMessage());
        } catch (IOException e) {
            log.error("Error processing email template...");
            log.error(e.getMessage());
        }

    }

    public static void sendScorecardNotification(ScorecardEntity scorecardEntity, ScorecardRuntimeEntity scorecardRuntimeEntity,
            Map<String, ThresholdDifference> thresholdDifferenceMap) {

        // Nothing is built or sent when the notification config is missing, disabled, or has a
        // null or empty recipient list.
        if(scorecardEntity.getNotification() != null && scorecardEntity.getNotification().isEnable()
        		&& (scorecardEntity.getNotification().getEmailIds() != null && scorecardEntity.getNotification().getEmailIds().size() > 0)) {
        
            // For a scorecard named Sales the subject is "Scorecard Sales KPI Threshold changed".
            String subject = "Scorecard " + scorecardEntity.getScorecardName() + " KPI Threshold changed";
            
            Map<String, String> placeholdersMap = new HashMap<>(); // placeholdersMap will replace with placeholderKeys in actual template.
            placeholdersMap.put("scorecardName", scorecardEntity.getScorecardName());
            placeholdersMap.put("runId", Long.toString(scorecardRuntimeEntity.getScorecardRunId()));
            // Date.toString formats the run's epoch millis in the JVM's default time zone.
            placeholdersMap.put("starttime", new Date(scorecardRuntimeEntity.getDateTime()).toString());
            placeholdersMap.put("dataSource", scorecardRuntimeEntity.getSourceConfig().getDataSource());
            placeholdersMap.put("numberOfTables", Integer.toString(scorecardRuntimeEntity.getSourceConfig().getTables().size()));
    
            // A mutable buffer is needed because the forEach lambda can only capture effectively
            // final locals.
            StringBuffer kpiThresholdDifference=new StringBuffer();
            // Up to two decimals with no trailing zeros: 87.456 prints as 87.46 and 90.0 as 90.
            DecimalFormat decimalFormat = new DecimalFormat("#.##");
    
            // Entries appear in the map's iteration order, and each ends with ";\t\r\n". For key
            // Completeness going from 80 to 92.5 the line reads "On Completeness KPI, the score
            // changed from 80% to 92.5%, moving the KPI category from" followed by the two
            // threshold type names.
            thresholdDifferenceMap.forEach((k,v)->
            kpiThresholdDifference.append("On ")
            .append(k)
            .append(" KPI, the score changed from ")
            .append(decimalFormat.format(v.getFrom().getScore()))
            .append("% to ")
            .append(decimalFormat.format(v.getTo().getScore()))
            .append("%, moving the KPI category from ")
            .append(v.getFrom().getThresholdType().name())
            .append(" to ")
            .append(v.getTo().getThresholdType().name())
            .append(";\t\r\n"));
    
            // trim drops the tab and line break after the last entry; an empty map yields an empty
            // string.
            placeholdersMap.put("ThresholdDifference", kpiThresholdDifference.toString().trim());
    
            sendNotification(placeholdersMap, subject, scorecardEntity.getNotification().getEmailIds(),
                    ScorecardConstant.SCORE_CARD_RUN_KPI_NOTIFY_TEMPLATE);
        }
    }

    /**
     * Order: cached value, then the runtime port property (cached), then the container HTTP port
     * (re-read on every call, never cached), else the literal "<port>".
     */
    private static String getPortNumber() {
        String portNumber = "<port>";
        if (PORT_NO != null)
            return PORT_NO;

        Properties props = System.getProperties();
        String runtimePort = props.getProperty(SPECTRUM_RUNTIME_PORT_KEY);
        if (runtimePort != null) {
            PORT_NO = runtimePort;
            return PORT_NO;
        }
        String configuredPort = props.getProperty(SPECTRUM_CONTAINER_HTTP_PORT);
        if (configuredPort != null) {
            return configuredPort;
        }
        return portNumber;
    }

    /**
     * Order: cached value, then the runtime hostname property (cached), then the local host name
     * (looked up on every call), else "<server>" after logging the lookup failure.
     */
    private static String getHostName() {
        String hostName = "<server>";
        if (HOST_NAME != null)
            return HOST_NAME;

        Properties props = System.getProperties();
        String runtimeHost = props.getProperty(SPECTRUM_RUNTIME_HOSTNAME_KEY);
        if (runtimeHost != null) {
            HOST_NAME = runtimeHost;
            return HOST_NAME;
        }
        try {
            return InetAddress.getLocalHost().getHostName();
        } catch (UnknownHostException e) {
            log.error("Error resoving server host name");
            log.error(e.getMessage());
        }

        return hostName;
    }

    /**
     * Formats milliseconds as HH:MM:SS. Seconds and minutes wrap at 60, but hours do not wrap at
     * 24, so the hours field can exceed two digits. Example: 3,725,000 ms is 3725 s, giving
     * seconds 05, minutes 62 % 60 = 02 and hours 01, so the result is "01:02:05".
     */
    private static String getTimeDuration(long duration) {

        String diffInSeconds = StringUtils.leftPad(
                Long.toString(TimeUnit.MILLISECONDS.toSeconds(duration) % 60), 2, '0');
        String diffInMinutes = StringUtils.leftPad(
                Long.toString(TimeUnit.MILLISECONDS.toMinutes(duration) % 60), 2, '0');
        String diffInHours = StringUtils.leftPad(Long.toString(TimeUnit.MILLISECONDS.toHours(duration)), 2,
                '0');

        return diffInHours + ":" + diffInMinutes + ":" + diffInSeconds;
    }
}
