/*
 * Immutable request body that Jackson fills by passing the passPhrase and name JSON properties to
 * the annotated constructor, ignoring any other properties; Lombok generates the two read-only
 * getters.
 */
package com.se.gxl.backup.web.model;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import lombok.Getter;

/**
 * Request to create a new snapshot.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@Getter
public class Backup {
    private final String passPhrase;
    private final String name;

    @JsonCreator
    public Backup(@JsonProperty("passPhrase") String passPhrase,
                  @JsonProperty("name") String name) {
        this.passPhrase = passPhrase;
        this.name = name;
    }
}
