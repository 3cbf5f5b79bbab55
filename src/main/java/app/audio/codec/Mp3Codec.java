/*
 * Decodes an MP3 file into 16-bit signed little-endian PCM for the audio decoder interface. The
 * constructor saves a tag-stripped copy of the file to a temporary file and opens it twice. One
 * decoded stream is drained on a shared pool thread to count its bytes, and the other is handed
 * out through read. Metadata is built lazily from the target format and that counting task. close
 * cancels the count, closes the read-side streams and removes the temporary file, so it must be
 * called once decoding is done.
 */
package app.audio.codec;

import com.mpatric.mp3agic.InvalidDataException;
import com.mpatric.mp3agic.Mp3File;
import com.mpatric.mp3agic.NotSupportedException;
import com.mpatric.mp3agic.UnsupportedTagException;
import com.ixtavik.audiorepairengine.AudioRepairEngine;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.UnsupportedAudioFileException;

import javazoom.spi.mpeg.sampled.file.MpegAudioFileReader;

@SupportedExtensions(extensions = "mp3")
public class Mp3Codec implements AudioDecoder {    
    /**
     * Shared by every instance; shutdownLoaderPool swaps it for a fresh pool so instances created
     * afterwards can still submit.
     */
    private static ExecutorService loaderPool = Executors.newCachedThreadPool();
    private Mp3File mp3File;
    private Mp3StreamInfo metadata;
    private AudioInputStream decodedStream;
    private AudioInputStream rawStream;
    private AudioFormat sourceFormat;
    private AudioFormat targetFormat;
    private File tempFile;
    private FutureTask<Long> loadTask;

    public Mp3Codec() {
    }
    
    public Mp3Codec(String audioFile) throws                    UnsupportedAudioFileException, Exception {
        AudioRepairEngine engine = AudioRepairEngine.getInstance();
        tempFile = engine.createTempFile();
        
        try {
            // The copy saved below carries none of the custom, ID3v1 or ID3v2 tags.
            mp3File = new Mp3File(audioFile);
            mp3File.removeCustomTag();
            mp3File.removeId3v1Tag();
            mp3File.removeId3v2Tag();
            mp3File.save(tempFile.getAbsolutePath());
        } catch (IOException | UnsupportedTagException |
                 InvalidDataException | NotSupportedException e) {
            // Without a complete copy there is nothing whole to decode.
            engine.removeTempFile(tempFile);
            throw e;
        }
        AudioInputStream stream;
        try {
            // mp3spi's reader is asked directly: jaad's reader, also installed, may throw an
            // IOException on MP3 data, which AudioSystem passes on instead of asking the next.
            stream = new MpegAudioFileReader().getAudioInputStream(tempFile);
        } catch (UnsupportedAudioFileException | IOException ex) {
            engine.removeTempFile(tempFile);
            throw ex;
        }
        sourceFormat = stream.getFormat();
        // Same rate and channels as the source with 16 bits per sample, so a frame is channels * 2
        // bytes: stereo at 44100 Hz gives 4-byte frames and 176400 bytes per second.
        targetFormat = new AudioFormat(
            AudioFormat.Encoding.PCM_SIGNED, sourceFormat.getSampleRate(), BitDepth.BIT_16.getBits(),
            sourceFormat.getChannels(), sourceFormat.getChannels() * 2,
            sourceFormat.getSampleRate(), false
        );
        // The first stream goes only to the counting task; read uses a second, independent stream
        // over the same temporary file, so counting never consumes the bytes that read returns.
        this.loadTask = startLoading(AudioSystem.getAudioInputStream(targetFormat, stream));
        rawStream = new MpegAudioFileReader().getAudioInputStream(tempFile);
        decodedStream = AudioSystem.getAudioInputStream(targetFormat, rawStream);
    }
    
    public static void shutdownLoaderPool(){
        if(loaderPool != null){
            // shutdown lets running counts finish but refuses new ones; the replacement pool keeps
            // later constructors working.
            loaderPool.shutdown();
            loaderPool = Executors.newCachedThreadPool();
        }
    }

