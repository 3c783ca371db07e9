/*
 * Event-bus message that carries the RoutingContext of one CSV export request.
 */
package com.se.iotbridge.historization.export.csv.request;

import io.vertx.ext.web.RoutingContext;

public class CSVRequest {
	RoutingContext context;
	
	public CSVRequest(RoutingContext context) {
		this.context = context;
	}
}
