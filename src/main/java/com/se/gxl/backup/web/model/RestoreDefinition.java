/*
 * Describes the restore command with caller-given durations and one metadata parameter that maps
 * the passPhrase input to its id; empty values are left out of the JSON.
 */
package com.se.gxl.backup.web.model;

import com.fasterxml.jackson.annotation.JsonInclude;

import java.util.Collections;

@JsonInclude(JsonInclude.Include.NON_EMPTY)
public class RestoreDefinition extends CommandDefinition {
    public RestoreDefinition(final Integer commandDuration, final Integer communicationLossDuration) {
        super(commandDuration,
                communicationLossDuration,
                Collections.singletonList(new ParameterizableMetadata.Links.MetadataParameter("passPhrase", "restore.password")));
    }
}