    @Override
    public AudioDecoder open(String path) throws Exception{
        boolean loadable = true;
        // The receiver only acts as a factory; the result is a new instance for the path.
        Mp3Codec mp3AudioCodec = new Mp3Codec(path);
        AudioInfo fileMetaData = mp3AudioCodec.getMetadata();
        if(fileMetaData != null){
            // Only mono or stereo with a positive rate and byte rate, and neither 1-bit nor 8-bit
            // depth, is accepted; a rejected codec is closed so its temporary file is removed.
            loadable &= (fileMetaData.getChannels() == 1 || fileMetaData.getChannels() == 2);
            loadable &= (fileMetaData.getSampleRate() > 0);
            loadable &= (fileMetaData.getBytesPerSecond() > 0);
            loadable &= (fileMetaData.getBitDepth() != BitDepth.BIT_1);
            loadable &= (fileMetaData.getBitDepth() != BitDepth.BIT_8);
        } else {
            loadable = false;
        }
        if (!loadable) {
            mp3AudioCodec.close();
        }
        return loadable ? mp3AudioCodec : null;
    }

    @Override
    public int read(byte[] b, int off, int len) {
        if(decodedStream != null){
            try {
                // Fewer than len bytes may come back; a negative count marks the end and closes
                // the stream.
                int read = decodedStream.read(b, off, len);
                if(read < 0){
                    decodedStream.close();
                }
                return read;
            } catch (IOException ex) {
                // A failed read is no end of stream.
                throw new UncheckedIOException(ex);
            }
        }
        // Reached only for a codec built with the no-argument constructor, which opens no stream.
        return -1;
    }
    
    /**
     * Returns the metadata of the decoded stream, creating it on first use.
     * @return the stream metadata.
     */
    @Override
    public AudioInfo getMetadata() {
        return getOrCreateMetadata();
    }

    @Override
    public AudioInfo getOrCreateMetadata() {
        if(metadata == null){
            // Built once and cached; it receives the counting task rather than a count, so it can
            // be made before the count finishes.
            metadata = new Mp3StreamInfo(targetFormat, loadTask);
        }
        return metadata;
    }
    
    @Override
    public void close() {
        // The loader only counts the decoded bytes, which nothing asks for once the file is closed.
        if (loadTask != null) {
            // cancel(true) interrupts the loader thread, which stops after its current chunk and
            // closes its own stream in its finally block.
            loadTask.cancel(true);
        }
        try {
            // Each close is tried separately so a failure on one still lets the other stream and
            // the temporary file be released.
            rawStream.close();
        } catch (IOException ex) {
            Logger.getLogger(Mp3Codec.class.getName()).log(Level.SEVERE, null, ex);
        }
        try {
            decodedStream.close();
        } catch (IOException ex) {
            Logger.getLogger(Mp3Codec.class.getName()).log(Level.SEVERE, null, ex);
        }
        AudioRepairEngine.getInstance().removeTempFile(tempFile);
    }
    
    private FutureTask<Long> startLoading(final AudioInputStream inputStream){
        Callable<Long> callable = new Callable(){
            
            public Long load() throws Exception{
                long totalBytes = 0;
                long readBytes;
                // Pool threads are reused, so this name stays until another load renames the
                // thread.
                Thread.currentThread().setName("MP3 Loader: " + mp3File.getFilename());
                byte[] readBuffer = new byte[10240];
                try{
                    do{
                        readBytes = inputStream.read(readBuffer);
                        // A negative end-of-stream count is clamped so it never lowers the total;
                        // a 25000-byte stream reads 10240, 10240, 4520, then -1, giving 25000. A
                        // zero-byte read or an interrupt also ends the loop.
                        totalBytes += Math.max(readBytes, 0);
                    } while(readBytes > 0 && !Thread.currentThread().isInterrupted());
                }catch(IOException ex){
                    Logger.getLogger(Mp3Codec.class.getName()).log(Level.SEVERE, null, ex);
                }finally{
                    try {
                        inputStream.close();
                    } catch (IOException ex) {
                        Logger.getLogger(Mp3Codec.class.getName()).log(Level.SEVERE, null, ex);
                    }
                }
                // After a failed read, the bytes counted so far are still returned, so the error
                // is only logged and never reaches the future.
                return totalBytes;
            }

            @Override
            public Object call() throws Exception{
                return load();
            }
        };
        // The cached pool's submit wraps the callable in a FutureTask, which is what makes this
        // cast hold.
        return (FutureTask<Long>) loaderPool.submit(callable);
    }
}
