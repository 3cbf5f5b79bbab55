/*
 * Contract for a progress indicator: maximum, current value, step size, visibility and reset.
 */
package app.audio.codec;

public interface ProgressDisplay {

    public void setMaximum(int maximum);

    public int getMaximum();

    public void setValue(int value);

    public void setProgressStep(int value);

    public void setVisible(boolean visible);

    public boolean isVisible();

    public void reset();
}
