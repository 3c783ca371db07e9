/*
 * Reads device events from the forum event services and tracks which of them have already been
 * published, keeping that position as a timestamp in a cache file. The constructor loads the
 * timestamp. getAllUnpublishedEvents then queries events from that point in ascending order, and
 * tagPublished or tagAllEventsAsPublished move the position forward and persist it. Both query
 * paths turn raw service records into Event objects carrying a PDM short name, then add alarm
 * display names and device names read from the forum. After construction, the timestamp field is
 * updated only through a synchronized save method.
 */
package com.se.iotbridge.eventing.notification.infrastructure;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.se.gxl.app.log.Logger;
import com.se.gxl.app.log.LoggerFactory;
import com.se.gxl.forum.api.communication.request.RequestReference;
import com.se.gxl.forum.api.communication.request.ServiceRequest;
import com.se.gxl.forum.api.communication.response.ForumStatusEnum;
import com.se.gxl.forum.api.communication.response.ResponseWithObjects;
import com.se.gxl.forum.api.communication.response.ResponseWithServiceReturn;
import com.se.gxl.forum.api.naming.conventions.IoTModelIds;
import com.se.gxl.forum.api.naming.conventions.IoTModelShortIds;
import com.se.gxl.forum.pdm.mapping.PdmMapper;
import com.se.gxl.forum.service.consumer.helper.eventbus.impl.ZmqForumRepository;
import com.se.gxl.forum.service.models.ForumException;
import com.se.iotbridge.eventing.EventingHelper;
import com.se.iotbridge.eventing.notification.domain.Event;
import com.se.iotbridge.forum.ForumServiceUtility;
import com.se.iotbridge.forum.exception.ForumServiceException;
import com.se.iotbridge.forum.reader.ForumObjectReaderImpl;
import com.se.iotbridge.utilities.FileSystemUtils;
import com.se.parser.ForumModelParser;

import forum.model.event.last.events.query.service.LastEventsQueryServiceEvent;
import forum.model.event.last.events.query.service.LastEventsQueryServiceReturn;
import forum.model.event.query.service.EventsQueryServiceEvent;
import forum.model.event.query.service.EventsQueryServiceParameters;

import io.vertx.core.Future;
import io.vertx.core.json.JsonArray;
import io.vertx.core.json.JsonObject;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.NoSuchFileException;
import java.nio.file.Paths;
import java.time.Instant;
import java.time.OffsetDateTime;
import java.time.ZoneId;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

public class EventLogEventRepository implements EventRepository {

  /**
   * Cache file holding the publication position as epoch milliseconds on one line; a sibling .tmp
   * file is used while rewriting it.
   */
  public static final String LAST_TIMESTAMP_FILE = "lastEventTimestamp.txt";
  public static final String VALUE = "value";
  public static final String ACTIVE = "Active";
  private static final Logger LOGGER = LoggerFactory.getLogger(EventLogEventRepository.class);
  /**
   * Maximum number of unpublished events returned by one call; e.g. 250 pending events give 100
   * now, and the rest come in later calls once the position has moved past the first batch.
   */
  private static final int LIMIT = 100;

  private final ZmqForumRepository forumConsumer;
  private final ForumObjectReaderImpl forumObjectReader;

  /**
   * Start date of the next unpublished-events query. OffsetDateTime.MIN here marks a failed load.
   */
  private OffsetDateTime lastPublicationDateTime;

  public EventLogEventRepository(ZmqForumRepository forumConsumer) {
    this.forumConsumer = forumConsumer;
    // Used to look up device user application names over the same forum connection.
    this.forumObjectReader = new ForumObjectReaderImpl(this.forumConsumer);
    // Must run before any query so that the start date is set.
    this.loadLastPublicationDate();
  }

  private void loadLastPublicationDate() {

    File file = new File(FileSystemUtils.getCachePath(false), LAST_TIMESTAMP_FILE);

    // With no file there is no history, so the position starts at now and older events are
    // skipped; the save also creates the file, which is then read back below.
    if (!file.exists()) {
      this.lastPublicationDateTime = OffsetDateTime.now();
      this.saveLastPublicationDate(lastPublicationDateTime);
    }

    try (BufferedReader br = Files.newBufferedReader(Paths.get(file.getAbsolutePath()))) {
      String line = br.readLine();
      if (line != null) {
        // trim tolerates a trailing newline or spaces; a non-numeric line raises
        // NumberFormatException, which the generic catch handles.
        long lastPublicationTimestamp = Long.parseLong(line.trim());
        // Only the zone changes to the JVM default; the instant stays the same.
        this.lastPublicationDateTime = OffsetDateTime.ofInstant(Instant.ofEpochMilli(lastPublicationTimestamp), ZoneId.systemDefault());
      } else {
        LOGGER.trace("No last publication timestamp found");
      }
    } catch (NoSuchFileException e) {
      // Reached when the file is still missing, e.g. because the save above failed; the position
      // falls back to now rather than replaying old events.
      LOGGER.trace("{0} doesn't exists. Skip all existing events", LAST_TIMESTAMP_FILE, e);
      this.lastPublicationDateTime = OffsetDateTime.now();
    } catch (Exception e) {
      LOGGER.error("Fail to get last publication date for event.", e);
      // Any other read or parse failure resets to MIN, which the query turns into the epoch, so
      // every stored event is sent again.
      this.lastPublicationDateTime = OffsetDateTime.MIN;
    }
  }

