package com.se.gxl.forum.service.backup.restore.model;

import com.se.gxl.forum.service.models.ForumElement;
import com.se.gxl.forum.service.models.ForumId;

import java.util.Optional;
import java.util.StringJoiner;

/**
 * Regroups information related to snapshot archive.
 */
public class SnapshotArchive {

    private final ForumId id;
    /**
     * The plain status string taken from the read response, not an element value.
     */
    private final String status;
    private final ForumElement<String> label;
    private final ForumElement<Boolean> encryption;
    private final ForumElement<Integer> size;
    private final ForumElement<String> creationDatetime;
    private final ForumElement<String> deviceVendorName;
    private final ForumElement<String> deviceProductCode;
    private final ForumElement<String> deviceProductRange;
    private final ForumElement<String> deviceProductModel;
    private final ForumElement<String> deviceProductFamily;
    private final ForumElement<String> deviceSerialNumber;

    /**
     * The constructor is public and copies the builder's fields as they are. The builder makes a
     * fresh ForumId, and no other field is copied.
     */
    public SnapshotArchive(Builder builder) {
        this.id = builder.id;
        this.status = builder.status;
        this.label = builder.label;
        this.encryption = builder.encryption;
        this.size = builder.size;
        this.creationDatetime = builder.creationDatetime;
        this.deviceVendorName = builder.deviceVendorName;
        this.deviceProductCode = builder.deviceProductCode;
        this.deviceProductRange = builder.deviceProductRange;
        this.deviceProductModel = builder.deviceProductModel;
        this.deviceProductFamily = builder.deviceProductFamily;
        this.deviceSerialNumber = builder.deviceSerialNumber;
    }

    /**
     * Get snapshot archive forum id.
     *
     * @return the snapshot forum id
     */
    public ForumId getId() {
        // May be null if the builder's withId was never called or was given null.
        return id;
    }

    /**
     * Get snapshot archive status.
     *
     * @return the snapshot status
     */
    public String getStatus() {
        // May be null. Unlike the other attributes, it is not wrapped in an Optional.
        return status;
    }

    /**
     * Get snapshot archive label.
     *
     * @return the snapshot label
     */
    public Optional<ForumElement<String>> getLabel() {
        return Optional.ofNullable(label);
    }

    /**
     * Get snapshot archive encryption.
     *
     * @return the snapshot encryption
     */
    public Optional<ForumElement<Boolean>> getEncryption() {
        return Optional.ofNullable(encryption);
    }

    /**
     * Get snapshot archive size.
     *
     * @return the snapshot size
     */
    public Optional<ForumElement<Integer>> getSize() {
        return Optional.ofNullable(size);
    }

    /**
     * Get snapshot archive creation date.
     *
     * @return the snapshot creation date
     */
    public Optional<ForumElement<String>> getCreationDatetime() {
        return Optional.ofNullable(creationDatetime);
    }

    /**
     * Get snapshot archive device vendor name.
     *
     * @return the snapshot device vendor name
     */
    public Optional<ForumElement<String>> getDeviceVendorName() {
        return Optional.ofNullable(deviceVendorName);
    }

    /**
     * Get snapshot archive device product code.
     *
     * @return the snapshot device product code
     */
    public Optional<ForumElement<String>> getDeviceProductCode() {
        return Optional.ofNullable(deviceProductCode);
    }

    /**
     * Get snapshot archive device product range.
     *
     * @return the snapshot device product range
     */
    public Optional<ForumElement<String>> getDeviceProductRange() {
        return Optional.ofNullable(deviceProductRange);
    }

    /**
     * Get snapshot archive device product model.
     *
     * @return the snapshot device product model
     */
    public Optional<ForumElement<String>> getDeviceProductModel() {
        return Optional.ofNullable(deviceProductModel);
    }

    /**
     * Get snapshot archive device product family.
     *
     * @return the snapshot device product family
     */
    public Optional<ForumElement<String>> getDeviceProductFamily() {
        return Optional.ofNullable(deviceProductFamily);
    }

