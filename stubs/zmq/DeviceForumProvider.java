// Stand-in for the device's own forum providers (the scopes the device serves, e.g. zigbee, modbus,
// io_block, fw_up, topo, security, health, event, and the ids without scope such as
// bridge_component or iot.phys_ident.*), reached through the ZMQ forum router.
//
// It holds the forum objects in memory, seeded from a JSON file:
//   {"scopes": ["zigbee", ..., ""],                      scopes registered at the router ("" = ids without scope)
//    "objects": {"<forumId>": {"$<class>": {"_id": "<forumId>", ...}}},   read values as the device answers them
//    "services": {"<serviceId>": {<return>} or null}}                     services that only acknowledge
// Services the device carries out on its objects are registered in code by the other classes of
// this folder (DeviceServices, ...), each for its area; writes may trigger such an action too.
// Requests arrive as TCP event-bus bridge frames (4-byte length + JSON) whose body holds readRequest,
// writeRequest, serviceRequest or findRequest (header "action"); the answer goes back as a "send"
// frame to the request's replyAddress:
//  - readObject: {"status":"Std/Inf/Ok","value":{...}} with "_in_rel"/"_out_rel" kept as the
//    request's relationInclusionCode asks (none when absent); comma-separated ids answer
//    {"status":"Std/Inf/Ok","values":{"<id>":{status, value}}};
//  - writeObject: deep-merges the params into the object, {"status":"Std/Inf/Ok"};
//  - invokeService: {"status":"Std/Inf/Ok","return":{...}};
//  - findObject: {"status":"Std/Inf/Ok","values":[{...}, ...]}, the objects whose attributes hold
//    every field of the selector ("_class" matches the object's class), up to "limit";
//  - unknown ids: {"status":"Std/Err/ObjectIdNotFound"}; other actions: Std/Err/InvalidRequest;
//    an action that fails answers the status of its ForumError.
//
// Run (start.sh): javac -d <dir> -cp <classpath> stubs/zmq/*.java; java -cp <dir>:<classpath> DeviceForumProvider <seed.json>

import io.vertx.core.buffer.Buffer;
import io.vertx.core.json.JsonArray;
import io.vertx.core.json.JsonObject;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.zeromq.SocketType;
import org.zeromq.ZContext;
import org.zeromq.ZMQ;

public class DeviceForumProvider {

    static final String OK = "Std/Inf/Ok";
    static final String NOT_FOUND = "Std/Err/ObjectIdNotFound";
    static final String INVALID_VALUE = "Std/Err/InvalidObjectValue";

    /** An action the device refuses, answered with its forum status. */
    static class ForumError extends RuntimeException {
        final String status;

        ForumError(String status, String message) {
            super(message);
            this.status = status;
        }
    }

    final JsonObject objects;
    private final JsonObject acknowledged;
    /** Service id -> what the device does with the params; the result is the service's return (null: none). */
    final Map<String, Function<JsonObject, JsonObject>> services = new HashMap<>();
    /** Object id -> what the device does once a write has been merged into the object. */
    final Map<String, Consumer<JsonObject>> writeActions = new HashMap<>();

    DeviceForumProvider(JsonObject seed) {
        this.objects = seed.getJsonObject("objects", new JsonObject());
        this.acknowledged = seed.getJsonObject("services", new JsonObject());
    }

