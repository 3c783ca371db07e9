package com.se.gxl.forum.service.metadata.models;

import java.util.Objects;
import java.util.function.Predicate;

/**
 * Base of every metadata type: a predicate checks values, and mitigateValue coerces raw input into
 * the type T.
 */
public abstract class AbstractMetadata<T> {

    public static enum Access { RO, RW };
    public static enum Required {REQUIRED, NOT_REQUIRED};

    /**
     * Metadata name
     */
    public final String id;

    /**
     * Metadata time to counter or expiration time
     */
    public final Integer timeToLive;

    /**
     * Metadata type
     */
    public final String type;

    /**
     * If this metadata only allows reading or reading and writing
     */
    public final Access readOnly;
    
    /**
     * If this metadata is always required for its related entity (Datasource).
     */
    public final Required isRequired;

    /**
     * Only id is required; the other fields may be null.
     */
    protected AbstractMetadata(final String id, final Integer timeToLive, final String type, final Access readOnly, final Required isRequired) {
        this.id = Objects.requireNonNull(id);
        this.timeToLive = timeToLive;
        this.type = type;
        this.readOnly = readOnly;
        this.isRequired = isRequired;
    }

    /**
     * Generate a predicate to test a metadata. 
     * <p><strong>WARNING</strong><p>
     * This predicate will only be applied to instances of <code>value</code> of the given type, 
     * and will simply return false if the test value is of the wrong type.
     * <br>
     * If you need a more complex method of test, @Override the eval method instead.
     */
    protected abstract Predicate<T> getPredicate();
    
    /**
     * Given a value, try to cast it to the expected type, and verify its compliance to the predicate
     * provided by the MetadataType.
     * <p>
     * Attention, if the predicate is not strict enough, or the value provided not of the expected type, 
     * the method will not cause a <code>ClassCastExcpetion</code>, but rather return false: 
     * Implemented metadata should simply ensure that their predicate is always verified when 
     * the metadata value is in a usable state.
     * 
     * @param value the value to test
     * @return true if the value complies with the predicate
     */
    public boolean eval(final Object value){
        boolean output;
        // The unchecked cast to T is erased at compile time, so a wrong type only surfaces as a
        // ClassCastException inside the predicate. It is caught here and turned into false.
        try{
            output = getPredicate().test((T)value);
        }catch (ClassCastException e){
            output= false;
        }
        return output;
    }

    /**
     * Return the mitigated version of the input value.<br>
     * Where mitigated means casted to the right object and parts of the value are discarded, 
     * or set to a reasonable average, to comply to the metadata regexp or interval. 
     * 
     * @param logPrefix prefix used in log messages
     * @param value value to mitigate, must be an Object that is assignable to the type of this metadata.
     * @param metadata metadata used to mitigate the value.
     * @return the mitigated value, or null if it could not be mitigated
     */
    public abstract T mitigateValue(final String logPrefix, final Object value, final AbstractMetadata<?> metadata);

    /**
     * Only id feeds the hash. This stays consistent with equals, which compares id among other
     * fields.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + id.hashCode();
        return result;
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) {
            return true;
        }
        // Exact class match, so a subclass instance never equals its parent type even with the
        // same id.
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        final AbstractMetadata<?> that = (AbstractMetadata<?>) o;
        if (!Objects.equals(id, that.id)) {
            return false;
        }
        if (!Objects.equals(timeToLive, that.timeToLive)) {
            return false;
        }
        if (!Objects.equals(type, that.type)) {
            return false;
        }
        if (readOnly != that.readOnly) {
            return false;
        }
        return isRequired == that.isRequired;
    }

    @Override
    public String toString() {
        return String.format("AbstractMetadata [id=%s, isRequired=%s, readOnly=%s, timeToLive=%s, type=%s]", id, isRequired, readOnly, timeToLive, type);
    }
    
}