  /**
   * The in-memory position is advanced first, so it changes even if persisting fails; a later
   * restart would then reload the older value from disk.
   */
  private synchronized void saveLastPublicationDate(OffsetDateTime newDate) {
    // Add 1ms so the last published event is excluded from the next query
    this.lastPublicationDateTime = newDate.plus(1, ChronoUnit.MILLIS);

    try {

      // Writes to a temporary file and renames it over the real one, so the real file is touched
      // only by the rename.
      File tmpFile = Paths.get(FileSystemUtils.getCachePath(false), String.format("%s.tmp", LAST_TIMESTAMP_FILE)).toFile();
      try (PrintWriter pw = new PrintWriter(tmpFile, Charset.defaultCharset().toString())) {
        // Stored as epoch milliseconds; e.g. a last event at 10:00:00.500 is saved as the
        // millisecond value of 10:00:00.501.
        pw.print(this.lastPublicationDateTime.toInstant().toEpochMilli());
      }
      FileSystemUtils.renameFile(tmpFile.getAbsolutePath(), Paths.get(FileSystemUtils.getCachePath(false), LAST_TIMESTAMP_FILE).toAbsolutePath().toString());
    } catch (IOException | RuntimeException e) {
      LOGGER.error("Fail to save last publication date. Events will be resend!", e);
    }
  }

  /**
   * Wraps a record from the events query as a regular event, not an init event.
   */
  protected Optional<Event> getEventFromLastEventsQuery(EventsQueryServiceEvent event) {
    return createEvent(event, false);
  }

  /**
   * Init path: the last-events record is converted first, with its datetime replaced by the query
   * date, then flagged as an init event.
   */
  protected Optional<Event> getEventFromLastEventsQuery(LastEventsQueryServiceEvent event, OffsetDateTime dateLastEventQuery) {
    return createEvent(convertEventsQueryServiceEventToLastEventsQueryServiceEvent(event, dateLastEventQuery), true);
  }

  private EventsQueryServiceEvent convertEventsQueryServiceEventToLastEventsQueryServiceEvent(LastEventsQueryServiceEvent event, OffsetDateTime dateLastEventQuery) {
    // Missing fields fall back to empty strings, index 0, severity LOW and status INACTIVE. The
    // index arrives as a Double, so 42.0 becomes 42L.
    return new EventsQueryServiceEvent(
      event.getId().orElse(""),
      event.getEventIndex().isPresent() ? ((Double) event.getEventIndex().get()).longValue() : 0L,
      dateLastEventQuery,
      event.getDeviceId().orElse(""),
      event.getAlarmId().orElse(""),
      event.getAlarmName().orElse(""),
      event.getCustomAlarmName().orElse(""),
      event.getSeverity().isPresent() ? EventsQueryServiceEvent.Severity.fromValue(event.getSeverity().get().value()) : EventsQueryServiceEvent.Severity.LOW,
      event.getStatus().isPresent() ? EventsQueryServiceEvent.Status.fromValue(event.getStatus().get().value()) : EventsQueryServiceEvent.Status.INACTIVE);
  }

  /**
   * For a custom alarm id the PDM short name is the custom alarm name; otherwise it comes from the
   * PDM mapping of the alarm name, and failing that from the alarm id.
   */
  private Optional<Event> createEvent(EventsQueryServiceEvent event, boolean isInitEvent) {
    Event e = new Event();
    e.setEvent(event);
    e.setInitEvent(isInitEvent);

    if (ForumServiceUtility.isCustomModelId(event.getAlarmId().orElse(""))) {
      e.setPdmShortName(event.getCustomAlarmName().orElse(""));
    } else {
      String pdmShortnameIdContextualized = PdmMapper.getPdmShortNameFromIotName(event.getAlarmName().orElse(""), "elements.state.value");
      if (null == pdmShortnameIdContextualized) {
        // Fall back to deriving the event type from the alarm id
        pdmShortnameIdContextualized = EventingHelper.getEventTypeFromAlarmId(event.getAlarmId().orElse(""));
      }
      e.setPdmShortName(pdmShortnameIdContextualized);
    }
    return Optional.of(e);
  }

