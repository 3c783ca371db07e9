/*
 * Holds a pin's status settings: the status name and the labels for its false and true states.
 * FIELDS lists the matching attribute keys.
 */
package com.se.gxl.forum.service.ioblocks.models;

import com.se.gxl.forum.service.models.ForumId;

public class IoStatusSettings {

    public ForumId id;

    public String functionName;

    public String statusFalse;

    public String statusName;

    public String statusTrue;

    @Override
    public String toString() {
        return String.format(
            "IoStatusSettings [id=%s, name=%s, statusFalse=%s, statusName=%s, statusTrue=%s]", id, functionName,
            statusFalse, statusName, statusTrue
        );
    }

    /**
     * Has five keys, but only status name, false and true match fields on this class. The type and
     * polarity keys have no field here.
     */
    public static class FIELDS {

        public static final String STATUS_NAME = "status_name";

        public static final String STATUS_TYPE = "status_type";

        public static final String STATUS_FALSE = "status_false";

        public static final String STATUS_TRUE = "status_true";

        public static final String STATUS_POLARITY = "status_polarity";

        private FIELDS() {
        }

    }

}
