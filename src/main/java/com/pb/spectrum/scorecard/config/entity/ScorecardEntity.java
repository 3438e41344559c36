/*
 * A persisted graph node describing one scorecard and identified by its name. It holds a
 * description, a timestamp, KPIs with their rules and thresholds, a source configuration,
 * notification settings and service configurations. The copy constructor lets subclasses such as
 * ScorecardWithStatistics start from an existing entity. It copies references, so the lists and
 * nested objects stay shared with the source.
 */
package com.pb.spectrum.scorecard.config.entity;

import com.pb.spectrum.api.persistence.Id;
import com.pb.spectrum.api.persistence.NodeEntity;
import com.pb.spectrum.api.persistence.Property;
import com.pb.spectrum.productsdk.profiling.rule.iometadata.ServiceConfiguration;
import com.pb.spectrum.profiling.api.SourceConfig;
import com.pb.spectrum.profiling.config.entities.Notification;

import java.io.Serializable;
import java.util.List;

@NodeEntity(name = "ScorecardEntity")
public class ScorecardEntity implements Serializable {
    
	/**
	 * The name is both the node id and the key that other code passes to fetch the latest run and
	 * to delete or evaluate the scorecard.
	 */
	@Id @Property(name = "scorecardName") private String scorecardName;
	
	@Property private String scorecardDescription;
	@Property private long dateTime;
	/**
	 * ScorecardMetadataProviderImpl scans each KPI's rule list to decide whether the scorecard
	 * applies to a table.
	 */
	@Property private List<ScorecardKPI> scorecardKPIS;  
	@Property private SourceConfig sourceConfig;
	@Property private Notification notification;
	@Property private List<ServiceConfiguration> serviceConfiguration; 

	public ScorecardEntity(){
	    //Used for serialization
	}
	
	/**
	 * Passing null fails with a NullPointerException on the first getter call.
	 */
	public ScorecardEntity(ScorecardEntity scorecardEntity)
	{
		this.scorecardName         = scorecardEntity.getScorecardName();
		this.scorecardDescription  = scorecardEntity.getScorecardDescription();
		this.dateTime              = scorecardEntity.getDateTime();
		this.scorecardKPIS         = scorecardEntity.getScorecardKPIS(); 
		this.sourceConfig		   = scorecardEntity.getSourceConfig();
		this.notification          = scorecardEntity.getNotification(); 
		this.serviceConfiguration  = scorecardEntity.getServiceConfiguration(); 
	}
	
    public String getScorecardName() {
		return scorecardName;
	}

	public void setScorecardName(String scorecardName) {
		this.scorecardName = scorecardName;
	}

	public String getScorecardDescription() {
		return scorecardDescription;
	}

	public void setScorecardDescription(String scorecardDescription) {
		this.scorecardDescription = scorecardDescription;
	}

    public long getDateTime() {
        return dateTime;
    }

    public void setDateTime(long dateTime) {
        this.dateTime = dateTime;
    }

	public List<ScorecardKPI> getScorecardKPIS() {
		return scorecardKPIS;
	}

	public void setScorecardKPIS(List<ScorecardKPI> scorecardKPIS) {
		this.scorecardKPIS = scorecardKPIS;
	}

	public SourceConfig getSourceConfig() {
		return sourceConfig;
	}

	public void setSourceConfig(SourceConfig sourceConfig) {
		this.sourceConfig = sourceConfig;
	}
	
	public List<ServiceConfiguration> getServiceConfiguration() {
		return serviceConfiguration;
	}

	public void setServiceConfiguration(List<ServiceConfiguration> serviceConfig) {
		this.serviceConfiguration = serviceConfig;
	}
	
    public Notification getNotification() {
        return notification;
    }

    public void setNotification(Notification notification) {
        this.notification = notification;
    }

}
