/*
 * Mutable model of a node: its forum id, its port, and two time-to-live values that default to the
 * low constants of EdmToForumHelper.
 */
package com.se.gxl.edm.web.internal.node.models;

import com.se.gxl.edm.helpers.EdmToForumHelper;
import com.se.gxl.forum.service.models.ForumId;

public class EdmCommunicationNode {
	public ForumId id;
	public Integer timeToLive = EdmToForumHelper.EDM_TIME_TO_LIVE_CONSTANT_LOW;
	public Integer linksTimeToLive = EdmToForumHelper.EDM_LINKS_TIME_TO_LIVE_CONSTANT_LOW;
	public EdmCommunicationNodePort port;

	@Override
	public String toString() {
		return String.format(
				"EdmCommunicationNode [id=%s, linksTimeToLive=%s, port=%s, timeToLive=%s]", id,
				linksTimeToLive, port, timeToLive);
	}


}
