package com.se.iotbridge.databuffer.partition;

import java.io.File;

/**
 * This class is responsible for maintaining the partition status and the values associated to it.
 *
 */
public class PartitionDiags {
    /**
     * Default expected size, in bytes. It is stored and returned but is not used in any threshold
     * calculation here.
     */
    private static final long DEFAULT_EXPECTED_PARTITION_SIZE = 106749952L;
    /**
     * Despite the "Percent" name, these are fractions of the total size: 0.10 means 10%.
     */
    private static final double DEFAULT_PARTITION_FULL_THRESHOLD_PERCENT = 0.10d;
    private static final double DEFAULT_PARTITION_NEAR_FULL_THRESHOLD_PERCENT = 0.20d;

    private long expectedPartitionSize = DEFAULT_EXPECTED_PARTITION_SIZE;
    private double partitionFullThresholdPercent = DEFAULT_PARTITION_FULL_THRESHOLD_PERCENT;
    private double partitionNearFullThresholdPercent = DEFAULT_PARTITION_NEAR_FULL_THRESHOLD_PERCENT;

    /**
     * Sizes come from File.getTotalSpace and getFreeSpace. These return 0 if the path does not
     * exist, and then every partition counts as full.
     */
    private final File partition;
    private long partitionSize;
    private long partitionSpaceLeft;
    private long partitionFullThreshold;
    private long partitionNearFullThreshold;

    /**
     * Constructor.
     *
     * @param partitionPath partition path.
     */
    public PartitionDiags(String partitionPath) {
        this.partition = new File(partitionPath);
    }

    /**
     * Get  expected partition size.
     *
     * @return expected partition size
     */
    public long getExpectedPartitionSize() {
        return expectedPartitionSize;
    }

    /**
     * Set expected partition size.
     *
     * @param expectedPartitionSize expected partition size
     */
    public void setExpectedPartitionSize(long expectedPartitionSize) {
        this.expectedPartitionSize = expectedPartitionSize;
    }

    /**
     * Get Partition Full threshold percent.
     *
     * @return Partition Full threshold percent.
     */
    public double getPartitionFullThresholdPercent() {
        return partitionFullThresholdPercent;
    }

    /**
     * Set Partition Full threshold percent.
     *
     * @param partitionFullThresholdPercent partition Full threshold percent.
     */
    public void setPartitionFullThresholdPercent(double partitionFullThresholdPercent) {
        this.partitionFullThresholdPercent = partitionFullThresholdPercent;
        // The threshold is recomputed from the current partitionSize. Before initialize, that size
        // is 0, so the threshold stays 0 until initialize runs.
        this.calculatePartitionFullThreshold();
    }

    private void calculatePartitionFullThreshold() {
        // For example, a total of 1,000,000,000 bytes at 0.10 gives a threshold of 100,000,000.
        // The cast to long truncates.
        this.partitionFullThreshold = (long) (this.partitionSize * partitionFullThresholdPercent);
    }

    /**
     * Get partition Near to full threshold percent.
     *
     * @return partition Near to full threshold percent.
     */
    public double getPartitionNearFullThresholdPercent() {
        return partitionNearFullThresholdPercent;
    }

    /**
     * Set Partition Near Full threshold percent.
     *
     * @param partitionNearFullThresholdPercent Partition Near Full threshold percent.
     */
    public void setPartitionNearFullThresholdPercent(double partitionNearFullThresholdPercent) {
        this.partitionNearFullThresholdPercent = partitionNearFullThresholdPercent;
        this.calculatePartitionNearFullThreshold();
    }

    private void calculatePartitionNearFullThreshold() {
        this.partitionNearFullThreshold = (long) (this.partitionSize * partitionNearFullThresholdPercent);
    }

    /**
     * Get Partition Size.
     *
     * @return partition size
     */
    public long getPartitionSize() {
        return partitionSize;
    }

    /**
     * Get partition space left.
     *
     * @return partition space left
     */
    public long getPartitionSpaceLeft() {
        return partitionSpaceLeft;
    }

    /**
     * Initialize partitionDiag object.
     */
    public void initialize() {
        // The size must be queried before the thresholds are calculated, because both thresholds
        // are derived from it.
        queryPartitionSize();
        queryPartitionSpaceLeft();
        this.calculatePartitionFullThreshold();
        this.calculatePartitionNearFullThreshold();
    }

    /**
     * Query Partition Size.
     */
    public void queryPartitionSize() {
        this.partitionSize = partition.getTotalSpace();
    }

    /**
     * Query partition space left.
     */
    public void queryPartitionSpaceLeft() {
        // This is only refreshed when called. The full and near-full checks compare against the
        // last value read, not the live disk.
        this.partitionSpaceLeft = partition.getFreeSpace();
    }

    /**
     * Check if the Partition is full or not.
     *
     * @return true if full
     */
    public boolean isPartitionFull() {

        // Uses <=, so free space equal to the threshold already counts as full. With default
        // fractions, full implies near-full.
        return this.partitionSpaceLeft <= this.partitionFullThreshold;
    }

    /**
     * Check if the Partition is Near full or not full.
     *
     * @return true if Near Full
     */
    public boolean isPartitionNearFull() {
        return this.partitionSpaceLeft <= this.partitionNearFullThreshold;

    }

    public long getPartitionFullThreshold() {
        return partitionFullThreshold;
    }
}
