/*
 * Shared base for virtual Modbus node handlers that holds a ModbusVirtualService built from the
 * given ForumService and writes one numeric address element to a virtual node.
 */
package com.se.gxl.edm.web.internal.node.subservices.modbus.virtual;

import com.se.gxl.edm.helpers.EdmOptions;
import com.se.gxl.forum.service.ForumService;
import com.se.gxl.forum.service.modbus.virtual.ModbusVirtualService;
import com.se.gxl.forum.service.models.ForumId;

import io.vertx.core.Future;
import io.vertx.core.impl.logging.Logger;
import io.vertx.core.impl.logging.LoggerFactory;
import io.vertx.core.json.JsonObject;

public class ModbusVirtualNodeService {

    private static final Logger LOG = LoggerFactory.getLogger(ModbusVirtualNodeService.class);

    protected final ModbusVirtualService modbusVirtualService;

    protected ModbusVirtualNodeService(ForumService consumerHelper) {
        this.modbusVirtualService = new ModbusVirtualService(consumerHelper);
    }

    /**
     * Builds {forumModbusUnitId: {value: address}}, for example {unit_id: {value: 17}}, and sends
     * it for the node. A null address only logs a warning and returns a succeeded future, so
     * callers see success without any update.
     */
    Future<Void> updateVirtualNode(String nodeId, Integer address, String forumModbusUnitId, EdmOptions options) {
        if (address != null) {
            JsonObject elements = new JsonObject();
            elements.put(forumModbusUnitId, new JsonObject().put("value", address));

            return modbusVirtualService.updateVirtualNode(new ForumId(nodeId), elements, options);
        } else {
            LOG.warn("Invalid value : address is null.");
            return Future.succeededFuture();
        }
    }
}
