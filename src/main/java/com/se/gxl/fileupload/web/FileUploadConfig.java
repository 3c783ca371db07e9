/*
 * Holds one upload route's settings as a Jackson-bound bean, where each field is read from and
 * written to the JSON key of the same name. The class-level annotations drop null fields on output
 * and fix the key order. Fields left out of the JSON keep their initializers: the four Boolean
 * switches start false, the extension list starts as the single wildcard "*", and both size limits
 * start at -1. FileUploadConfigReader deserializes files into this type, and
 * FileUploadConfigurator reads it on every request. equals, hashCode and toString cover all twelve
 * fields.
 */
package com.se.gxl.fileupload.web;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import java.util.Collections;
import java.util.List;
import java.util.Objects;

/**
 * NON_NULL only affects writing, where it omits fields that are still null, such as an unset
 * timeout or mqttAddress; reading is unchanged.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonPropertyOrder({
        "endpoint",
        "uploadPath",
        "fixedFileName",
        "timeout",
        "useFixedFileName",
        "useOriginalFileName",
        "sendMqttNotification",
        "mqttAddress",
        "wipeBeforeUploading",
        "allowedExtensions",
        "singleFileSizeLimit",
        "directorySizeLimit"
})
public class FileUploadConfig {

    // Path the POST route is registered on; it has no default, so a config without the key leaves
    // it null.
    @JsonProperty("endpoint")
    private String endpoint;

    // Used as BodyHandler's uploads directory and as a string prefix that target and deleted paths
    // must start with. Those paths are compared as normalized strings, so a value such as "./up"
    // would not prefix-match the normalized "up/a".
    @JsonProperty("uploadPath")
    private String uploadPath;

    // Joined onto uploadPath to form the target path when useFixedFileName is true.
    @JsonProperty("fixedFileName")
    private String fixedFileName;

    // In seconds; it is multiplied by 1000 for the per-request timer and has no default.
    @JsonProperty("timeout")
    private Integer timeout;

    // When true, it takes precedence over useOriginalFileName in getTargetFileName.
    @JsonProperty("useFixedFileName")
    private Boolean useFixedFileName = false;

    // When true and the fixed name is off, the client-supplied file name is resolved under
    // uploadPath. When both switches are false, the file keeps BodyHandler's generated name.
    @JsonProperty("useOriginalFileName")
    private Boolean useOriginalFileName = false;

    // A notification is published only when this is true, a sender exists and the response status
    // is 201.
    @JsonProperty("sendMqttNotification")
    private Boolean sendMqttNotification = false;

    // Topic prefix; "/added" is appended to it when publishing.
    @JsonProperty("mqttAddress")
    private String mqttAddress;

    // When true, the entries of uploadPath are deleted before the request body is read.
    @JsonProperty("wipeBeforeUploading")
    private Boolean wipeBeforeUploading = false;

    // Suffixes matched case-insensitively against the client's file name, where any "*" entry
    // accepts every name. An empty list accepts no file at all.
    @JsonProperty("allowedExtensions")
    private List<String> allowedExtensions = Collections.singletonList("*");

    // Byte limit for a single file; a negative value disables the check, so the -1 default means
    // unlimited. A file exactly at the limit passes.
    @JsonProperty("singleFileSizeLimit")
    private Integer singleFileSizeLimit = -1;

    // Limit on the summed size of the upload directory's direct entries, which already include the
    // newly stored file when checked; a negative value disables it.
    @JsonProperty("directorySizeLimit")
    private Integer directorySizeLimit = -1;

    @JsonProperty("endpoint")
    public String getEndpoint() {
        return endpoint;
    }

    @JsonProperty("endpoint")
    public void setEndpoint(String endpoint) {
        this.endpoint = endpoint;
    }

    @JsonProperty("uploadPath")
    public String getUploadPath() {
        return uploadPath;
    }

    @JsonProperty("uploadPath")
    public void setUploadPath(String uploadPath) {
        this.uploadPath = uploadPath;
    }

    @JsonProperty("fixedFileName")
    public String getFixedFileName() {
        return fixedFileName;
    }

    @JsonProperty("fixedFileName")
    public void setFixedFileName(String fixedFileName) {
        this.fixedFileName = fixedFileName;
    }

    @JsonProperty("timeout")
    public Integer getTimeout() {
        return timeout;
    }

    @JsonProperty("timeout")
    public void setTimeout(Integer timeout) {
        this.timeout = timeout;
    }

    @JsonProperty("useFixedFileName")
    public Boolean getUseFixedFileName() {
        return useFixedFileName;
    }

    @JsonProperty("useFixedFileName")
    public void setUseFixedFileName(Boolean useFixedFileName) {
        this.useFixedFileName = useFixedFileName;
    }

    @JsonProperty("useOriginalFileName")
    public Boolean getUseOriginalFileName() {
        return useOriginalFileName;
    }

    @JsonProperty("useOriginalFileName")
    public void setUseOriginalFileName(Boolean useOriginalFileName) {
        this.useOriginalFileName = useOriginalFileName;
    }

    @JsonProperty("sendMqttNotification")
    public Boolean getSendMqttNotification() {
        return sendMqttNotification;
    }

    @JsonProperty("sendMqttNotification")
    public void setSendMqttNotification(Boolean sendMqttNotification) {
        this.sendMqttNotification = sendMqttNotification;
    }

    @JsonProperty("mqttAddress")
    public String getMqttAddress() {
        return mqttAddress;
    }

    @JsonProperty("mqttAddress")
    public void setMqttAddress(String mqttAddress) {
        this.mqttAddress = mqttAddress;
    }

    @JsonProperty("wipeBeforeUploading")
    public Boolean getWipeBeforeUploading() {
        return wipeBeforeUploading;
    }

    @JsonProperty("wipeBeforeUploading")
    public void setWipeBeforeUploading(Boolean wipeBeforeUploading) {
        this.wipeBeforeUploading = wipeBeforeUploading;
    }

    @JsonProperty("allowedExtensions")
    public List<String> getAllowedExtensions() {
        return allowedExtensions;
    }

    @JsonProperty("allowedExtensions")
    public void setAllowedExtensions(List<String> allowedExtensions) {
        this.allowedExtensions = allowedExtensions;
    }

    @JsonProperty("singleFileSizeLimit")
    public Integer getSingleFileSizeLimit() {
        return singleFileSizeLimit;
    }

    @JsonProperty("singleFileSizeLimit")
    public void setSingleFileSizeLimit(Integer singleFileSizeLimit) {
        this.singleFileSizeLimit = singleFileSizeLimit;
    }

    @JsonProperty("directorySizeLimit")
    public Integer getDirectorySizeLimit() {
        return directorySizeLimit;
    }

    @JsonProperty("directorySizeLimit")
    public void setDirectorySizeLimit(Integer directorySizeLimit) {
        this.directorySizeLimit = directorySizeLimit;
    }

    // Uses getClass rather than instanceof, so a subclass instance never equals a plain
    // FileUploadConfig. The extension lists must match element by element and in order.
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        FileUploadConfig that = (FileUploadConfig) o;
        return Objects.equals(endpoint, that.endpoint) &&
                Objects.equals(uploadPath, that.uploadPath) &&
                Objects.equals(fixedFileName, that.fixedFileName) &&
                Objects.equals(timeout, that.timeout) &&
                Objects.equals(useFixedFileName, that.useFixedFileName) &&
                Objects.equals(useOriginalFileName, that.useOriginalFileName) &&
                Objects.equals(sendMqttNotification, that.sendMqttNotification) &&
                Objects.equals(mqttAddress, that.mqttAddress) &&
                Objects.equals(wipeBeforeUploading, that.wipeBeforeUploading) &&
                Objects.equals(allowedExtensions, that.allowedExtensions) &&
                Objects.equals(singleFileSizeLimit, that.singleFileSizeLimit) &&
                Objects.equals(directorySizeLimit, that.directorySizeLimit);
    }

    @Override
    public int hashCode() {
        // Hashes exactly the fields that equals compares, so configs that are equal also hash
        // alike.
        return Objects.hash(endpoint, uploadPath, fixedFileName, timeout, useFixedFileName, useOriginalFileName,
                sendMqttNotification, mqttAddress, wipeBeforeUploading, allowedExtensions, singleFileSizeLimit, directorySizeLimit);
    }

    @Override
    public String toString() {
        // String fields are wrapped in single quotes, so a null prints as 'null'. This is the text
        // FileUploadConfigReader logs after parsing a file.
        return "FileUploadConfig{" +
                "endpoint='" + endpoint + '\'' +
                ", uploadPath='" + uploadPath + '\'' +
                ", fixedFileName='" + fixedFileName + '\'' +
                ", timeout=" + timeout +
                ", useFixedFileName=" + useFixedFileName +
                ", useOriginalFileName=" + useOriginalFileName +
                ", sendMqttNotification=" + sendMqttNotification +
                ", mqttAddress='" + mqttAddress + '\'' +
                ", wipeBeforeUploading=" + wipeBeforeUploading +
                ", allowedExtensions=" + allowedExtensions +
                ", singleFileSizeLimit=" + singleFileSizeLimit +
                ", directorySizeLimit=" + directorySizeLimit +
                '}';
    }
}
