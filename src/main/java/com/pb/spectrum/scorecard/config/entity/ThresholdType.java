/*
 * Three threshold bands a KPI score can be assigned to.
 */
package com.pb.spectrum.scorecard.config.entity;

public enum ThresholdType {

    Good,Acceptable,Bad;
    
}
