/*
 * Declares a method annotation, kept at runtime so reflection can read it, whose single value
 * names the Lifecycle.Event tied to the marked method.
 */
package unnamed;

import androidx.lifecycle.Lifecycle;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface LifecycleEventHandler {
  Lifecycle.Event value();
}
