/*
 * Describes one sampled measurement identified by its trimmed forum ID. Equality, hashing and
 * ordering all use that ID alone, so the element can serve as a key in maps and sorted
 * collections. It also carries a sampling period and a group name and id, which a group stamps on
 * association, together with the measurement's name and unit information.
 */
package com.se.iotbridge.sampler.model;

public class DataSamplingElement implements Comparable<DataSamplingElement> {
    private final String forumID;
    private MeasurementNameAndUnitInformation unitMeasurementName;

    private boolean unitInitialized = false;

    private String groupName;

    private String groupId;
    /**
     * An element uses a one-minute slot until a group assigns its own period.
     */
    private DataSamplingPeriod timeSlot = DataSamplingPeriod.ONE_MINUTE;

    public DataSamplingElement(String forumID) {
        // Because of the trim, IDs that differ only by surrounding whitespace compare equal. A
        // null ID throws here.
        this.forumID = forumID.trim();

        // The empty unit keeps isUnitInitialized false until unit information with a non-empty
        // unit is set.
        unitMeasurementName = new MeasurementNameAndUnitInformationImpl("", "");
    }

    public String getForumID() {
        return this.forumID;
    }

    @Override
    public int compareTo(DataSamplingElement obj) {
        return this.forumID.compareTo(obj.getForumID());
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        if (obj == this) {
            return true;
        }

        DataSamplingElement dataSamplingElement = (DataSamplingElement) obj;

        return ((dataSamplingElement.getForumID().equals(this.forumID)));
    }

    @Override
    public int hashCode() {
        // The hash uses only forumID, which keeps it consistent with equals.
        int hash = 7;

        hash = 31 * hash + (this.forumID == null ? 0 : this.forumID.hashCode());

        return hash;
    }


    public DataSamplingPeriod getTimeSlot() {
        return this.timeSlot;
    }

    /**
     * sets time slot
     *
     * @param timeSlot time slot
     */
    public void setTimeSlot(DataSamplingPeriod timeSlot) {
        this.timeSlot = timeSlot;
    }

    /**
     * The result comes from the unit information, not from the unitInitialized field; that field
     * is read and written only through getUnitInitialized and setUnitInitialized.
     */
    public boolean isUnitInitialized() {
        return unitMeasurementName.isUnitInitialized();
    }

    public void setUnitInitialized(boolean unitInitialized) {
        this.unitInitialized = unitInitialized;
    }

    public boolean getUnitInitialized() {
        return this.unitInitialized;
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public MeasurementNameAndUnitInformation getUnitMeasurementName() {
        return unitMeasurementName;
    }

    public void setUnitMeasurementName(MeasurementNameAndUnitInformation unitMeasurementName) {
        this.unitMeasurementName = unitMeasurementName;
    }
}
