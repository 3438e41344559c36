/*
 * Exposes one mutable performance flag over JMX under a fixed object name; the flag starts false
 * and changes only through its setter.
 */
package com.pb.spectrum.scorecard.common;

import org.springframework.jmx.export.annotation.ManagedAttribute;
import org.springframework.jmx.export.annotation.ManagedResource;

@ManagedResource(objectName = "com.pb.spectrum.scorecard:manager=ScorecardSettings", description = "Scorecard setting to enable performance")
public class ScorecardSettings {

    /**
     * Stays off until a JMX client or other caller sets it.
     */
    private boolean enablePerformance = false;

    @ManagedAttribute
    public boolean isEnablePerformance() {
        return enablePerformance;
    }

    @ManagedAttribute
    public void setEnablePerformance(boolean enablePerformance) {
        this.enablePerformance = enablePerformance;
    }

}
