/*
 * Reads the SupportedExtensions annotation from a decoder's runtime class to list its file
 * extensions, or returns null when the annotation is absent.
 */
package app.audio.codec;

public class CodecTags {

    public static String[] getExtensions( AudioDecoder audioCodec ) {
        Class<? extends AudioDecoder> codecClass = audioCodec.getClass();
        SupportedExtensions annotation = codecClass.getAnnotation(SupportedExtensions.class);

        if ( annotation != null ) {
            return annotation.extensions();
        }
        else {
            return null;
        }
    }
}
