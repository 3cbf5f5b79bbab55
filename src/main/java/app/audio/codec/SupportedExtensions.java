package app.audio.codec;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Annotation to denote the supported file extensions for a specific AudioDecoder class.
 * 
 * An array is used so that a class can support more than a single extension.
 *
 */

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE) //can use in classes only.
public @interface SupportedExtensions
{
	/**
	 * Extensions are written without a leading dot, as in M4aSource's "m4a".
	 */
	String[] extensions();
}
