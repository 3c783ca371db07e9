package com.se.gxl.forum.service.modbus.tcp.models.client;

import java.net.InetAddress;
import java.util.StringJoiner;

/**
 * Represent an address on Modbus TCP network.
 * <p>
 * Modbus TCP address is composed of :
 * </p>
 * <ul>
 * <li>an IP address like 10.10.144.1, 10.0.0.12 ...</li>
 * <li>a TCP port, values between 0 to 65535</li>
 * <li>a Unit id in Modbus addressing, values between 1 to 247</li>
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
public class ModbusTcpAddress {

	/**
	 * None of the three fields is checked for null or range, so the documented port and unit id
	 * bounds are not enforced here.
	 */
	private final InetAddress ipAddress;
	private final Integer port;
	private final Integer unitId;

	/**
	 * The values are stored exactly as given. ModbusTcpClientService.startDiscovery calls
	 * getHostAddress on the address, so a null address fails there rather than here.
	 */
	public ModbusTcpAddress(InetAddress ipAddress, Integer port, Integer unitId) {
		this.ipAddress = ipAddress;
		this.port = port;
		this.unitId = unitId;
	}

	public InetAddress getIpAddress() {
		return this.ipAddress;
	}

	public Integer getPort() {
		return this.port;
	}

	public Integer getUnitId() {
		return this.unitId;
	}

	@Override
	public String toString() {
		return new StringJoiner(", ", ModbusTcpAddress.class.getSimpleName() + "[", "]")
				.add("ipAddress=" + this.ipAddress)
				.add("port=" + this.port)
				.add("unitId=" + this.unitId)
				.toString();
	}
}
