package com.se.gxl.forum.service.networking.models.apply;

/**
 * Progress of a networking configuration apply: completion in percent, remaining time and whether
 * it is still running.
 */
public class ConfigurationManagement {
    public Integer remainingTime;
    public Boolean isRunning;
    public Integer completion;

    /**
     * Unset fields print as null, so a partly read progress still logs every field.
     */
    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("ConfigurationManagement{");
        sb.append("remainingTime=").append(remainingTime);
        sb.append(", isRunning=").append(isRunning);
        sb.append(", completion=").append(completion);
        sb.append('}');
        return sb.toString();
    }
}
