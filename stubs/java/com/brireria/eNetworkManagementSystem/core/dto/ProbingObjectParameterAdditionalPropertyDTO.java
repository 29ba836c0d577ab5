// Stands in for the eNMS host.
package com.brireria.eNetworkManagementSystem.core.dto;

public class ProbingObjectParameterAdditionalPropertyDTO {
	private String name;
	private Object value;

	public ProbingObjectParameterAdditionalPropertyDTO() {
	}

	public ProbingObjectParameterAdditionalPropertyDTO(String name, Object value) {
		this.name = name;
		this.value = value;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setValue(Object value) {
		this.value = value;
	}
}
