/*
 * Wraps a Boolean with a label and renders it as label=ON or label=OFF.
 */
package app.audio.codec;

public class LabeledBoolean extends ValueWrapper<Boolean> {
  private final String label;

  public LabeledBoolean(Boolean value, String label) {
    super(value);
    this.label = label;
  }

  @Override
  public String stringify(Boolean value) {
    return value ? label + "=ON" : label + "=OFF";
  }
}
