/*
 * Exercises email notifications end to end through the running program's HTTP API and reads what
 * reached the cloud agent through cloudAgentRecords. Each test saves the activation mode, adds
 * recipients through edge_application:5c2 and counts the agent's messages so far. After triggering
 * notifications, it looks only at messages past that count. The first test sends a test
 * notification per recipient and checks that an email without "@" is refused. The second checks
 * that the installation's events are sent once after activation. Recipients are passed to
 * edge_application:5c7 at the end, and the saved mode is put back.
 */
package com.se.iotbridge.eventing;

import static com.se.iotbridge.RunningProgram.await;
import static com.se.iotbridge.RunningProgram.cloudAgentRecords;
import static com.se.iotbridge.RunningProgram.request;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import io.vertx.core.buffer.Buffer;
import io.vertx.core.http.HttpMethod;
import io.vertx.core.json.JsonArray;
import io.vertx.core.json.JsonObject;
import io.vertx.ext.web.client.HttpResponse;

/**
 * Email notifications and event notifications, through the running program, as they reach the
 * cloud agent stand-in (stubs/dbus/CloudAgent.java), with the event log of the forum stand-in
 * (stubs/zmq/seed.json "events").
 */
class NotificationsTest {

    private static final String FORUM = "/forum/api/v1/";
    private static final String ACTIVATION = FORUM + "objects/edge_application:5d0";

    @Test
    void testNotificationReachesEachRecipientAndABadEmailIsRefused() throws Exception {
        // The mode is saved so it can be restored at the end, leaving later tests with the mode
        // they started from.
        String mode = activation();
        assertEquals(200, setActivation("Enabled").statusCode());
        // Two recipients let each test notification be checked as reaching only its own recipient.
        List<String> recipients = List.of(addRecipient("Ann", "ann@example.com"), addRecipient("Bob", "bob@example.com"));
        // Messages recorded before this point are skipped when notifications are searched.
        int before = messageCount();

        for (String recipient : recipients) {
            assertEquals(200, invoke("edge_application:5d2", new JsonObject().put("notification_recipient_identifier", recipient)).statusCode());
            // The wait ends on a notification with pdmShortName "Test" whose recipients are
            // exactly this id. Earlier notifications from the loop stay in the list but name the
            // other recipient, so they don't match.
            awaitNotifications(before, found -> found.stream()
                    .anyMatch(n -> "Test".equals(n.getString("pdmShortName")) && recipientsOf(n).equals(List.of(recipient))));
        }
        // "eve.example.com" has no "@", and the answer's status must be Std/Err/InvalidRequest.
        HttpResponse<Buffer> refused = invoke("edge_application:5c2", new JsonObject().put("recipient_name", "Eve").put("recipient_email", "eve.example.com"));
        assertEquals("Std/Err/InvalidRequest", refused.bodyAsJsonObject().getString("status"));

        for (String recipient : recipients) {
            assertEquals(200, invoke("edge_application:5c7", new JsonObject().put("identifier", recipient)).statusCode());
        }
        setActivation(mode);
    }

    @Test
    void theInstallationsEventsAreNotifiedOnceWithTheirDeviceAndAlarmNames() throws Exception {
        String mode = activation();
        // Publication is disabled first, so the Enabled write below is a switch from off to on
        // made after the recipient exists.
        setActivation("Disabled");
        String recipient = addRecipient("Ann", "ann@example.com");
        int before = messageCount();
        assertEquals(200, setActivation("Enabled").statusCode());

        // Any pdmShortName other than "Test" marks an event notification.
        Predicate<JsonObject> event = n -> !"Test".equals(n.getString("pdmShortName"));
        awaitNotifications(before, found -> found.stream().anyMatch(event));
        Thread.sleep(12_000); // the publisher's next run, which must not send them again
        // Each event becomes "device: alarm status", and the list is sorted. A second sending
        // would show as duplicate entries, and the exact list comparison would then fail.
        List<String> events = notifications(before).stream().filter(event)
                .map(n -> n.getString("deviceName") + ": " + n.getString("alarmName") + " " + n.getString("status"))
                .sorted().collect(Collectors.toList());
        // There must be exactly one entry per device.
        assertEquals(List.of("Energy sensor: Overcurrent pre-alarm Active", "Power meter: Overcurrent pre-alarm Active"), events);

        invoke("edge_application:5c7", new JsonObject().put("identifier", recipient));
        setActivation(mode);
    }

    private static String activation() throws Exception {
        // The mode sits under value, then under $iot.notification.ActivationMode, then under its
        // own value.
        return await(request(HttpMethod.GET, ACTIVATION).send()).bodyAsJsonObject().getJsonObject("value")
                .getJsonObject("$iot.notification.ActivationMode").getString("value");
    }

    private static HttpResponse<Buffer> setActivation(String mode) throws Exception {
        return await(request(HttpMethod.PUT, ACTIVATION).sendJsonObject(new JsonObject().put("value", mode)));
    }

    private static String addRecipient(String name, String email) throws Exception {
        HttpResponse<Buffer> added = invoke("edge_application:5c2", new JsonObject().put("recipient_name", name).put("recipient_email", email));
        assertEquals(200, added.statusCode());
        // The new recipient's id comes back under return.notification_recipient_identifier.
        return added.bodyAsJsonObject().getJsonObject("return").getString("notification_recipient_identifier");
    }

    private static HttpResponse<Buffer> invoke(String service, JsonObject parameters) throws Exception {
        // Service arguments are wrapped under "parameters".
        return await(request(HttpMethod.POST, FORUM + "services/" + service).sendJsonObject(new JsonObject().put("parameters", parameters)));
    }

    private static int messageCount() throws Exception {
        return cloudAgentRecords().size();
    }

    /** The email notifications the cloud agent has received after its first {@code skip} messages. */
    private static List<JsonObject> notifications(int skip) throws Exception {
        List<JsonObject> found = new ArrayList<>();
        List<JsonObject> messages = cloudAgentRecords();
        // subList throws if skip is larger than the number of records, so skip must come from an
        // earlier count.
        for (JsonObject message : messages.subList(skip, messages.size())) {
            // Only messages whose properties give message-type email_notification are kept. Their
            // payload is a JSON string whose notifications array sits under
            // message.content.emailNotification.
            if ("email_notification".equals(message.getJsonObject("properties").getString("message-type"))) {
                new JsonObject(message.getString("payload")).getJsonObject("message").getJsonObject("content")
                        .getJsonObject("emailNotification").getJsonArray("notifications").forEach(n -> found.add((JsonObject) n));
            }
        }
        return found;
    }

    /** Waits up to 30 s for the email notifications after the first {@code skip} messages to satisfy {@code done}. */
    private static void awaitNotifications(int skip, Predicate<List<JsonObject>> done) throws Exception {
        List<JsonObject> found = notifications(skip);
        // 150 tries with 200 ms sleeps give the 30 s bound. The records are read again on each try
        // because new messages are appended.
        for (int i = 0; i < 150 && !done.test(found); i++) {
            Thread.sleep(200);
            found = notifications(skip);
        }
        // The final check lists the received notifications in its failure message.
        assertTrue(done.test(found), "email notifications received: " + found);
    }

    private static List<String> recipientsOf(JsonObject notification) {
        // A notification with no recipients array gives an empty list.
        return notification.getJsonArray("recipients", new JsonArray()).stream()
                .map(r -> ((JsonObject) r).getString("id")).collect(Collectors.toList());
    }
}
