package com.se.iotbridge.deployment.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Mark this class as a deployable, this will trigger an annotation generator
 * that will generate a wrapper class.
 *
 * The resulting class will implement {@link com.se.iotbridge.deployment.api.Deployable}
 * and will take all methods marked / annotated with {@link Deployment},
 * {@link ShutDown}, {@link StartupComplete} and use them for the deploy / shutdown
 * / startup complete method in the Deployable implementation.
 *
 * It will also take all {@link ProvidedDependency}, and
 * {@link RequiredDependency} and add them in the {@link com.se.iotbridge.deployment.api.Deployable#getProvidedDependencies()}
 * and {@link com.se.iotbridge.deployment.api.Deployable#getRequiredDependencies()}
 */

@Target(ElementType.TYPE)
@Retention(RetentionPolicy.SOURCE)
public @interface DeployableGeneration {
}
