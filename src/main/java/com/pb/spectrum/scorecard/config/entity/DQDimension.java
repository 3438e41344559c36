package com.pb.spectrum.scorecard.config.entity;

import com.pb.spectrum.api.persistence.Id;
import com.pb.spectrum.api.persistence.NodeEntity;
import com.pb.spectrum.api.persistence.Property;

import java.io.Serializable;

/**
 * Data quality dimension persisted by name; a read-only dimension is predefined and cannot be
 * deleted.
 */
@NodeEntity(name = "DQDimension")
public class DQDimension implements Serializable {

	/**
	 * The name is also the id, so two dimensions with the same name are the same node.
	 */
	@Id @Property(name = "name") private String name;

	@Property private boolean readOnly;

	/**
	 * Needed for deserialization; it leaves name null and readOnly false until the fields are
	 * filled in.
	 */
	public DQDimension(){
	    //Used for serialization
	}

	public DQDimension(String name, boolean readOnly)
	{
		this.name = name;
		this.readOnly = readOnly;
	}

	public String getName() {
		return name;
	}

	public boolean isReadOnly() {
		return readOnly;
	}
}
