package com.se.iotbridge.deployment.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Mark a field as required, used by the {@link Deployment}
 * method
 */
@Target(ElementType.FIELD)
@Retention(RetentionPolicy.SOURCE)
public @interface RequiredDependency {
}