  @Override
  public Future<List<Event>> getAllUnpublishedEvents() {
    if (this.forumConsumer == null) {
      return Future.failedFuture("forumConsumer should not be null");
    }

    // Null if serialising the parameters failed; it is passed on as is.
    JsonObject unpublishedEventRequestParameters = createEventsQueryRequestParameters();

    ServiceRequest unpublishedEventsRequest = new ServiceRequest(
      IoTModelIds.EVENT_EVENT_EVENTS_QUERY_SERVICE.getId(),
      unpublishedEventRequestParameters,
      "Internal",
      RequestReference.INTERNAL_ROLES);

    LOGGER.debug("Invoke 'request event log service' request: {0}", unpublishedEventsRequest);

    // The response is parsed and enriched only after the request completes; a failed request fails
    // the returned future.
    return this.forumConsumer.invokeService(unpublishedEventsRequest)
      .compose(this::getEventsInAlarmState);
  }

  @Override
  public Future<JsonObject> getInitEvents() {
    if (this.forumConsumer == null) {
      return Future.failedFuture("forumConsumer should not be null");
    }

    return this.forumConsumer
      .invokeServiceWithoutCustomErrorResponse(new ServiceRequest(
        IoTModelIds.EVENT_EVENT_LAST_EVENTS_QUERY_SERVICE.getId(),
        new JsonObject(),
        "Internal",
        RequestReference.INTERNAL_ROLES
      ))
      .compose(response -> {
        // A missing response, or a status containing the no-data name, fails with
        // ForumServiceException carrying the raw service return if there is one; otherwise the raw
        // return is passed on unparsed.
        if (null == response || response.getStatus().contains(ForumStatusEnum.APP_INF_NO_DATA.getStatusName())) {
          return Future.failedFuture(new ForumServiceException(ForumStatusEnum.APP_INF_NO_DATA, response != null ? response.getServiceReturn() : null, "Fail to get init event"));
        } else {
          return Future.succeededFuture(response.getServiceReturn());
        }
      });
  }

  @Override
  public Future<List<Event>> getEventsFromLastEventsQuery(JsonObject entries, OffsetDateTime dateLastEventQuery) {
    LastEventsQueryServiceReturn lastEventsQueryServiceReturn;
    try {
      // The JSON goes through its string form to parse into the generated model; a parse error
      // fails the future before any conversion.
      lastEventsQueryServiceReturn = ForumModelParser.parseStringToLastEventsQueryService(entries.toString());
    } catch (JsonProcessingException e) {
      return Future.failedFuture(e);
    }

    List<Event> eventList = this.getLastQueryEvents(lastEventsQueryServiceReturn, dateLastEventQuery);

    // If enrichment fails, events are still returned, but only those whose status is Active,
    // compared case-insensitively; a missing status counts as Inactive, so those events are
    // dropped.
    return getFriendlyNames(eventList).recover(failure -> {
      LOGGER.debug("Fail to get event name: {0}", failure.getMessage(), failure);
      return Future.succeededFuture(
        eventList.stream().filter(event -> ACTIVE.equalsIgnoreCase(event.getEvent().getStatus().orElse(EventsQueryServiceEvent.Status.INACTIVE).value())).collect(Collectors.toList()));
    });
  }

  private List<Event> getLastQueryEvents(LastEventsQueryServiceReturn lastEventsQueryServiceReturn, OffsetDateTime dateLastEventQuery) {
    // A null parse result yields an empty list, and so does a return without events.
    if (lastEventsQueryServiceReturn == null) {
      return Collections.emptyList();
    }
    return lastEventsQueryServiceReturn.getEvents().orElse(Collections.emptyList())
      .stream()
      .map(lstEvent -> this.getEventFromLastEventsQuery(lstEvent, dateLastEventQuery))
      .filter(Optional::isPresent)
      .map(Optional::get)
      .collect(Collectors.toList());
  }

