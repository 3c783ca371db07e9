// Part of the stand-in for the device's forum providers (DeviceForumProvider.java): the device's
// event log and its query services. The log holds the events of the installation's devices
// (seed.json "events", newest last), each {_id, event_index, datetime, device_id, alarm_id,
// alarm_name, custom_alarm_name, severity, status}.
//  - event:9fb ({}) answers {events}: the last event of each alarm, in log order.
//  - event:9cb ({start_datetime, order_by}) answers {events}: those dated at or after start_datetime
//    (all when absent), by date, Ascending (default) or Descending.

import io.vertx.core.json.JsonArray;
import io.vertx.core.json.JsonObject;
import java.time.OffsetDateTime;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class EventServices {

    private EventServices() {
    }

    static void register(DeviceForumProvider provider, JsonArray log) {
        provider.services.put("event:9fb", params -> {
            Map<String, Object> last = new LinkedHashMap<>();
            for (Object event : log) {
                String alarm = ((JsonObject) event).getString("alarm_id");
                last.remove(alarm);
                last.put(alarm, event);
            }
            return new JsonObject().put("events", new JsonArray(new ArrayList<>(last.values())));
        });
        provider.services.put("event:9cb", params -> {
            String order = params.getString("order_by", "Ascending");
            if (!order.equals("Ascending") && !order.equals("Descending")) {
                throw new DeviceForumProvider.ForumError("Std/Err/ServiceArgumentError", "event:9cb order_by " + order);
            }
            OffsetDateTime start = date(params.getString("start_datetime", "1970-01-01T00:00:00Z"));
            List<JsonObject> events = new ArrayList<>();
            for (Object event : log) {
                if (!date(((JsonObject) event).getString("datetime")).isBefore(start)) {
                    events.add((JsonObject) event);
                }
            }
            events.sort(Comparator.comparing(event -> date(event.getString("datetime"))));
            if (order.equals("Descending")) {
                Collections.reverse(events);
            }
            return new JsonObject().put("events", new JsonArray(new ArrayList<>(events)));
        });
    }

    private static OffsetDateTime date(String text) {
        try {
            return OffsetDateTime.parse(text);
        } catch (DateTimeParseException | NullPointerException e) {
            throw new DeviceForumProvider.ForumError("Std/Err/ServiceArgumentError", "event date " + text);
        }
    }
}
