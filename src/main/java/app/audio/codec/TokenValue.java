/*
 * Supplies the text that a template substitutes for a registered token.
 */
package app.audio.codec;

public interface TokenValue {
    public String getText();
}