  private JsonObject createEventsQueryRequestParameters() {
    EventsQueryServiceParameters unpublishedEventsQueryServiceParameters = new EventsQueryServiceParameters();
    OffsetDateTime startDate = this.lastPublicationDateTime;
    // Compared by reference, which matches because a failed load assigns the MIN constant itself;
    // it is swapped for the epoch so the query asks for every event from 1970 on.
    if (startDate == OffsetDateTime.MIN) {
      startDate = OffsetDateTime.parse("1970-01-01T00:00:00+00:00");
    }
    unpublishedEventsQueryServiceParameters.setStartDatetime(startDate);
    // Ascending order combined with LIMIT makes each batch hold the oldest pending events, so the
    // next batch can start after the newest one.
    unpublishedEventsQueryServiceParameters.setOrderBy(EventsQueryServiceParameters.OrderBy.ASCENDING);

    try {
      return ForumModelParser.parseJavaObjectToJson(unpublishedEventsQueryServiceParameters);
    } catch (JsonProcessingException e) {
      LOGGER.error("Fail to parse parameter for unpublishedEventsRequest", e);
      return null;
    }
  }

  private Future<List<Event>> getEventsInAlarmState(ResponseWithServiceReturn responseWithServiceReturn) {
    LOGGER.debug("Getting events in alarm state for response ''{0}''", responseWithServiceReturn);
    if (responseWithServiceReturn == null || responseWithServiceReturn.getServiceReturn() == null) {
      return Future.failedFuture("Getting EventLog result.result().getServiceReturn() is null");
    }

    List<Event> eventList;
    try {
      eventList = this.getUnpublishedEventsList(responseWithServiceReturn.getServiceReturn());
    } catch (ForumException exception) {
      // The detail of the original ForumException is replaced by a generic argument error.
      return Future.failedFuture(new ForumException(ForumStatusEnum.STD_ERR_SERVICE_ARGUMENT_ERROR, "Fail to to parse unpublishedEventQueryService"));
    }

    // Same Active-only fallback as in getEventsFromLastEventsQuery.
    return getFriendlyNames(eventList).recover(failure -> {
      LOGGER.debug("Fail to get event name: {0}", failure.getMessage(), failure);
      return Future.succeededFuture(
        eventList.stream().filter(event -> ACTIVE.equalsIgnoreCase(event.getEvent().getStatus().orElse(EventsQueryServiceEvent.Status.INACTIVE).value())).collect(Collectors.toList()));
    });
  }

  protected List<Event> getUnpublishedEventsList(JsonObject jsonServiceReturn) throws ForumException {
    List<EventsQueryServiceEvent> unpublishedEvents = getListEventsQueryService(jsonServiceReturn);

    // Truncation happens after parsing, so every entry is parsed even though only the first LIMIT
    // are kept.
    return unpublishedEvents.stream()
      .limit(LIMIT)
      .map(this::getEventFromLastEventsQuery)
      .filter(Optional::isPresent)
      .map(Optional::get)
      .collect(Collectors.toList());
  }

  private static List<EventsQueryServiceEvent> getListEventsQueryService(JsonObject unpublishedEvents) throws ForumException {
    try {
      // Vert.x getJsonArray throws ClassCastException when "events" holds something other than an
      // array; it is caught below.
      JsonArray eventsArray = unpublishedEvents.getJsonArray("events");

      if (eventsArray == null) {
        throw new ForumException(ForumStatusEnum.STD_ERR_SERVICE_ARGUMENT_ERROR, "Fail to parse unpublishedEventQueryService - events doesn't exist");
      }

      List<EventsQueryServiceEvent> unpublishedEventsParsedList = new ArrayList<>();
      // Unparsable entries are logged and skipped one by one.
      eventsArray.forEach(event -> {
        try {
          EventsQueryServiceEvent eventParsed = ForumModelParser.parseStringToEventsQueryService(event.toString());
          unpublishedEventsParsedList.add(eventParsed);
        } catch (JsonProcessingException e) {
          LOGGER.error("Fail to parse event: {0}", e, event);
        }
      });

      // An empty array is a valid empty result; only a non-empty array with no parsable entry is
      // an error. E.g. 3 entries with 1 parsed give a one-element list.
      if (!eventsArray.isEmpty() && unpublishedEventsParsedList.isEmpty()) {
        // Failed to parse all events
        throw new ForumException(ForumStatusEnum.STD_ERR_SERVICE_ARGUMENT_ERROR, "Fail to parse unpublishedEventQueryService - all events are not parsable");
      }

      return unpublishedEventsParsedList;
    } catch (ClassCastException classCastException) {
      LOGGER.error("Fail to parse events list : {0}", classCastException, unpublishedEvents);
      throw new ForumException(ForumStatusEnum.STD_ERR_SERVICE_ARGUMENT_ERROR, "Fail to parse unpublishedEventQueryService - events is not a JsonArray");
    }
  }

