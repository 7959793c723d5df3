/*
 * Stand-in for JDK 8's jdk.Exported annotation, which later JDKs dropped: it marks a type as a
 * supported, exported API and does nothing else.
 */
package jdk;

import java.lang.annotation.Documented;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Documented
@Retention(RetentionPolicy.RUNTIME)
public @interface Exported {
}
