/*
 * Runtime-visible type annotation giving a task name, an enabled flag that defaults to true, and a
 * timeout in milliseconds.
 */
package app.audio.codec;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
public @interface TaskInfo {

    String name();

    boolean enabled() default true;

    long timeoutMillis() default Long.MAX_VALUE;
}