    @SuppressWarnings("deprecation")
    public static void main(String[] args) throws Exception {
        JsonObject seed = new JsonObject(new String(Files.readAllBytes(Paths.get(args[0])), StandardCharsets.UTF_8));
        DeviceForumProvider provider = new DeviceForumProvider(seed);
        DeviceServices.register(provider);
        BackupServices.register(provider);
        EventServices.register(provider, seed.getJsonArray("events", new JsonArray()));
        NetworkServices.register(provider);
        String address = System.getenv("BRIDGE_ZMQ_SOCKET") != null ? System.getenv("BRIDGE_ZMQ_SOCKET") : "ipc://@zmq_vertx_forum";
        try (ZContext context = new ZContext()) {
            ZMQ.Socket dealer = context.createSocket(SocketType.DEALER);
            dealer.setIdentity("device_provider".getBytes(StandardCharsets.UTF_8));
            // Registers again on every (re)connection, so a restarted router learns the scopes.
            dealer.monitor("inproc://device_provider.monitor", ZMQ.EVENT_CONNECTED);
            ZMQ.Socket monitor = context.createSocket(SocketType.PAIR);
            monitor.connect("inproc://device_provider.monitor");
            dealer.connect(address);
            ZMQ.Poller poller = context.createPoller(2);
            poller.register(dealer, ZMQ.Poller.POLLIN);
            poller.register(monitor, ZMQ.Poller.POLLIN);
            log("connecting to " + address + " with " + provider.objects.size() + " objects, "
                    + (provider.services.size() + provider.acknowledged.size()) + " services");
            while (!Thread.currentThread().isInterrupted()) {
                poller.poll(1000);
                if (poller.pollin(1) && ZMQ.Event.recv(monitor).getEvent() == ZMQ.EVENT_CONNECTED) {
                    for (Object scope : seed.getJsonArray("scopes")) {
                        dealer.send(frame(new JsonObject().put("type", "register").put("address", scope)));
                    }
                    log("connected, registered scopes " + seed.getJsonArray("scopes"));
                }
                byte[] request;
                while (poller.pollin(0) && (request = dealer.recv(ZMQ.DONTWAIT)) != null) {
                    String text = new String(request, 4, request.length - 4, StandardCharsets.UTF_8);
                    try {
                        JsonObject json = new JsonObject(text);
                        String action = json.getJsonObject("headers", new JsonObject()).getString("action");
                        JsonObject response = provider.handle(action, json.getJsonObject("body", new JsonObject()));
                        log(action + " " + json.getJsonObject("body") + " -> " + response);
                        dealer.send(frame(new JsonObject().put("type", "send").put("address", json.getString("replyAddress")).put("body", response)));
                    } catch (RuntimeException e) {
                        log("cannot answer " + text + ": " + e);
                    }
                }
            }
        }
    }

    JsonObject handle(String action, JsonObject body) {
        try {
            return answer(action, body);
        } catch (ForumError e) {
            log(action + " refused: " + e.getMessage());
            return new JsonObject().put("status", e.status);
        }
    }

    private JsonObject answer(String action, JsonObject body) {
        if ("readObject".equals(action)) {
            JsonObject request = body.getJsonObject("readRequest");
            String forumId = request.getString("forumId", "");
            if (!forumId.contains(",")) {
                return read(forumId, request.getString("relationInclusionCode"));
            }
            JsonObject values = new JsonObject();
            for (String id : forumId.split(",")) {
                values.put(id, read(id, request.getString("relationInclusionCode")));
            }
            return new JsonObject().put("status", OK).put("values", values);
        }
        if ("writeObject".equals(action)) {
            JsonObject request = body.getJsonObject("writeRequest");
            String forumId = request.getString("forumId", "");
            attributes(forumId).mergeIn(request.getJsonObject("params", new JsonObject()), true);
            if (writeActions.containsKey(forumId)) {
                writeActions.get(forumId).accept(request.getJsonObject("params", new JsonObject()));
            }
            return new JsonObject().put("status", OK);
        }
        if ("invokeService".equals(action)) {
            JsonObject request = body.getJsonObject("serviceRequest");
            String forumId = request.getString("forumId", "");
            JsonObject response = new JsonObject().put("status", OK);
            JsonObject result;
            if (services.containsKey(forumId)) {
                result = services.get(forumId).apply(request.getJsonObject("params", new JsonObject()));
            } else if (acknowledged.containsKey(forumId)) {
                result = acknowledged.getJsonObject(forumId) == null ? null : acknowledged.getJsonObject(forumId).copy();
            } else {
                throw new ForumError(NOT_FOUND, "no service " + forumId);
            }
            return result == null ? response : response.put("return", result);
        }
        if ("findObject".equals(action)) {
            return find(body.getJsonObject("findRequest"));
        }
        return new JsonObject().put("status", "Std/Err/InvalidRequest");
    }

    /**
     * The relation code is the Relation enum name (NONE_RELATION, IN_RELATION, OUT_RELATION,
     * IN_OUT_RELATION) as the request converters write it, or its code (none, in_ref, out_ref, ref).
     */
    private JsonObject read(String forumId, String relation) {
        if (!objects.containsKey(forumId)) {
            return new JsonObject().put("status", NOT_FOUND);
        }
        return new JsonObject().put("status", OK).put("value", withRelations(objects.getJsonObject(forumId), relation));
    }

