/*
 * Describes the backup command for JSON output: a caller-given command duration, a
 * communication-loss duration fixed at zero, and two metadata parameters that map the name and
 * passPhrase inputs to their ids.
 */
package com.se.gxl.backup.web.model;

import com.fasterxml.jackson.annotation.JsonInclude;

import java.util.Arrays;

@JsonInclude(JsonInclude.Include.NON_EMPTY)
public class BackupDefinition extends CommandDefinition {

    private static final Integer COMMUNICATION_LOSS_DURATION = 0;

    public BackupDefinition(final Integer commandDuration) {

        super(commandDuration,
                COMMUNICATION_LOSS_DURATION,
                Arrays.asList(new Links.MetadataParameter("name", "backup.restore.name"),
                        new Links.MetadataParameter("passPhrase", "backup.password")));
    }
}
