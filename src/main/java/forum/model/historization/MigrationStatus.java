/*
 * Wraps a database migration status in a JSON object with a single "value" key whose string is one
 * of three states. getValue returns an empty Optional when no state is set, and the NON_ABSENT
 * rule then leaves the key out when writing. The nested Value enum converts between the wire
 * strings and its constants in both directions.
 */
package forum.model.historization;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyDescription;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;
import com.fasterxml.jackson.annotation.JsonValue;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

/**
 * Status element of the "Historization.MigrationStatusInformation" object.
 */
@JsonInclude(JsonInclude.Include.NON_ABSENT)
@JsonPropertyOrder({
    "value"
})
public class MigrationStatus {

  /**
   * Status of the database migration
   */
  @JsonProperty("value")
  @JsonPropertyDescription("Status of the database migration")
  private Value value;

  /**
   * No args constructor for use in serialization
   * 
   */
  public MigrationStatus() {
  }

  // Keeps the given state; passing null yields an object whose getValue is empty.
  public MigrationStatus(Value value) {
      super();
      this.value = value;
  }

  @JsonProperty("value")
  public Optional<Value> getValue() {
    return Optional.ofNullable(value);
  }

  @JsonProperty("value")
  public void setValue(Value value) {
    this.value = value;
  }

  @Override
  public int hashCode() {
    int result = 1;
    // A null value hashes to 31; otherwise the enum's identity hash is added, so the result can
    // differ between JVM runs and should not be persisted.
    result = ((result* 31)+((value == null)? 0 :this.value.hashCode()));
    return result;
  }

  @Override
  public boolean equals(Object other) {
    if (other == this) {
      return true;
    }
    if ((other instanceof MigrationStatus) == false) {
      return false;
    }
    MigrationStatus rhs = ((MigrationStatus) other);
    // Enum constants are singletons, so the reference test already decides equality and equals
    // only adds the null check.
    return ((this.value == rhs.value)||((this.value!= null)&&this.value.equals(rhs.value)));
  }

  // The wire string is the constructor value, e.g. "InProgress", not the constant name.
  public enum Value {

    IDLE("Idle"),
    IN_PROGRESS("InProgress"),
    FAILURE("Failure");
    private final String value;
    private final static Map<String, Value> CONSTANTS = new HashMap<String, Value>();

    static {
      // Filled after all constants are created, because an enum constructor may not write to this
      // static map.
      for (Value c: values()) {
        CONSTANTS.put(c.value, c);
      }
    }

    private Value(String value) {
      this.value = value;
    }

    @Override
    public String toString() {
      return this.value;
    }

    @JsonValue
    public String value() {
      return this.value;
    }

    @JsonCreator
    public static Value fromValue(String value) {
      // Case-sensitive: "InProgress" maps to IN_PROGRESS, while "IN_PROGRESS", "in_progress" or
      // null throw IllegalArgumentException.
      Value constant = CONSTANTS.get(value);
      if (constant == null) {
        throw new IllegalArgumentException(value);
      } else {
        return constant;
      }
    }

  }

}