    /**
     * Relations are held once, as "_out_rel" of their source; "_in_rel" is answered from the
     * out-relations of the other objects (plus any the seed gives for objects it does not hold).
     */
    private JsonObject withRelations(JsonObject stored, String relation) {
        JsonObject value = stored.copy();
        String rel = relation == null ? "NONE_RELATION" : relation.toUpperCase();
        boolean in = rel.equals("IN_RELATION") || rel.equals("IN_REF") || rel.equals("IN_OUT_RELATION") || rel.equals("REF");
        boolean out = rel.equals("OUT_RELATION") || rel.equals("OUT_REF") || rel.equals("IN_OUT_RELATION") || rel.equals("REF");
        JsonObject attributes = value.getJsonObject(value.fieldNames().iterator().next());
        if (in) {
            JsonObject inRelations = attributes.getJsonObject("_in_rel", new JsonObject());
            JsonObject target = new JsonObject().put("_id", attributes.getString("_id"));
            for (String source : objects.fieldNames()) {
                JsonObject outRelations = attributes(source).getJsonObject("_out_rel", new JsonObject());
                for (String name : outRelations.fieldNames()) {
                    if (outRelations.getJsonArray(name).contains(target)) {
                        JsonArray sources = inRelations.getJsonArray(name, new JsonArray());
                        inRelations.put(name, sources.add(new JsonObject().put("_id", source)));
                    }
                }
            }
            attributes.put("_in_rel", inRelations);
        } else {
            attributes.remove("_in_rel");
        }
        if (!out) {
            attributes.remove("_out_rel");
        }
        return value;
    }

    private JsonObject find(JsonObject request) {
        JsonObject selector = request.getJsonObject("selector", new JsonObject());
        int limit = request.getInteger("limit") == null || request.getInteger("limit") <= 0 ? Integer.MAX_VALUE : request.getInteger("limit");
        JsonArray found = new JsonArray();
        for (String id : objects.fieldNames()) {
            JsonObject stored = objects.getJsonObject(id);
            String type = stored.fieldNames().iterator().next();
            JsonObject attributes = stored.getJsonObject(type);
            boolean matches = true;
            for (String field : selector.fieldNames()) {
                Object actual = "_class".equals(field) ? type.substring(1) : attributes.getValue(field);
                matches &= selector.getValue(field).equals(actual);
            }
            if (matches && found.size() < limit) {
                found.add(withRelations(stored, request.getString("relationInclusionCode")));
            }
        }
        return new JsonObject().put("status", OK).put("values", found);
    }

    /** The attributes of a held object ("$<class>" stripped), failing with ObjectIdNotFound. */
    JsonObject attributes(String forumId) {
        JsonObject stored = objects.getJsonObject(forumId);
        if (stored == null) {
            throw new ForumError(NOT_FOUND, "no object " + forumId);
        }
        return stored.getJsonObject(stored.fieldNames().iterator().next());
    }

    /** Removes the held objects and every out-relation to them. */
    void remove(List<String> ids) {
        ids.forEach(objects::remove);
        for (String id : objects.fieldNames()) {
            JsonObject outRelations = attributes(id).getJsonObject("_out_rel", new JsonObject());
            for (String name : outRelations.fieldNames()) {
                for (Iterator<Object> targets = outRelations.getJsonArray(name).iterator(); targets.hasNext();) {
                    if (ids.contains(((JsonObject) targets.next()).getString("_id"))) {
                        targets.remove();
                    }
                }
            }
        }
    }

    /** The ids held under "<extension>:<instance>_<code>_". */
    List<String> instanceIds(String extension, String instance, String code) {
        String prefix = extension + ":" + instance + "_" + code + "_";
        List<String> ids = new ArrayList<>();
        for (String id : objects.fieldNames()) {
            if (id.startsWith(prefix)) {
                ids.add(id);
            }
        }
        return ids;
    }

    /** The next instance number not used by any "<extension>:<n>_<code>_" id. */
    int nextInstance(String extension, String code) {
        Pattern pattern = Pattern.compile("^" + Pattern.quote(extension) + ":(\\d+)_" + Pattern.quote(code) + "_");
        int next = 1;
        for (String id : objects.fieldNames()) {
            Matcher matcher = pattern.matcher(id);
            if (matcher.find()) {
                next = Math.max(next, Integer.parseInt(matcher.group(1)) + 1);
            }
        }
        return next;
    }

    static byte[] frame(JsonObject json) {
        byte[] payload = json.encode().getBytes(StandardCharsets.UTF_8);
        return Buffer.buffer().appendInt(payload.length).appendBytes(payload).getBytes();
    }

    static void log(String line) {
        System.out.println(java.time.LocalTime.now() + " DeviceForumProvider " + line);
    }
}
