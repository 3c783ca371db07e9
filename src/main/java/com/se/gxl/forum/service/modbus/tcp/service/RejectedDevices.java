/*
 * Defines what a discovery-capable service offers callers: its network id, a way to stop
 * discovery, and the list of rejected devices.
 */
package com.se.gxl.forum.service.modbus.tcp.service;

import com.se.gxl.forum.service.models.ForumId;
import com.se.gxl.forum.service.models.ForumOptions;
import com.se.gxl.forum.service.scanner.model.RejectedDevice;

import io.vertx.core.Future;

import java.util.List;

public interface RejectedDevices {

	/**
	 * This is the JSON key under which each rejected device entry carries its reason.
	 */
	String REJECTION_REASON = "rejection_reason";

	ForumId getNetworkId();

	Future<Void> stopDiscovery(final ForumOptions options);

	Future<List<RejectedDevice>> getRejectedDevices(final ForumOptions options);
}