    /**
     * Get snapshot archive device serial number.
     *
     * @return the snapshot serial number
     */
    public Optional<ForumElement<String>> getDeviceSerialNumber() {
        return Optional.ofNullable(deviceSerialNumber);
    }

    @Override
    public String toString() {
        // Only the id, label, encryption, size and creation time are printed. The status, device
        // fields and serial number are left out.
        return new StringJoiner(", ", SnapshotArchive.class.getSimpleName() + "[", "]")
                .add("id=" + id)
                .add("label=" + label)
                .add("encryption=" + encryption)
                .add("size=" + size)
                .add("creationDatetime=" + creationDatetime)
                .toString();
    }

    /**
     * Builder class to create {@link SnapshotArchive} instances.
     */
    public static class Builder {
        private ForumId id;
        private String status;
        private ForumElement<String> label;
        private ForumElement<Boolean> encryption;
        private ForumElement<Integer> size;
        private ForumElement<String> creationDatetime;
        private ForumElement<String> deviceVendorName;
        private ForumElement<String> deviceProductCode;
        private ForumElement<String> deviceProductRange;
        private ForumElement<String> deviceProductModel;
        private ForumElement<String> deviceProductFamily;
        private ForumElement<String> deviceSerialNumber;

        /**
         * @param id snapshot archive id
         * @return builder instance
         */
        public Builder withId(ForumId id) {
            // Stores a new ForumId built from the string form, so the archive does not hold the
            // caller's instance. A null id stays null.
            this.id = id != null ? new ForumId(id.toString()) : null;
            return this;
        }

        /**
         * @param status snapshot archive status
         * @return builder instance
         */
        public Builder withStatus(String status) {
            this.status = status;
            return this;
        }

        /**
         * @param label snapshot archive label
         * @return builder instance
         */
        public Builder withLabel(ForumElement<String> label) {
            this.label = label;
            return this;
        }

        /**
         * @param encryption snapshot archive encryption
         * @return builder instance
         */
        public Builder withEncryption(ForumElement<Boolean> encryption) {
            this.encryption = encryption;
            return this;
        }

        /**
         * @param size snapshot archive size
         * @return builder instance
         */
        public Builder withSize(ForumElement<Integer> size) {
            this.size = size;
            return this;
        }

        /**
         * @param creationDatetime snapshot archive creation date
         * @return builder instance
         */
        public Builder withCreationDatetime(ForumElement<String> creationDatetime) {
            this.creationDatetime = creationDatetime;
            return this;
        }

        /**
         * @param deviceVendorName snapshot archive device vendor name
         * @return builder instance
         */
        public Builder withDeviceVendorName(ForumElement<String> deviceVendorName) {
            this.deviceVendorName = deviceVendorName;
            return this;
        }

        /**
         * @param deviceProductCode snapshot archive device product code
         * @return builder instance
         */
        public Builder withDeviceProductCode(ForumElement<String> deviceProductCode) {
            this.deviceProductCode = deviceProductCode;
            return this;
        }

        /**
         * @param deviceProductRange snapshot archive device product range
         * @return builder instance
         */
        public Builder withDeviceProductRange(ForumElement<String> deviceProductRange) {
            this.deviceProductRange = deviceProductRange;
            return this;
        }

        /**
         * @param deviceProductModel snapshot archive device product model
         * @return builder instance
         */
        public Builder withDeviceProductModel(ForumElement<String> deviceProductModel) {
            this.deviceProductModel = deviceProductModel;
            return this;
        }

        /**
         * @param deviceProductFamily snapshot archive device product family
         * @return builder instance
         */
        public Builder withDeviceProductFamily(ForumElement<String> deviceProductFamily) {
            this.deviceProductFamily = deviceProductFamily;
            return this;
        }

        /**
         * @param deviceSerialNumber snapshot archive device serial number
         * @return builder instance
         */
        public Builder withDeviceSerialNumber(ForumElement<String> deviceSerialNumber) {
            this.deviceSerialNumber = deviceSerialNumber;
            return this;
        }

        /**
         * @return newly built {@link SnapshotArchive} instance
         */
        public SnapshotArchive build() {
            // No field is required. An archive can be built with every field null.
            return new SnapshotArchive(this);
        }
    }

}
