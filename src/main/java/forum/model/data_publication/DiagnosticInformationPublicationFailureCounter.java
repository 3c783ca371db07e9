/*
 * Holds one diagnostic reading that Jackson maps to and from JSON under the keys _id, name, alias,
 * value and mode, written in that order. Each field is nullable: getters wrap it in an Optional,
 * and NON_ABSENT leaves null or empty values out of the output. The nested Name and Mode enums
 * each accept exactly one wire string and reject any other during deserialization. Two instances
 * compare equal only when all five fields match, and hashCode mixes the same five fields, so the
 * two methods stay consistent.
 */
package forum.model.data_publication;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;
import com.fasterxml.jackson.annotation.JsonValue;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

/**
 * Data model of the diagnostic information "DataPublication.PublicationFailureCounter".
 */
@JsonInclude(JsonInclude.Include.NON_ABSENT)
@JsonPropertyOrder({
    "_id",
    "name",
    "alias",
    "value",
    "mode"
})
public class DiagnosticInformationPublicationFailureCounter {

  @JsonProperty("_id")
  private String id;
  @JsonProperty("name")
  private Name name;
  @JsonProperty("alias")
  private String alias;
  // Typed as Object, so equality of the whole record rests on the runtime type's own equals; the
  // Integer 5 and the String "5" make two records unequal.
  @JsonProperty("value")
  private Object value;
  @JsonProperty("mode")
  private Mode mode;

  /**
   * No args constructor for use in serialization
   * 
   */
  public DiagnosticInformationPublicationFailureCounter() {
  }

  // Stores every argument as given with no checks; a null here is later reported as an empty
  // Optional rather than failing.
  public DiagnosticInformationPublicationFailureCounter(String id, Name name, String alias, Object value, Mode mode) {
      super();
      this.id = id;
      this.name = name;
      this.alias = alias;
      this.value = value;
      this.mode = mode;
  }

  @JsonProperty("_id")
  public Optional<String> getId() {
    return Optional.ofNullable(id);
  }

  @JsonProperty("_id")
  public void setId(String id) {
    this.id = id;
  }

  @JsonProperty("name")
  public Optional<Name> getName() {
    return Optional.ofNullable(name);
  }

  @JsonProperty("name")
  public void setName(Name name) {
    this.name = name;
  }

  @JsonProperty("alias")
  public Optional<String> getAlias() {
    return Optional.ofNullable(alias);
  }

  @JsonProperty("alias")
  public void setAlias(String alias) {
    this.alias = alias;
  }

  @JsonProperty("value")
  public Optional<Object> getValue() {
    return Optional.ofNullable(value);
  }

  @JsonProperty("value")
  public void setValue(Object value) {
    this.value = value;
  }

  @JsonProperty("mode")
  public Optional<Mode> getMode() {
    return Optional.ofNullable(mode);
  }

  @JsonProperty("mode")
  public void setMode(Mode mode) {
    this.mode = mode;
  }

  @Override
  public int hashCode() {
    // Each null field adds 0 after the multiply, so an instance with all five fields null hashes
    // to 31^5 = 28629151.
    int result = 1;
    result = ((result * 31)+((name == null)? 0 :this.name.hashCode()));
    result = ((result * 31)+((mode == null)? 0 :this.mode.hashCode()));
    result = ((result* 31)+((alias == null)? 0 :this.alias.hashCode()));
    result = ((result* 31)+((id == null)? 0 :this.id.hashCode()));
    result = ((result* 31)+((value == null)? 0 :this.value.hashCode()));
    return result;
  }

  @Override
  public boolean equals(Object other) {
    if (other == this) {
      return true;
    }
    // The instanceof test also returns false for null, and it lets an instance of a subclass
    // compare equal.
    if ((other instanceof DiagnosticInformationPublicationFailureCounter) == false) {
      return false;
    }
    DiagnosticInformationPublicationFailureCounter rhs = ((DiagnosticInformationPublicationFailureCounter) other);
    return (
    	(
	        (this.name == rhs.name) 
	        ||
	        ((this.name != null)
	        	&&
	        	(this.name.equals(rhs.name))
	        )
	    )
	    &&
	        (
	    	   (this.mode == rhs.mode) 
	    	   ||
	    	   ((this.mode != null)
	    			&&
	    			(this.mode.equals(rhs.mode))
	    	   )
	        )
	    &&
	    (
	      (this.alias == rhs.alias) 
	      ||
	      ((this.alias != null)
	    		  && 
	    		  (this.alias.equals(rhs.alias)))
	    )
	    &&
	    (
	      (this.id == rhs.id) 
	      ||
	      ((this.id != null)
	    		  && 
	    		  (this.id.equals(rhs.id)))
	    )
	    &&
	    (
	      (this.value == rhs.value) 
	      ||
	      ((this.value != null)
	    		  && 
	    		  (this.value.equals(rhs.value)))
	    ) 
	    );
  }

  public enum Mode {

    RO("Ro");
    private final String value;
    private final static Map<String, Mode> CONSTANTS = new HashMap<String, Mode>();

    static {
      // Fills the lookup map only after every constant has been built, since static fields are not
      // yet initialized while the enum constructor runs.
      for (Mode c: values()) {
        CONSTANTS.put(c.value, c);
      }
    }

    private Mode(String value) {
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
    public static Mode fromValue(String value) {
      // The match is exact and case-sensitive: "Ro" yields RO, while "RO", "ro" or null throw
      // IllegalArgumentException, which fails deserialization of the enclosing object.
      Mode constant = CONSTANTS.get(value);
      if (constant == null) {
        throw new IllegalArgumentException(value);
      } else {
        return constant;
      }
    }

  }

  public enum Name {

    /**
     * The only constant; JSON reads and writes it as the dotted string, never as the constant's
     * Java name.
     */
    DATA_PUBLICATION_PUBLICATION_FAILURE_COUNTER("DataPublication.PublicationFailureCounter");
    private final String value;
    private final static Map<String, Name> CONSTANTS = new HashMap<String, Name>();

    static {
      for (Name c: values()) {
        CONSTANTS.put(c.value, c);
      }
    }

    private Name(String value) {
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
    public static Name fromValue(String value) {
      // As in Mode, any string other than the single registered one, including null, throws
      // instead of yielding a default.
      Name constant = CONSTANTS.get(value);
      if (constant == null) {
        throw new IllegalArgumentException(value);
      } else {
        return constant;
      }
    }

  }

}
