/*
 * Holds the Modbus TCP client settings read from the Forum: the object id and two optional timeout
 * elements. The constructor stores whatever it is given without checks. The timeout getters wrap
 * their fields in Optional, so a missing element from the response becomes empty instead of null.
 */
package com.se.gxl.forum.service.modbus.tcp.models.client;

import com.se.gxl.forum.service.models.ForumElement;
import com.se.gxl.forum.service.models.ForumId;

import java.util.Optional;
import java.util.StringJoiner;

public class ModbusTcpClientSettings {

	private final ForumId id;
	private final ForumElement<Integer> connectionTimeout;
	private final ForumElement<Integer> messageTimeout;

	public ModbusTcpClientSettings(ForumId id, ForumElement<Integer> connectionTimeout,
			ForumElement<Integer> messageTimeout) {
		this.id = id;
		this.connectionTimeout = connectionTimeout;
		this.messageTimeout = messageTimeout;
	}

	/**
	 * The id is returned directly and is not wrapped, unlike the timeouts.
	 */
	public ForumId getId() {
		return this.id;
	}

	/**
	 * Optional.ofNullable turns a timeout element absent from the Forum response into
	 * Optional.empty(), so callers test presence instead of checking for null.
	 */
	public Optional<ForumElement<Integer>> getConnectionTimeout() {
		return Optional.ofNullable(this.connectionTimeout);
	}

	public Optional<ForumElement<Integer>> getMessageTimeout() {
		return Optional.ofNullable(this.messageTimeout);
	}

	@Override
	public String toString() {
		return new StringJoiner(", ", ModbusTcpClientSettings.class.getSimpleName() + "[", "]")
				.add("id=" + this.id)
				.add("connectionTimeout=" + this.connectionTimeout)
				.add("messageTimeout=" + this.messageTimeout)
				.toString();
	}
}
