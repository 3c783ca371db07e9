/*
 * Converts date and time settings between EdmDateTime models and HTTP JSON. GET builds an
 * EdmJsonObject response from a ForumId and an EdmDateTime, tagging each field with a
 * "dateTime..." metadata id. UPDATE turns a request body back into an EdmDateTime, passing most
 * values through EdmMetadataService.preprocessValue and resolving NTP server addresses through
 * InetAddress. Neither nested class can be instantiated, and the only state they share is the
 * logger.
 */
package com.se.gxl.edm.web.internal.datetime.utils;

import com.se.gxl.app.log.Logger;
import com.se.gxl.app.log.LoggerFactory;
import com.se.gxl.edm.helpers.EdmToForumHelper;
import com.se.gxl.edm.web.internal.core.EdmJsonObject;
import com.se.gxl.edm.web.internal.datetime.models.EdmDateTime;
import com.se.gxl.edm.web.internal.datetime.models.EdmNtp;
import com.se.gxl.edm.web.internal.metadata.EdmMetadataService;
import com.se.gxl.forum.service.models.ForumId;

import io.vertx.core.json.JsonObject;

import java.net.InetAddress;
import java.net.UnknownHostException;

public class HttpEdmDateTimeConverter {

  private static final Logger LOG = LoggerFactory.getLogger(HttpEdmDateTimeConverter.class);
  private static final String ERROR_NTP_SEVER_ADDRESS = "An error occurs during reading ntp server address : ";

  private HttpEdmDateTimeConverter() {
  }

  /**
   * Converter for http GET request.
   *
   */
  public static class GET {

    private GET() {
    }

    /**
     * Convert DateTime into EdmJsonObject.
     * 
     * @param id : Id doc DateTime.
     * @param dateTime : Edm DateTime.
     * @return EdmJsonObject.
     */
    public static EdmJsonObject dateTimeToHttp(ForumId id, EdmDateTime dateTime) {
      EdmJsonObject output = new EdmJsonObject();
      output.put("_id", id.toString());
      output.put("_timeToLive", EdmToForumHelper.EDM_TIME_TO_LIVE_CONSTANT_LOW);
      output.put("_linksTimeToLive", EdmToForumHelper.EDM_LINKS_TIME_TO_LIVE_CONSTANT_LOW);
      output.putWithMetadata("mode", dateTime.mode, "dateTime.mode");
      output.putWithMetadata("currentDateTime", dateTime.currentDateTime, "dateTime.currentDateTime");
      output.put("ntp", buildNtpFacet(dateTime));
      return output;
    }

    private static EdmJsonObject buildNtpFacet(EdmDateTime dateTime) {
      EdmJsonObject output = new EdmJsonObject();
      // When the model has no NTP settings, the metadata ids are still registered for each key, so
      // the facet describes its fields even though no values are sent.
      if (dateTime.ntp != null) {
        output.putWithMetadata("mode", dateTime.ntp.mode, "dateTime.ntp.mode");
        output.putWithMetadata("primaryServer", dateTime.ntp.primaryServerAddress, "dateTime.ntp.primaryServer");
        output.putWithMetadata("secondaryServer", dateTime.ntp.secondaryServerAddress, "dateTime.ntp.secondaryServer");
        output.putWithMetadata("pollInterval", dateTime.ntp.pollInterval, "dateTime.ntp.pollInterval");
      }
      else {
        output.addMetadataId("mode", "dateTime.ntp.mode");
        output.addMetadataId("primaryServer", "dateTime.ntp.primaryServer");
        output.addMetadataId("secondaryServer", "dateTime.ntp.secondaryServer");
        output.addMetadataId("pollInterval", "dateTime.ntp.pollInterval");
      }
      // A facet with no entries is returned as null rather than as an empty object.
      return output.isEmpty() ? null : output;
    }
  }

  /**
   * Converter for http update request.
   *
   */
  public static class UPDATE {

    private UPDATE() {
    }

    /**
     * Convert body request into EdmDateTime.
     * 
     * @param dateTimeId date & time id
     * @param body : Json Object (body request).
     * @return EdmDateTime.
     */
    public static EdmDateTime jsonToDateTime(ForumId dateTimeId, JsonObject body) {
      EdmDateTime dateTime = new EdmDateTime(dateTimeId);
      // Mode is read whether or not the key is present, so a missing key passes null to
      // preprocessValue; currentDateTime is only assigned when its key exists, otherwise it keeps
      // the model's default.
      dateTime.mode = (String)EdmMetadataService.preprocessValue(body.getValue("mode"), "dateTime.mode");

      if (body.containsKey("currentDateTime")) {
        dateTime.currentDateTime =
            (String)EdmMetadataService.preprocessValue(body.getValue("currentDateTime"), "dateTime.currentDateTime");
      }

      // The NTP model is only created when the body holds a non-null ntp object; otherwise
      // dateTime.ntp keeps its default.
      if (body.containsKey("ntp") && body.getJsonObject("ntp") != null) {
        JsonObject ntpFacet = body.getJsonObject("ntp");
        dateTime.ntp = new EdmNtp();
        dateTime.ntp.mode = (String)EdmMetadataService.preprocessValue(ntpFacet.getValue("mode"), "dateTime.ntp.mode");
        // Server addresses skip metadata preprocessing and are normalised by preprocessInetValue
        // instead.
        dateTime.ntp.primaryServerAddress = preprocessInetValue(ntpFacet.getValue("primaryServer"));
        dateTime.ntp.secondaryServerAddress = preprocessInetValue(ntpFacet.getValue("secondaryServer"));
        // The cast needs preprocessValue to yield an Integer or null; any other type throws
        // ClassCastException.
        dateTime.ntp.pollInterval =
            (Integer)EdmMetadataService.preprocessValue(ntpFacet.getValue("pollInterval"), "dateTime.ntp.pollInterval");
      }
      return dateTime;
    }

    private static String preprocessInetValue(Object value) {
      String hostname = null;
      // A blank value such as "  " is kept unchanged without any lookup, so it can still be sent
      // on as an empty address.
      if (value != null && value.toString().trim().isEmpty()) {
        hostname = value.toString();
      }
      else if (value != null) {
        try {
          hostname = InetAddress.getByName(value.toString()).getHostName();
        }
        catch (UnknownHostException ex) {
          // An unresolvable address is logged and left null instead of failing the whole
          // conversion.
          LOG.error(ERROR_NTP_SEVER_ADDRESS + ex.getMessage());
        }
      }
      else {
        LOG.debug("No value found for ntp server address");
      }
      return hostname;
    }

  }
}
