/*
 * Validates text of the form ip:port/unit and turns it into a ModbusTcpAddress. It also formats
 * server settings back into that same form. parseModbusTcpAddress checks the whole text against
 * the metadata regex, splits it into three parts and hands each part to its own parser. Each
 * parser returns an already completed future, either succeeded or failed with a BAD_REQUEST
 * EdmException, and the three are joined so the address is built only from valid parts.
 */
package com.se.gxl.edm.web.internal.node.subservices.modbus.tcp;

import com.se.gxl.edm.helpers.EdmException;
import com.se.gxl.forum.service.metadata.MetadataDatabase;
import com.se.gxl.forum.service.modbus.tcp.models.client.ModbusTcpAddress;
import com.se.gxl.forum.service.modbus.tcp.models.server.ModbusTcpServerSettings;

import io.netty.handler.codec.http.HttpResponseStatus;
import io.vertx.core.CompositeFuture;
import io.vertx.core.Future;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.regex.Pattern;

public class ModbusTcpUtils {

    /**
     * Either a colon or a slash ends a part, so "<ip>:502/17" splits into the ip text, "502" and
     * "17".
     */
    private static final String MODBUS_TCP_SPLIT_REGEX = "[:/]";

    /**
     * Both port bounds and both unit id bounds are inclusive, and they are printed in the range
     * error messages.
     */
    private static final int MAX_TCP_PORT = 65535;
    private static final int MIN_TCP_PORT = 0;

    private static final int MAX_UNIT_ID = 255;
    private static final int MIN_UNIT_ID = 0;

    /**
     * Private so the class is used only through its static methods.
     */
    private ModbusTcpUtils() {
    }

    public static Future<ModbusTcpAddress> parseModbusTcpAddress(String addressText) {
        Future<ModbusTcpAddress> modbusTcpAddressFuture;

        // The text must match the whole metadata pattern and split into exactly three parts;
        // anything else fails with a message that names the input text.
        if (Pattern.matches(MetadataDatabase.MODBUS_TCP_ADDRESS_REGEXP.pattern(), addressText)
                && addressText.split(MODBUS_TCP_SPLIT_REGEX).length == 3) {
            String[] address = addressText.split(MODBUS_TCP_SPLIT_REGEX);

            Future<InetAddress> inetAddressFuture = parseIpv4Address(address[0]);
            Future<Integer> tcpPortF = parseTcpPort(address[1]);
            Future<Integer> unitIdF = parseUnitId(address[2]);

            // join waits for all three futures and fails if any of them failed, so the map runs
            // only when ip, port and unit id all succeeded and can read each result.
            modbusTcpAddressFuture = CompositeFuture.join(inetAddressFuture, tcpPortF, unitIdF)
                    .map(e -> new ModbusTcpAddress(inetAddressFuture.result(), tcpPortF.result(), unitIdF.result()));
        } else {
            modbusTcpAddressFuture = Future.failedFuture(
                    new EdmException(HttpResponseStatus.BAD_REQUEST.code(),
                            String.format("Scanner modbus tcp : invalid address format for %s. " +
                                            "Missing ip address or tcp port or unit id.",
                                    addressText)
                    )
            );
        }

        return modbusTcpAddressFuture;
    }

    private static Future<InetAddress> parseIpv4Address(String ipv4Address) {
        Future<InetAddress> inetAddressFuture;

        try {
            // getByName returns a literal address without a lookup; a name that cannot be resolved
            // ends in the failed branch.
            inetAddressFuture = Future.succeededFuture(InetAddress.getByName(ipv4Address));
        } catch (UnknownHostException e) {
            inetAddressFuture = Future.failedFuture(
                    new EdmException(HttpResponseStatus.BAD_REQUEST.code(), e.getCause())
            );
        }
        return inetAddressFuture;
    }

    private static Future<Integer> parseTcpPort(String port) {
        int tcpPort = Integer.parseInt(port);

        Future<Integer> integerFuture;

        // For example 502 passes, while 70000 fails with a message that shows the allowed range
        // rather than the rejected value.
        if (tcpPort >= MIN_TCP_PORT && tcpPort <= MAX_TCP_PORT) {
            integerFuture = Future.succeededFuture(tcpPort);
        } else {
            integerFuture = Future.failedFuture(
                    new EdmException(HttpResponseStatus.BAD_REQUEST.code(),
                            String.format("Scanner modbus tcp : invalid address format. Bad tcp port. (%s ~ %s)",
                                    MIN_TCP_PORT, MAX_TCP_PORT)
                    )
            );
        }

        return integerFuture;
    }

    private static Future<Integer> parseUnitId(String unit) {
        int unitId = Integer.parseInt(unit);
        return unitId >= MIN_UNIT_ID && unitId <= MAX_UNIT_ID
                ? Future.succeededFuture(unitId)
                : Future.failedFuture(
                new EdmException(HttpResponseStatus.BAD_REQUEST.code(),
                        String.format("Scanner modbus tcp : invalid address format. Bad unit id. (%s ~ %s)",
                                MIN_UNIT_ID, MAX_UNIT_ID)
                )
        );
    }

    public static String formatTcpAddress(ModbusTcpServerSettings settings) {
        // An absent setting is printed as the text null, so settings without a port give
        // "<ip>:null/17".
        return String.format("%s:%s/%s",
                settings.getIpAddress().map(s -> s.value).orElse(null),
                settings.getTcpPort().map(i -> i.value).orElse(null),
                settings.getUnitId().map(i -> i.value).orElse(null)
        );
    }
}
