/*
 * Describes one IO block function with its own id, name, the function it points to and its pin
 * ids. toString prints the function name under the label name.
 */
package com.se.gxl.forum.service.ioblocks.models;

import com.se.gxl.forum.service.models.ForumId;

import java.util.List;

public class IoBlockFunction {

    public ForumId id;

    public String functionName;

    public ForumId hasFunction;

    public List<ForumId> hasPin;

    @Override
    public String toString() {
        return String.format("IoBlockFunction [hasFunction=%s, hasPin=%s, id=%s, name=%s]", hasFunction, hasPin, id, functionName);
    }

}
