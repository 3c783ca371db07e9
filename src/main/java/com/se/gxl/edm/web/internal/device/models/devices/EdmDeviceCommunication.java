package com.se.gxl.edm.web.internal.device.models.devices;

import com.se.gxl.forum.service.models.ForumId;

import java.util.List;

/**
 * A mutable facet whose fields are public and can be changed after build().
 */
public class EdmDeviceCommunication {
    public Integer pdmIdentifier;
    public String vendorUrl;
    public Boolean isRoot;
    public Boolean isOn;
    public String healthState;
    public String commissioningHint;
    public Integer identifyTimer;
    public String quality;
    public List<ForumId> nodesIds;
    public ForumId hasUpstreamNetworkingId;
    public ForumId hasUpstreamNetworkingSettingGroupId;
    public ForumId dateTime;

    /**
     * commissioningHint is not copied from the builder and has no builder setter, so after build()
     * it stays null until it is assigned directly.
     */
    private EdmDeviceCommunication(Builder builder) {
        pdmIdentifier = builder.pdmIdentifier;
        vendorUrl = builder.vendorUrl;
        isRoot = builder.isRoot;
        isOn = builder.isOn;
        healthState = builder.healthState;
        identifyTimer = builder.identifyTimer;
        quality = builder.quality;
        // The list is stored by reference, so later changes to the caller's list show up here.
        nodesIds = builder.nodesIds;
        hasUpstreamNetworkingId = builder.hasUpstreamNetworkingId;
        hasUpstreamNetworkingSettingGroupId = builder.hasUpstreamNetworkingSettingGroupId;
        dateTime = builder.dateTime;
    }

    @Override
    public String toString() {
        // commissioningHint is printed even though the builder never sets it.
        return String.format(
                "EdmDeviceCommunication [commissioningHint=%s, dateTime=%s, hasUpstreamNetworkingId=%s, hasUpstreamNetworkingSettingGroupId=%s, healthState=%s, identifyTimer=%s, isOn=%s, isRoot=%s, nodesIds=%s, pdmIdentifier=%s, quality=%s, vendorUrl=%s]",
                commissioningHint,
                dateTime,
                hasUpstreamNetworkingId,
                hasUpstreamNetworkingSettingGroupId,
                healthState,
                identifyTimer,
                isOn,
                isRoot,
                nodesIds,
                pdmIdentifier,
                quality,
                vendorUrl);
    }

    /**
     * {@code EdmDeviceCommunication} builder static inner class.
     */
    public static final class Builder {
        private Integer pdmIdentifier;
        private String vendorUrl;
        private Boolean isRoot;
        private Boolean isOn;
        private String healthState;
        private Integer identifyTimer;
        private String quality;
        private List<ForumId> nodesIds;
        private ForumId hasUpstreamNetworkingId;
        private ForumId hasUpstreamNetworkingSettingGroupId;
        private ForumId dateTime;

        public Builder() {
        }

        /**
         * Sets the {@code pdmIdentifier} and returns a reference to this Builder so that the methods can be chained together.
         *
         * @param val the {@code pdmIdentifier} to set
         * @return a reference to this Builder
         */
        public Builder withPdmIdentifier(Integer val) {
            pdmIdentifier = val;
            return this;
        }

        /**
         * Sets the {@code vendorUrl} and returns a reference to this Builder so that the methods can be chained together.
         *
         * @param val the {@code vendorUrl} to set
         * @return a reference to this Builder
         */
        public Builder withVendorUrl(String val) {
            vendorUrl = val;
            return this;
        }

        /**
         * Sets the {@code isRoot} and returns a reference to this Builder so that the methods can be chained together.
         *
         * @param val the {@code isRoot} to set
         * @return a reference to this Builder
         */
        public Builder withIsRoot(Boolean val) {
            isRoot = val;
            return this;
        }

        /**
         * Sets the {@code isOn} and returns a reference to this Builder so that the methods can be chained together.
         *
         * @param val the {@code isOn} to set
         * @return a reference to this Builder
         */
        public Builder withIsOn(Boolean val) {
            isOn = val;
            return this;
        }

        /**
         * Sets the {@code healthState} and returns a reference to this Builder so that the methods can be chained together.
         *
         * @param val the {@code healthState} to set
         * @return a reference to this Builder
         */
        public Builder withHealthState(String val) {
            healthState = val;
            return this;
        }

        /**
         * Sets the {@code identifyTimer} and returns a reference to this Builder so that the methods can be chained together.
         *
         * @param val the {@code identifyTimer} to set
         * @return a reference to this Builder
         */
        public Builder withIdentifyTimer(Integer val) {
            identifyTimer = val;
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
         * Sets the {@code nodesIds} and returns a reference to this Builder so that the methods can be chained together.
         *
         * @param val the {@code nodesIds} to set
         * @return a reference to this Builder
         */
        public Builder withNodesIds(List<ForumId> val) {
            // The list is stored as given, without a copy.
            nodesIds = val;
            return this;
        }

        /**
         * Sets the {@code hasUpstreamNetworkingId} and returns a reference to this Builder so that the methods can be chained together.
         *
         * @param val the {@code hasUpstreamNetworkingId} to set
         * @return a reference to this Builder
         */
        public Builder withHasUpstreamNetworkingId(ForumId val) {
            hasUpstreamNetworkingId = val;
            return this;
        }

        /**
         * Sets the {@code hasUpstreamNetworkingSettingGroupId} and returns a reference to this Builder so that the methods can be chained together.
         *
         * @param val the {@code hasUpstreamNetworkingSettingGroupId} to set
         * @return a reference to this Builder
         */
        public Builder withHasUpstreamNetworkingSettingGroupId(ForumId val) {
            hasUpstreamNetworkingSettingGroupId = val;
            return this;
        }

        /**
         * Sets the {@code dateTime} and returns a reference to this Builder so that the methods can be chained together.
         *
         * @param val the {@code dateTime} to set
         * @return a reference to this Builder
         */
        public Builder withDateTime(ForumId val) {
            dateTime = val;
            return this;
        }

        /**
         * Returns a {@code EdmDeviceCommunication} built from the parameters previously set.
         *
         * @return a {@code EdmDeviceCommunication} built with parameters of this {@code EdmDeviceCommunication.Builder}
         */
        public EdmDeviceCommunication build() {
            return new EdmDeviceCommunication(this);
        }
    }

}
