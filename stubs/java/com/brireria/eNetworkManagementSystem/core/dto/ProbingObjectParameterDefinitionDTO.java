// Stands in for the eNMS host.
package com.brireria.eNetworkManagementSystem.core.dto;

import java.util.List;

public class ProbingObjectParameterDefinitionDTO {
	public List<ProbingObjectParameterAdditionalPropertyDTO> additionalProperties;
	private String name;
	private String type;
	private String config;
	private boolean required;
	private String defaultValue;
	private String rendererClass;

	public ProbingObjectParameterDefinitionDTO(String name, String type, String config, boolean required) {
		this.name = name;
		this.type = type;
		this.config = config;
		this.required = required;
	}

	public void setRequired(boolean required) {
		this.required = required;
	}

	public void setDefaultValue(String defaultValue) {
		this.defaultValue = defaultValue;
	}

	public void setRendererClass(String rendererClass) {
		this.rendererClass = rendererClass;
	}
}
