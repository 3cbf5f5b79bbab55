/*
 * Holds a reader's read buffer, its current resource and a saved mdat position, each exposed
 * through a getter and setter pair, apart from the buffer.
 */
package app.audio.codec;

import app.audio.codec.StepTask.ReadBuffer;

class ReaderState {

    protected ReadBuffer buffer;
    protected Resource resource;
    /**
     * Stays 0 until setSavedMdatPos stores another value.
     */
    protected int savedMdatPos = 0;

    public ReaderState() {
        // The buffer is created once here and never replaced; resource stays null until
        // setResource is called.
        buffer = new ReadBuffer();
    }

    public ReadBuffer getBuffer() {
        return buffer;
    }

    public Resource getResource() {
        return resource;
    }

    public void setResource(Resource res) {
        resource = res;
    }

    public int getSavedMdatPos() {
        return savedMdatPos;
    }

    public void setSavedMdatPos(int saved_mdat_pos) {
        this.savedMdatPos = saved_mdat_pos;
    }

}
