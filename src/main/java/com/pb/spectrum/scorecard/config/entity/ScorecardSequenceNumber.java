package com.pb.spectrum.scorecard.config.entity;

import com.pb.spectrum.api.persistence.Id;
import com.pb.spectrum.api.persistence.NodeEntity;
import com.pb.spectrum.api.persistence.Property;

import java.io.Serializable;

/**
 * The counter of scorecard run numbers, stored as a single node keyed by its value.
 */
@NodeEntity(name = "ScorecardSequenceNumber")
public class ScorecardSequenceNumber implements Serializable {

	/**
	 * The counter's value is also its id, so a different value is a different node key.
	 */
	@Id @Property(name = "sequenceNumber") private long sequenceNumber;

	public ScorecardSequenceNumber(long sequenceNumber)
	{
		this.sequenceNumber = sequenceNumber;
	}

	public long getSequenceNumber() {
		return sequenceNumber;
	}
}
