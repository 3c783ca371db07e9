package com.se.gxl.forum.service.models;

import com.fasterxml.jackson.annotation.JsonValue;
import com.se.gxl.app.log.Logger;
import com.se.gxl.app.log.LoggerFactory;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * ForumId is the main object used to locate an object in a forum
 * <p>
 * Forum object identifiers follow the format
 * <extension>:<instanceNumber>_<instanceCode>_<shortId>_<alias>
 * <p>
 * Examples:
 *   - geoip:354
 *   - google_api:-garage
 */
public class ForumId {

  private static final Logger LOG = LoggerFactory.getLogger(ForumId.class);

  private static final String GROUP_EXTENSION = "groupExtension";
  private static final String GROUP_NUMBER = "groupNumber";
  private static final String GROUP_CODE = "groupCode";
  private static final String GROUP_SHORT_ID = "groupShortId";
  private static final String GROUP_ONLY_SHORT_ID = "groupOnlyShortId";
  private static final String GROUP_ALIAS = "alias";
  // char for separing the main part of the id; e.g. instanceCode, shortId and alias
  public static final String SEPARATOR = "_";

  /**
   * Two alternatives: a full id with an extension and optional number_code prefix, shortId and
   * alias, or a bare shortId of word characters and dots. For example "geoip:354" gives extension
   * "geoip" and shortId "354"; "abc.def" matches only the second branch.
   */
  private static final Pattern regexp = Pattern.compile("^(?<groupExtension>[a-zA-Z_]+):" //extension (mandatory when no shortId only)
      + "(?:" //start global group
      + "(?:" //start of the extension group
      + "(?<" + GROUP_NUMBER + ">\\d+)"  // instance number
      + "_+" // separator instance number and code
      + "(?<" + GROUP_CODE + ">[a-zA-Z]+)"  // instance code
      + "_+" // separator instance code and shordId
      + ")?" //end of extension group
      + ")?" // end global group
      + "(?<" + GROUP_SHORT_ID + ">[0-9a-zA-Z\\+\\-]+)?" //shortId Optional
      + "(?:_+(?<" + GROUP_ALIAS + ">[a-zA-Z0-9]+))?$" // alias(optional)
      +"|^(?<" + GROUP_ONLY_SHORT_ID +">[\\w\\.]+)$"); // or only a shortID (used for the local EndPoint)

  /*
      extension is the first part of the id before the ':' char. Its content should contain only the chars a to z, A to Z, and underscores [a-zA-Z_]
      shortId should contain only the chars a to z, A to Z, digits from 0 to 9, + (plus) and - (hyphen)

      With the local-end-point policy, an id made of a shortId only is also allowed, containing word characters and '.'
   */

  private String extension;
  private String instanceNumber;
  private String instanceCode;
  private String shortId;
  private String alias;

  private boolean isValid = true;

  private final String rawId;

  public ForumId(String fullId) {
    if (fullId == null || fullId.isEmpty())
      throw new IllegalArgumentException("ForumId is null or empty: " + fullId);
    Matcher matcher = regexp.matcher(fullId);
    rawId = fullId;
    // When nothing matches, every part stays null and the checks below mark the id invalid.
    if (matcher.find()) {
      this.extension = matcher.group(GROUP_EXTENSION);
      this.instanceNumber = matcher.group(GROUP_NUMBER);
      this.instanceCode = matcher.group(GROUP_CODE);
      this.shortId = matcher.group(GROUP_SHORT_ID);
      if(shortId == null) this.shortId = matcher.group(GROUP_ONLY_SHORT_ID);
      this.alias = matcher.group(GROUP_ALIAS);
    }
    if (extension == null && shortId == null) {
      LOG.trace("Given ID: {0} is not a valid forumId", fullId);
      isValid = false;
    }
    // Number and code come as a pair; exactly one of them marks the id invalid even if the regex
    // matched.
    if (instanceNumber == null ^ instanceCode == null) {
      LOG.debug("Given ID: {0} is not a valid forumId. "
          + "The instanceNumber and instanceCode arguments must be either both defined or both undefined", fullId);
      isValid = false;
    }
    if (!isValid) {
      // An invalid id still exposes its extension when the raw string contains a ':', split at the
      // first colon only.
      tryManualExtract(fullId);
    }
  }

