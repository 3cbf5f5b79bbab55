package app.audio.codec;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

import net.sourceforge.jaad.aac.Decoder;
import net.sourceforge.jaad.aac.SampleBuffer;
import net.sourceforge.jaad.mp4.MP4Container;
import net.sourceforge.jaad.mp4.api.AudioTrack;
import net.sourceforge.jaad.mp4.api.Frame;
import net.sourceforge.jaad.mp4.api.Movie;

/**
 * Reads the AAC track of an MP4 file and supplies it as decoded PCM bytes.
 */
public class AacStreamReader {

    private final RandomAccessFile file; // closed when decoding ends
    private final MP4Container container;
    private final Movie movie;
    private AudioInfo streamInfo;

    private final AudioTrack audioTrack; // audio data stream
    private final Decoder aacDecoder; // aac decoder

    private byte[] pendingChunk = null;

    private long bytesQueued;
    private long bytesRead;
    private final long totalBytes;

    private final BlockingQueue<PcmChunk> decodedQueue; // {Max Chunks = 10}

    private final DecodeRunnable decodeTask; // runnable that does the work
    private Thread decodeThread = null; // reference to the decode thread

    public AacStreamReader(String filePath) throws FileNotFoundException, IOException {
        // Holds at most 10 decoded chunks, so the decoder blocks on put and memory stays bounded
        // ahead of the reader.
        decodedQueue = new ArrayBlockingQueue<>(10);
        decodeTask = new DecodeRunnable();

        file = new RandomAccessFile(filePath, "r");
        try {
            container = new MP4Container(file);
            movie = container.getMovie();

            // Uses the first AAC track; a file without one fails here with an index exception.
            audioTrack = (AudioTrack) movie.getTracks(AudioTrack.AudioCodec.AAC).get(0);
            aacDecoder = new Decoder(audioTrack.getDecoderSpecificInfo());

            // Channels come from the decoder's config: an MP4 sample entry may say 2 for a mono stream.
            streamInfo = new PcmInfo(
                    audioTrack.getSampleSize(),
                    aacDecoder.getConfig().getChannelConfiguration().getChannelCount(),
                    audioTrack.getSampleRate(),
                    movie.getDuration());
        } catch (IOException | RuntimeException ex) {
            // A file this reader can't take is closed again before the failure is passed on.
            file.close();
            throw ex;
        }

        // Upper limit on bytes taken from the queue; once reached, no further chunks are taken
        // even if more were decoded.
        this.totalBytes = streamInfo.getTotalBytes();

        // Decoding starts at construction, so chunks are already queued before the first read.
        startDecodeThread();
    }

    public AudioInfo getStreamInfo(){
        return streamInfo;
    }

// ---------------------------------------------- Decode Thread ---------------------------------------------------

    private void startDecodeThread(){
        // Starts a thread only when none is running, so two decoders never read the same track.
        if(decodeThread == null || !decodeThread.isAlive()){
            decodeThread = new Thread(decodeTask);
            decodeThread.setName("AAC Decoder");
            decodeThread.setPriority(Thread.MAX_PRIORITY);
            decodeThread.start();
        }
    }

    public int read(byte[] buffer, int offset, int length) {
        int readBytes = 0;

        // The full length is always copied, so bytes past readBytes are zero at the end of the
        // stream; buffer needs room for offset + length.
        byte[] range = new byte[length];
        try {
            readBytes = fillBuffer(range);
            System.arraycopy(range,0,buffer,offset, length);
        }catch (InterruptedException ex){
            readBytes = -1;
        }

        bytesRead += readBytes;
        return readBytes;
    }

    private int fillBuffer(byte[] buffer) throws InterruptedException {
        // {If there are enough bytes in a pending chunk, loop and return the buffer filled}

        int readByte = 0;
        // Returns fewer bytes than requested only when no chunk can be taken: the byte limit is
        // reached, or the decoder has stopped and the queue is empty.
        while(readByte < buffer.length) {

            if(pendingChunk == null) {
                if (this.totalBytes > this.bytesQueued && (this.decodeThread.isAlive() || !this.decodedQueue.isEmpty())) {
                    // Waits for the decoder to put a chunk, looking again meanwhile whether it
                    // still runs: it stops early on a frame it can't decode.
                    PcmChunk data = this.decodedQueue.poll(100, TimeUnit.MILLISECONDS);
                    if (data == null) {
                        continue;
                    }
                    this.pendingChunk = new byte[data.getLength()];

                    // Counted when taken from the queue, not when delivered to a caller.
                    bytesQueued += data.getLength();
                    System.arraycopy(data.getPcm(), 0, this.pendingChunk, 0, data.getLength());
                }else{
                    return readByte;
                }
            }

            // A chunk that does not fit is split: with 1000 bytes of space and a 4096-byte chunk,
            // 1000 are copied and 3096 stay pending for the next call.
            if(this.pendingChunk.length <= buffer.length - readByte) {
                System.arraycopy(this.pendingChunk, 0, buffer, readByte, this.pendingChunk.length);

                // update the position from which to copy the data
                readByte += this.pendingChunk.length;
                this.pendingChunk = null;
            }else{

                // the space left in the buffer
                int space = buffer.length - readByte;

                // the bytes of the pending chunk that do not fit into the buffer
                byte[] remainder = new byte[this.pendingChunk.length - space];

                // copy up the value that fills the buffer to the max, make the buffer index travel up the same
                System.arraycopy(this.pendingChunk, 0, buffer, readByte, space);
                // copy the remaining values on the new pending chunk keeping it's pointer
                System.arraycopy(this.pendingChunk, space, remainder, 0, remainder.length);
                // make the new chunk of remaining bytes the new pending chunk
                this.pendingChunk = remainder;

                // update the buffer so that we position at end when we return supplied
                readByte += buffer.length - readByte;
            }
        }

        return readByte;
    }


    void stopDecodeThread(){
        // The interrupt ends the decode loop, also while it is blocked on a full queue.
        if (this.decodeThread != null && this.decodeThread.isAlive())
            this.decodeThread.interrupt();

        this.decodeThread = null;
    }

    private class DecodeRunnable implements Runnable{

        private Frame currentFrame;
        @Override
        public void run() {
            try{
                while(audioTrack.hasMoreFrames() && !Thread.currentThread().isInterrupted()){

                    SampleBuffer sampleBuffer = new SampleBuffer();
                    // Decoded PCM is produced little-endian.
                    sampleBuffer.setBigEndian(false);

                    currentFrame = audioTrack.readNextFrame();
                    aacDecoder.decodeFrame(currentFrame.getData(), sampleBuffer);

                    // Blocks while 10 chunks wait, so decoding keeps pace with reading.
                    decodedQueue.put(new PcmChunk(sampleBuffer.getData()));
                }
            } catch (IOException | InterruptedException ex) {
                // A read error or interrupt ends decoding after logging; readers then only drain
                // what is already queued.
                Logger.getLogger(AacStreamReader.class.getName()).log(Level.SEVERE, null, ex);
            } finally {
                // Only this thread reads the file once construction is done.
                try {
                    file.close();
                } catch (IOException ex) {
                    Logger.getLogger(AacStreamReader.class.getName()).log(Level.SEVERE, null, ex);
                }
            }
        }
    }

    private class PcmChunk{
        /**
         * Keeps the given array without copying.
         */
        private final byte[] pcm;

        public PcmChunk(byte[] pcmBytes){
            pcm = pcmBytes;
        }

        public byte[] getPcm(){
            return pcm;
        }

        public int getLength(){
            return pcm.length;
        }
    }
}
