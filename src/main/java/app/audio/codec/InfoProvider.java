/*
 * Single-method interface for objects that can supply an AudioInfo.
 */
package app.audio.codec;

public interface InfoProvider {

    AudioInfo getInfo();
}
