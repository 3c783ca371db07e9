package com.se.gxl.edm.web.internal.device.models.devices;

/**
 * isReadOnly is a primitive, so it defaults to false when the builder does not set it.
 */
public class EdmDeviceIdentification {
    public boolean isReadOnly;
    public String brand;
    public String commercialReference;
    public String serialNumber;
    public String range;
    public String model;
    public String family;
    public String quality;

    private EdmDeviceIdentification(Builder builder) {
        isReadOnly = builder.isReadOnly;
        brand = builder.brand;
        commercialReference = builder.commercialReference;
        serialNumber = builder.serialNumber;
        range = builder.range;
        model = builder.model;
        family = builder.family;
        quality = builder.quality;
    }

    @Override
    public String toString() {
        return String.format(
                "EdmDeviceIdentification [brand=%s, commercialReference=%s, family=%s, isReadOnly=%s, model=%s, quality=%s, range=%s, serialNumber=%s]",
                brand,
                commercialReference,
                family,
                isReadOnly,
                model,
                quality,
                range,
                serialNumber);
    }

    /**
     * {@code EdmDeviceIdentification} builder static inner class.
     */
    public static final class Builder {
        /**
         * A primitive field, so an unset isReadOnly builds as false rather than null.
         */
        private boolean isReadOnly;
        private String brand;
        private String commercialReference;
        private String serialNumber;
        private String range;
        private String model;
        private String family;
        private String quality;

        public Builder() {
        }

        /**
         * Sets the {@code isReadOnly} and returns a reference to this Builder so that the methods can be chained together.
         *
         * @param val the {@code isReadOnly} to set
         * @return a reference to this Builder
         */
        public Builder withIsReadOnly(boolean val) {
            // Passing false is the same as not calling this method.
            isReadOnly = val;
            return this;
        }

        /**
         * Sets the {@code brand} and returns a reference to this Builder so that the methods can be chained together.
         *
         * @param val the {@code brand} to set
         * @return a reference to this Builder
         */
        public Builder withBrand(String val) {
            brand = val;
            return this;
        }

        /**
         * Sets the {@code commercialReference} and returns a reference to this Builder so that the methods can be chained together.
         *
         * @param val the {@code commercialReference} to set
         * @return a reference to this Builder
         */
        public Builder withCommercialReference(String val) {
            // No validation is done, so null or blank values are stored as they are.
            commercialReference = val;
            return this;
        }

        /**
         * Sets the {@code serialNumber} and returns a reference to this Builder so that the methods can be chained together.
         *
         * @param val the {@code serialNumber} to set
         * @return a reference to this Builder
         */
        public Builder withSerialNumber(String val) {
            serialNumber = val;
            return this;
        }

        /**
         * Sets the {@code range} and returns a reference to this Builder so that the methods can be chained together.
         *
         * @param val the {@code range} to set
         * @return a reference to this Builder
         */
        public Builder withRange(String val) {
            range = val;
            return this;
        }

        /**
         * Sets the {@code model} and returns a reference to this Builder so that the methods can be chained together.
         *
         * @param val the {@code model} to set
         * @return a reference to this Builder
         */
        public Builder withModel(String val) {
            model = val;
            return this;
        }

        /**
         * Sets the {@code family} and returns a reference to this Builder so that the methods can be chained together.
         *
         * @param val the {@code family} to set
         * @return a reference to this Builder
         */
        public Builder withFamily(String val) {
            family = val;
            return this;
        }

        /**
         * Sets the {@code quality} and returns a reference to this Builder so that the methods can be chained together.
         *
         * @param val the {@code quality} to set
         * @return a reference to this Builder
         */
        public Builder withQuality(String val) {
            quality = val;
            return this;
        }

        /**
         * Returns a {@code EdmDeviceIdentification} built from the parameters previously set.
         *
         * @return a {@code EdmDeviceIdentification} built with parameters of this {@code EdmDeviceIdentification.Builder}
         */
        public EdmDeviceIdentification build() {
            // Copies the current builder values. Changing the builder afterwards does not affect
            // instances already built.
            return new EdmDeviceIdentification(this);
        }
    }
}
