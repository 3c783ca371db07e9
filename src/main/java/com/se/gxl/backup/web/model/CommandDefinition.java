/*
 * Base for command descriptions that Jackson serializes: subclasses supply durations and a list of
 * metadata parameters, and this class exposes them with a _timeToLive of 5 and a protection list
 * holding only PASS_PHRASE. The one metadataParameters list feeds both the parameters array,
 * reduced to names, and the _links block, which keeps names and ids.
 */
package com.se.gxl.backup.web.model;

import com.fasterxml.jackson.annotation.JsonGetter;

import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

public abstract class CommandDefinition implements ParameterizableMetadata {

    private static final Integer TIME_TO_LIVE = 5;
    private final List<Links.MetadataParameter> metadataParameters;
    private final Integer commandDuration;
    private final Integer communicationLossDuration;
    private final Links links;

    private static final List<Protection> PROTECTION = Collections.singletonList(Protection.PASS_PHRASE);

    protected CommandDefinition(final Integer commandDuration,
                                final Integer communicationLossDuration,
                                final List<Links.MetadataParameter> metadataParameters) {
        this.commandDuration = commandDuration;
        this.communicationLossDuration = communicationLossDuration;
        this.metadataParameters = metadataParameters;
        // Links wraps the same list reference, not a copy.
        this.links = new Links(metadataParameters);
    }

    @JsonGetter
    public Integer getCommandDuration() {
        return commandDuration;
    }

    @JsonGetter
    public Integer getCommunicationLossDuration() {
        return communicationLossDuration;
    }

    @JsonGetter("_timeToLive")
    private Integer getTimeToLive() {
        return TIME_TO_LIVE;
    }

    @JsonGetter
    private List<Protection> getProtection() {
        return PROTECTION;
    }

    @Override
    public List<Links.Parameter> getParameters() {
        // Builds a new list on each call; for example, the backup entries give parameters named
        // name and passPhrase.
        return metadataParameters.stream()
                .map(metadataParameter -> new Links.Parameter(metadataParameter.getName()))
                .collect(Collectors.toList());
    }

    @Override
    public Links getLinks() {
        return links;
    }

    public enum Protection {
        PASS_PHRASE,
        NONE
    }
}
