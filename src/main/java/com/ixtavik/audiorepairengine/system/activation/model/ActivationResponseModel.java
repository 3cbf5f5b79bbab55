package com.ixtavik.audiorepairengine.system.activation.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * The licence server's answer to an activation request, read from and written as JSON:
 * whether the licence was accepted and for which machine instance.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ActivationResponseModel {

    @JsonProperty("activated")
    private boolean activated;

    @JsonProperty("instance")
    private String instance;

    public boolean isActivated() {
        return activated;
    }

    /**
     * @return the machine id the activation was granted for
     */
    public String getInstance() {
        return instance;
    }
}
