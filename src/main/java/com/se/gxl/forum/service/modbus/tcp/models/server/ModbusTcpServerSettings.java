package com.se.gxl.forum.service.modbus.tcp.models.server;

import com.se.gxl.forum.service.models.ForumElement;

import java.util.Optional;
import java.util.StringJoiner;

/**
 * Represent a Modbus TCP server connection settings.
 * <p>
 * Modbus TCP server is composed of :
 * </p>
 * <ul>
 * <li>a name (server name)</li>
 * <li>an IP address like 10.10.144.1, 10.0.0.12 ...</li>
 * <li>a TCP port, values between 0 to 65535</li>
 * <li>a Unit id in Modbus addressing, values between 1 to 247</li>
 * <li>a Local id</li>
 * </ul>
 * <p>
 * A Unit id can be :
 * </p>
 * <ul>
 * <li>the unit id of the client at destination of the PLC or other modbus
 * entities</li>
 * <li>the serial address of the modbus master which is behind a Modbus TCP -
 * Modbus serial gateway</li>
 * </ul>
 */
public class ModbusTcpServerSettings {

	/**
	 * The name is a plain attribute and is returned directly, while the other values are elements
	 * that may be absent and are exposed as Optional.
	 */
	private final String name;
	private final ForumElement<String> ipAddress;
	private final ForumElement<Integer> tcpPort;
	private final ForumElement<Integer> unitId;
	private final ForumElement<Integer> localId;

	/**
	 * Copies the builder's fields once, so changing the builder afterwards does not affect this
	 * instance. Any value never set on the builder stays null.
	 */
	public ModbusTcpServerSettings(Builder builder) {
		this.name = builder.name;
		this.ipAddress = builder.ipAddress;
		this.tcpPort = builder.tcpPort;
		this.unitId = builder.unitId;
		this.localId = builder.localId;
	}

	public String getName() {
		return this.name;
	}

	public Optional<ForumElement<String>> getIpAddress() {
		return Optional.ofNullable(this.ipAddress);
	}

	public Optional<ForumElement<Integer>> getTcpPort() {
		return Optional.ofNullable(this.tcpPort);
	}

	public Optional<ForumElement<Integer>> getUnitId() {
		return Optional.ofNullable(this.unitId);
	}

	public Optional<ForumElement<Integer>> getLocalId() {
		return Optional.ofNullable(this.localId);
	}

	@Override
	public String toString() {
		return new StringJoiner(", ", ModbusTcpServerSettings.class.getSimpleName() + "[", "]")
				.add("name='" + this.name + "'")
				.add("ipAddress=" + this.ipAddress)
				.add("tcpPort=" + this.tcpPort)
				.add("unitId=" + this.unitId)
				.add("localId=" + this.localId)
				.toString();
	}

	/**
	 * Mutable builder with no required fields and no validation. Calling build() with nothing set
	 * gives settings whose getters all return empty, apart from a null name.
	 */
	public static class Builder {

		private String name;
		private ForumElement<String> ipAddress;
		private ForumElement<Integer> tcpPort;
		private ForumElement<Integer> unitId;
		private ForumElement<Integer> localId;

		public Builder withName(String name) {
			this.name = name;
			return this;
		}

		public Builder withIpAddress(ForumElement<String> ipAddress) {
			this.ipAddress = ipAddress;
			return this;
		}

		public Builder withTcpPort(ForumElement<Integer> tcpPort) {
			this.tcpPort = tcpPort;
			return this;
		}

		public Builder withUnitId(ForumElement<Integer> unitId) {
			this.unitId = unitId;
			return this;
		}

		public Builder withLocalId(ForumElement<Integer> localId) {
			this.localId = localId;
			return this;
		}

		public ModbusTcpServerSettings build() {
			return new ModbusTcpServerSettings(this);
		}
	}
}