  @Override
  public Future<Void> tagPublished(List<Event> events, OffsetDateTime date) {
    if (date != null) {
      // Use the given date as is
      this.saveLastPublicationDate(date);
    } else {
      // Without a date, the newest event datetime is used; events lacking a datetime sort as MIN.
      OffsetDateTime lastPublicationDate = OffsetDateTime.MIN;
      Optional<Event> max = events.stream().max(Comparator.comparing(event -> event.getEvent().getDatetime().orElse(OffsetDateTime.MIN)));
      if (max.isPresent()) {
        Optional<OffsetDateTime> maxDate = max.get().getEvent().getDatetime();
        // Saves only when some event has a datetime; an empty list, or one where no event has a
        // datetime, leaves the position unchanged.
        if (maxDate.isPresent() && lastPublicationDate.isBefore(maxDate.get())) {
          lastPublicationDate = maxDate.get();
          this.saveLastPublicationDate(lastPublicationDate);
        }
      }
    }

    // Always succeeds; persistence errors are only logged inside saveLastPublicationDate.
    return Future.succeededFuture();
  }

  @Override
  public void tagAllEventsAsPublished() {
    // Moves the position to now plus 1 ms, so every event up to now counts as published.
    this.saveLastPublicationDate(OffsetDateTime.now());
  }

  private Future<List<Event>> getFriendlyNames(List<Event> events) {
    // Empty input returns at once without a forum read.
    if (events.isEmpty()) {
      return Future.succeededFuture(events);
    }

    events.forEach(event -> {
      // The alarm display name is derived from the PDM short name and left unset when none is
      // found.
      Optional<String> friendlyName = EventingHelper.getAlarmNameFromEventType(event.getPdmShortName());
      friendlyName.ifPresent(event::setFriendlyAlarmName);
    });

    // Device ids become the forum ids of the name objects by swapping the device component short
    // id for the user-application-name short id; the Set removes duplicates when several events
    // share a device.
    Set<String> forumIds = events.stream()
      .map(event -> event.getEvent().getDeviceId().orElse(null))
      .filter(Objects::nonNull)
      .map(x -> x.replace(IoTModelShortIds.DEVICE_COMPONENT.getShortId(), IoTModelShortIds.PHYSICAL_IDENTIFICATION_USER_APPLICATION_NAME.getShortId()))
      .collect(Collectors.toSet());

    // A read failure is not propagated: events keep their alarm names but get no user application
    // name.
    return forumObjectReader.readObjects(forumIds).
      map(responseWithObjectsList -> getDeviceNameFromUserApplicationName(events, responseWithObjectsList))
      .recover(failure -> {
        LOGGER.error("Fail to read PhysicalIdentification.UserApplicationName, fallback to device_id for the name");
        return Future.succeededFuture(events);
      });
  }

  private List<Event> getDeviceNameFromUserApplicationName(List<Event> events, List<ResponseWithObjects> responseWithObjectsList) {
    // The terminal collect is what makes the lazy stream run the lookups. readFriendlyName returns
    // futures that are already complete, so each onSuccess runs before events is returned. An
    // event gets the name when its rewritten device id equals the response's forum id; a failed
    // read leaves it untouched.
    responseWithObjectsList.stream().
      map(responseWithObjects -> readFriendlyName(responseWithObjects).
        onSuccess(response -> events.stream()
          .filter(event -> event.getEvent().getDeviceId()
            .orElse("")
            .replace(IoTModelShortIds.DEVICE_COMPONENT.getShortId(), IoTModelShortIds.PHYSICAL_IDENTIFICATION_USER_APPLICATION_NAME.getShortId())
            .equals(responseWithObjects.getForumId())
          )
          .forEach(e -> e.setUserApplicationName(response)))
      )
      .collect(Collectors.toList());

    return events;
  }

  private Future<String> readFriendlyName(ResponseWithObjects response) {
    // Rejects a response with no value, no id or no value payload.
    if (null == response || null == response.getValue() || null == response.getValue().getId() || null == response.getValue().getId().toString() || null == response.getValue().getValue()) {
      return Future.failedFuture("Cannot read Friendly name from response: " + response);
    }
    JsonObject jsonValue = response.getValue().getValue();

    // The first key of the value object names the entry holding the name; e.g. {"k":{"value":"Pump
    // 1"}} yields "Pump 1".
    String userApplicationName = jsonValue.iterator().next().getKey();
    if (userApplicationName == null) {
      return Future.failedFuture("UserApplicationName type is null");
    }

    String friendlyName = jsonValue.getJsonObject(userApplicationName).getString(VALUE);
    if (null == friendlyName) {
      return Future.failedFuture("Friendly Name is null");
    } else {
      return Future.succeededFuture(friendlyName);
    }
  }
}