  /**
   * Try to extract the extension, if any.
   */
  private void tryManualExtract(String fullId) {
    // For "ext:x:y" the limit of 2 keeps "x:y" whole and the extension is "ext".
    String[] tokens = fullId.split(":", 2);
    if (tokens.length == 2) {
      extension = tokens[0];
    }
  }

  /**
   * The clone is rebuilt from toString(), so an invalid source yields an invalid clone and
   * setShortId then throws IllegalStateException.
   */
  public ForumId cloneWithNewShortId(String shortId) {
    ForumId clone = new ForumId(toString());
    clone.setShortId(shortId);
    return clone;
  }

  public String getShortId() {
    return shortId;
  }

  public ForumId setShortId(String shortId) {
    // Invalid ids keep only rawId as their identity, so changing the shortId would have no effect
    // on toString, equals or hashCode.
    if(!isValid) throw new IllegalStateException("This shortId does not respect the expected regexp, so this method cannot be used");
    if (shortId == null || shortId.isEmpty())
      throw new IllegalArgumentException("ShortId must not be null or empty");
    this.shortId = shortId;
    return this;
  }

  public String getAlias() {
    return alias;
  }

  public String getExtension() { return extension; }

  public String getInstanceCode() {
    return instanceCode;
  }

  public String getInstanceNumber() {
    return instanceNumber;
  }

  public String toStringDetailed() {
    return String.format("ForumId [extension=%s, instanceNumber=%s, instanceCode=%s, shortId=%s, alias=%s]",
        extension, instanceNumber, instanceCode, shortId, alias);
  }

  /**
   * Generate the string representation of the ForumId.
   *
   * @return The {@code ForumId} as a {@code String}
   */
  @Override
  @JsonValue
  public String toString() {
    // Invalid ids print back their raw text unchanged.
    if (!isValid) {
      return rawId;
    }
    StringBuilder outputBuilder = new StringBuilder();
    outputBuilder.append((extension != null ? extension + ":" : ""));
    // Missing parts are dropped and the rest joined with "_", so "ext:12_abc_46c" round-trips,
    // while repeated separators accepted by the regex collapse to one.
    List<String> args = new ArrayList<>(Arrays.asList(instanceNumber, instanceCode, shortId, alias));
    args.removeIf(Objects::isNull);
    outputBuilder.append(String.join("_", args));
    return outputBuilder.toString();
  }


  @Override
  public int hashCode() {
    // Invalid ids hash like their raw string, matching equals below.
    if (!isValid) {
      return rawId.hashCode();
    }
    final int prime = 31;
    int result = 1;
    result = prime * result + ((alias == null) ? 0 : alias.hashCode());
    result = prime * result + ((extension == null) ? 0 : extension.hashCode());
    result = prime * result + ((instanceCode == null) ? 0 : instanceCode.hashCode());
    result = prime * result + ((instanceNumber == null) ? 0 : instanceNumber.hashCode());
    result = prime * result + ((shortId == null) ? 0 : shortId.hashCode());
    return result;
  }

  public boolean isValid() {
    return isValid;
  }

  @Override
  public boolean equals(Object o) {
    if (!isValid) {
      // An invalid id compares its raw string against another invalid ForumId's raw string, or
      // against the other object itself, so it also equals a String holding the same text.
      if (o instanceof ForumId) {
        ForumId other = (ForumId) o;
        return !other.isValid && rawId.equals(other.rawId);
      }
      return rawId.equals(o);
    }
    if (this == o) {
      return true;
    }
    if (o == null) {
      return false;
    }
    if (getClass() != o.getClass()) {
      return false;
    }
    ForumId forumId = (ForumId) o;
    // Two valid ids are equal when all five parts are equal, whatever the raw text was, so
    // "a:1__b_c" equals "a:1_b_c".
    return Objects.equals(extension, forumId.extension) &&
        Objects.equals(instanceNumber, forumId.instanceNumber) &&
        Objects.equals(instanceCode, forumId.instanceCode) &&
        Objects.equals(shortId, forumId.shortId) &&
        Objects.equals(alias, forumId.alias);
  }
}
