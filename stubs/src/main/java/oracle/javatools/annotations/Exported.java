/*
 * Stand-in for the annotation of the same name in the vendor's tools library, which no public
 * registry serves: it marks a type or member as part of the published API and does nothing else.
 */
package oracle.javatools.annotations;

import java.lang.annotation.Documented;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Documented
@Retention(RetentionPolicy.CLASS)
public @interface Exported {
}
