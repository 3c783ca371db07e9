/*
 * Plain data holder for one position as returned by PositionsService.getPositionById and rendered
 * by HttpEdmPositionConverter.
 */
package com.se.gxl.edm.web.internal.positions.models;

import com.se.gxl.forum.service.models.ForumId;

import java.util.List;

public class EdmPosition {
	public ForumId id;
	public Integer timeToLive;
	public Integer linksTimeToLive;
	/**
	 * IDs of the datapoints bound to this position, which are rendered under the hasDataPoints
	 * links.
	 */
	public List<ForumId> dataPointsIds;
	public EdmPositionSettings settings;
	
	@Override
	public String toString() {
		return String.format("EdmPosition [id=%s, dataPointsIds=%s, linksTimeToLive=%s, settings=%s, timeToLive=%s, values=%s]",
				this.id, this.dataPointsIds, this.linksTimeToLive, this.settings, this.timeToLive, super.toString());
	}
}
