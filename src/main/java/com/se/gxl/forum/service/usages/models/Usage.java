/*
 * Mutable holder for a usage read by UsagesForumService.getUsage. The id is fixed and non-null
 * from construction, while name, type and measurement point ids are public fields filled in
 * afterward.
 */
package com.se.gxl.forum.service.usages.models;

import com.se.gxl.forum.service.models.ForumId;

import java.util.List;
import java.util.Objects;

public class Usage {
	public final ForumId id;
	public String usageName;
	public String usageType;
	public List<ForumId> measurementPointsIds;

	public Usage(final ForumId id) {
		// A null id throws NullPointerException here, so every Usage has an id.
		this.id = Objects.requireNonNull(id);
	}

	@Override
	public String toString() {
		// measurementPointsIds is left out of the text.
		return String.format("Usage [id=%s, usageName=%s, usageType=%s]", id, usageName, usageType);
	}

}
