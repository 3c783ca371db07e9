/*
 * Contract for objects that Jackson writes with a parameters array and an _links object, plus the
 * nested types that give that JSON its shape. Links puts a Metadata block under hasMetadata, where
 * each MetadataParameter appears with its name and with its id under _id, while a Parameter
 * carries only a name.
 */
package com.se.gxl.backup.web.model;

import com.fasterxml.jackson.annotation.JsonGetter;

import java.util.Collections;
import java.util.List;

interface ParameterizableMetadata {
    @JsonGetter("parameters")
    List<Links.Parameter> getParameters();

    @JsonGetter("_links")
    Links getLinks();

    class Links {
        private final Metadata metadata;

        public Links(final List<MetadataParameter> metadataParameters) {
            this.metadata = new Metadata(metadataParameters);
        }

        @JsonGetter("hasMetadata")
        private Metadata getMetadata() {
            return metadata;
        }

        static class Parameter {
            private final String name;

            public Parameter(final String name) {
                this.name = name;
            }

            @JsonGetter("name")
            public String getName() {
                return name;
            }
        }

        static class MetadataParameter {
            private final String name;
            private final String id;

            public MetadataParameter(final String name, final String id) {
                this.name = name;
                this.id = id;
            }

            /**
             * Without an annotation, Jackson still picks up this public getter as the name
             * property.
             */
            public String getName() {
                return name;
            }

            @JsonGetter("_id")
            public String getId() {
                return id;
            }
        }

        private static class Metadata {
            List<MetadataParameter> parameters;

            public Metadata(final List<MetadataParameter> parameters) {
                this.parameters = parameters;
            }

            @JsonGetter
            public List<MetadataParameter> getParameters() {
                // Returns a read-only view of the list given to the constructor; writes through it
                // fail, but changes to the backing list still show.
                return Collections.unmodifiableList(parameters);
            }
        }
    }
}
