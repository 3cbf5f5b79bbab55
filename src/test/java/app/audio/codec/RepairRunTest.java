/*
 * Drives whole repair batches through ProcessingManager and checks row states, output names,
 * sample contents, tags and temporary files. Inputs are 16-bit stereo WAVs that wav builds from
 * one function per channel. settings builds RepairJobSettings through its private constructor by
 * reflection. run queues the rows in a fresh QueueTableModel, starts the singleton manager on one
 * thread and polls until it reports STOPPED. read decodes outputs into whole arrays with
 * DecodingTest's controller. The last test builds the export chain directly to check that write
 * failures surface as UncheckedIOException.
 */
package app.audio.codec;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ixtavik.audiorepairengine.AudioRepairEngine;
import com.ixtavik.audiorepairengine.gui.main.AudioFileItem;
import com.ixtavik.audiorepairengine.gui.main.ItemState;
import com.ixtavik.audiorepairengine.gui.main.QueueTableModel;
import com.ixtavik.audiorepairengine.gui.main.RepairJobSettings;

import java.io.File;
import java.io.UncheckedIOException;
import java.lang.reflect.Constructor;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.function.IntToDoubleFunction;

import org.jaudiotagger.audio.AudioFile;
import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.tag.FieldKey;
import org.jaudiotagger.tag.Tag;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Repair runs as Start makes them: settings into ProcessingManager, one RepairJob per pending row,
 * the output read back through AudioController. Every run here is in free mode.
 */
public class RepairRunTest {

    /**
     * Input sample rate, also used as the frame count of a one-second input.
     */
    private static final int RATE = 44100;

    @TempDir
    Path dir;

    /**
     * One decoded file: its sample rate and each channel as doubles at full scale 1.
     */
    record Audio(int rate, double[] left, double[] right) { }

    /**
     * Arguments follow the reflected constructor's order. The third boolean is true exactly when
     * an output folder is given, the fourth is always false, and the last int is always 5. A
     * change to the constructor's parameters breaks this lookup at run time, not at compile time.
     */
    static RepairJobSettings settings(boolean repair, boolean filter, boolean deEmphasis, FilterType type,
            int rate, AudioFileType format, String grammar, String outputPath) throws Exception {
        Constructor<RepairJobSettings> c = RepairJobSettings.class.getDeclaredConstructor(boolean.class,
                boolean.class, boolean.class, boolean.class, boolean.class, String.class, String.class,
                FilterType.class, int.class, AudioFileType.class, int.class);
        c.setAccessible(true);
        return c.newInstance(repair, filter, outputPath != null, false, deEmphasis, outputPath, grammar, type, rate,
                format, 5);
    }

    /** Starts a batch of the rows on one thread and waits until the manager has stopped it. */
    private static void run(RepairJobSettings settings, AudioFileItem... rows) throws Exception {
        QueueTableModel model = new QueueTableModel();
        for (AudioFileItem row : rows) {
            model.addItem(row);
        }
        ProcessingManager manager = ProcessingManager.getInstance();
        manager.setTableModel(model);
        manager.start(settings, 1);
        long end = System.currentTimeMillis() + 180_000;
        while (manager.getState() != ControllerState.STOPPED) {
            assertTrue(System.currentTimeMillis() < end, "batch did not end");
            Thread.sleep(20);
        }
    }

    /** A 16-bit stereo WAV of the given length whose samples the two functions give (full scale 1). */
    public static File wav(Path dir, String name, int frames, IntToDoubleFunction left, IntToDoubleFunction right) throws Exception {
        ByteBuffer b = ByteBuffer.allocate(44 + frames * 4).order(ByteOrder.LITTLE_ENDIAN);
        b.put("RIFF".getBytes()).putInt(36 + frames * 4).put("WAVE".getBytes());
        b.put("fmt ".getBytes()).putInt(16).putShort((short) 1).putShort((short) 2).putInt(RATE)
                .putInt(RATE * 4).putShort((short) 4).putShort((short) 16);
        b.put("data".getBytes()).putInt(frames * 4);
        for (int i = 0; i < frames; i++) {
            b.putShort((short) Math.round(left.applyAsDouble(i) * 32767));
            b.putShort((short) Math.round(right.applyAsDouble(i) * 32767));
        }
        File file = dir.resolve(name).toFile();
        Files.write(file.toPath(), b.array());
        return file;
    }

    private static IntToDoubleFunction sine(double amplitude, double hertz, double phase) {
        // Sample i is amplitude × sin(2π × hertz × i / RATE + phase).
        return i -> amplitude * Math.sin(2 * Math.PI * hertz * i / RATE + phase);
    }

    /**
     * Every block of up to 4096 frames is kept first, because the total length is known only at
     * the end of the stream. The blocks are then copied into two arrays, and the rate is read
     * before close.
     */
    private static Audio read(File file) {
        AudioController controller = DecodingTest.controller();
        assertTrue(controller.open(file.getPath()), file + " does not open");
        List<StereoBuffer> blocks = new ArrayList<>();
        int frames = 0;
        for (StereoBuffer block; (block = controller.readFrames(4096)) != null; frames += block.getLength()) {
            blocks.add(block);
        }
        double[] left = new double[frames];
        double[] right = new double[frames];
        int at = 0;
        for (StereoBuffer block : blocks) {
            System.arraycopy(block.getLeftChannel(), 0, left, at, block.getLength());
            System.arraycopy(block.getRightChannel(), 0, right, at, block.getLength());
            at += block.getLength();
        }
        int rate = controller.getAudioInfo().getSampleRate();
        controller.close();
        return new Audio(rate, left, right);
    }

    private static long tempFileCount() throws Exception {
        // Counts the entries in the program's data directory, for before-and-after comparisons
        // around a run.
        try (var files = Files.list(AudioRepairEngine.getDataDirectory())) {
            return files.count();
        }
    }

    /**
     * Root mean square over samples from index from up to, but excluding, to; to must exceed from.
     * A sine of amplitude a gives about a/√2.
     */
    private static double rms(double[] samples, int from, int to) {
        double sum = 0;
        for (int i = from; i < to; i++) {
            sum += samples[i] * samples[i];
        }
        return Math.sqrt(sum / (to - from));
    }

    @Test
    void passRunKeepsSamplesAndTagsCountsNamesAndSkipsBrokenRows() throws Exception {
        // One second: a 0.5 × 440 Hz sine on the left and a -0.3 × 660 Hz sine with phase 1 on the
        // right.
        File input = wav(dir, "take.wav", RATE, sine(0.5, 440, 0), sine(-0.3, 660, 1));
        // jaudiotagger adds title, artist and album tags to the input, which the outputs must
        // carry over.
        AudioFile tagged = AudioFileIO.read(input);
        Tag tag = tagged.getTagOrCreateAndSetDefault();
        tag.setField(FieldKey.TITLE, "A Title");
        tag.setField(FieldKey.ARTIST, "An Artist");
        tag.setField(FieldKey.ALBUM, "An Album");
        tagged.commit();
        // Two rows share one input and one relative path, so the second output must get a distinct
        // name, take_out_1.wav.
        AudioFileItem first = new AudioFileItem(input, Path.of("take.wav"));
        AudioFileItem second = new AudioFileItem(input, Path.of("take.wav"));
        // gone.wav does not exist, and bad.wav has a RIFF prefix but no readable audio; both rows
        // must end in ERROR without leaving an output.
        AudioFileItem gone = new AudioFileItem(dir.resolve("gone.wav").toFile(), Path.of("gone.wav"));
        File garbage = dir.resolve("bad.wav").toFile();
        Files.write(garbage.toPath(), "RIFF not really audio".getBytes());
        AudioFileItem bad = new AudioFileItem(garbage, Path.of("bad.wav"));

        // No repair, filter or de-emphasis, WAV at 44100 Hz, names from [Name]_out and no output
        // folder. The outputs are expected beside the inputs.
        run(settings(false, false, false, FilterType.FIR, 44100, AudioFileType.WAV, "[Name]_out", null),
                first, gone, bad, second);

        assertEquals(ItemState.PASS, first.getState());
        assertEquals(ItemState.PASS, second.getState());
        assertEquals(200, first.getTotalProgressValue());
        assertEquals(ItemState.ERROR, gone.getState());
        assertEquals(ItemState.ERROR, bad.getState());
        assertFalse(dir.resolve("gone_out.wav").toFile().exists());
        assertFalse(dir.resolve("bad_out.wav").toFile().exists());
        Audio in = read(input);
        for (String name : new String[] {"take_out.wav", "take_out_1.wav"}) {
            File output = dir.resolve(name).toFile();
            Audio out = read(output);
            assertEquals(RATE, out.rate());
            assertEquals(in.left().length, out.left().length, name);
            for (int i = 0; i < in.left().length; i++) {
                // Delta 0: a pass run must reproduce every sample exactly.
                assertEquals(in.left()[i], out.left()[i], 0.0, name);
                assertEquals(in.right()[i], out.right()[i], 0.0, name);
            }
            Tag copied = AudioFileIO.read(output).getTag();
            assertEquals("A Title", copied.getFirst(FieldKey.TITLE));
            assertEquals("An Artist", copied.getFirst(FieldKey.ARTIST));
            assertEquals("An Album", copied.getFirst(FieldKey.ALBUM));
        }
    }

    @Test
    void truePeakAboveFullScaleIsScaledDownIntoAiff() throws Exception {
        // A quarter-rate tone at 45 degrees: the samples reach 0.919, the wave between them 1.3.
        IntToDoubleFunction tone = sine(1.3, RATE / 4.0, Math.PI / 4);
        AudioFileItem row = new AudioFileItem(wav(dir, "hot.wav", RATE, tone, tone), Path.of("hot.wav"));

        // Repair is on, and the output is AIFF with the [ISPR] token in its name.
        run(settings(true, false, false, FilterType.FIR, 44100, AudioFileType.AIFF, "[Name] [ISPR]", null), row);

        assertEquals(ItemState.ISP_CORRECTED, row.getState());
        // A factor of about 1/1.3 ≈ 0.769 brings the 1.3 true peak down to full scale.
        assertEquals(1 / 1.3, row.getScalingFactor(), 0.01);
        // The output is named with .aif, and the token [ISPR] became ISPR=ON.
        Audio out = read(dir.resolve("hot ISPR=ON.aif").toFile());
        assertEquals(RATE, out.left().length);
        double peak = 0;
        for (double sample : out.left()) {
            peak = Math.max(peak, Math.abs(sample));
        }
        // The 0.919 sample peak scaled by 1/1.3 gives about 0.707.
        assertEquals(0.919 / 1.3, peak, 0.01);
    }

    @Test
    void filterRendersAtTheChosenRateIntoTheOutputFolder() throws Exception {
        // A 1000 Hz sine at 0.5 on the left and a 3000 Hz sine at 0.25 on the right.
        File input = wav(dir, "tone.wav", RATE, sine(0.5, 1000, 0), sine(0.25, 3000, 0));
        Audio in = read(input);
        String folder = dir.resolve("out").toString();
        Files.createDirectories(dir.resolve("out"));
        // The relative path sub/tone.wav must reappear under the output folder as out/sub.
        AudioFileItem row = new AudioFileItem(input, Path.of("sub", "tone.wav"));
        long tempFiles = tempFileCount();

        run(settings(false, true, false, FilterType.FIR, 88200, AudioFileType.FLAC,
                "[Name]_[Filter]_[SampleRate]_[DeEmphasis]", folder), row);

        assertEquals(ItemState.FILTERED, row.getState());
        assertEquals(200, row.getTotalProgressValue());
        // [Filter] became FIR, [SampleRate] became 88.2kHz and [DeEmphasis] became DeEmphasis=OFF.
        Audio out = read(dir.resolve("out/sub/tone_FIR_88.2kHz_DeEmphasis=OFF.flac").toFile());
        assertEquals(88200, out.rate());
        assertEquals(2 * RATE, out.left().length);
        // In line with the input: every second frame is an input frame, between them the wave.
        for (int i = 1000; i < RATE - 1000; i++) {
            // Output frame 2i+1 lies half an input frame after frame i, hence (i + 0.5)/RATE in
            // the expected sine. The first and last 1000 frames are skipped to avoid the filter's
            // edges.
            assertEquals(in.left()[i], out.left()[2 * i], 0.002);
            assertEquals(0.5 * Math.sin(2 * Math.PI * 1000 * (i + 0.5) / RATE), out.left()[2 * i + 1], 0.002);
        }
        assertEquals(tempFiles, tempFileCount(), "temp files left");

        AudioFileItem again = new AudioFileItem(input, Path.of("tone.wav"));
        // FIRSLOW at the input rate writes a WAV whose [Filter] token becomes "FIR slow".
        run(settings(false, true, false, FilterType.FIRSLOW, 44100, AudioFileType.WAV, "[Name] [Filter]", null),
                again);
        out = read(dir.resolve("tone FIR slow.wav").toFile());
        assertEquals(RATE, out.rate());
        assertEquals(RATE, out.left().length);
        // At an unchanged rate, the 3000 Hz channel must keep its RMS, about 0.25/√2 ≈ 0.177,
        // within 0.003.
        assertEquals(rms(in.right(), 1000, RATE - 1000), rms(out.right(), 1000, RATE - 1000), 0.003);
    }

    @Test
    void deEmphasisLowersTheTrebleOnly() throws Exception {
        // A 100 Hz sine on the left and a 15 kHz sine on the right, both at 0.5.
        File input = wav(dir, "bright.wav", RATE, sine(0.5, 100, 0), sine(0.5, 15000, 0));
        AudioFileItem row = new AudioFileItem(input, Path.of("bright.wav"));

        run(settings(false, false, true, FilterType.FIR, 44100, AudioFileType.WAV, "[Name] de", null), row);

        // De-emphasis alone leaves the row in PASS, not FILTERED.
        assertEquals(ItemState.PASS, row.getState());
        Audio out = read(dir.resolve("bright de.wav").toFile());
        // Each RMS is divided by the input sine's RMS, 0.5/√2, so 1 means unchanged. The first
        // 4410 frames (0.1 s) are skipped so the filter's start-up is not measured.
        double bass = rms(out.left(), 4410, RATE) / (0.5 / Math.sqrt(2));
        double treble = rms(out.right(), 4410, RATE) / (0.5 / Math.sqrt(2));
        assertEquals(1, bass, 0.03);
        // The 15 kHz tone must keep between 25 % and 40 % of its level, while the 100 Hz tone
        // stays within 3 %.
        assertTrue(treble < 0.4 && treble > 0.25, "treble kept " + treble);
    }

    @Test
    void freeModeCutsASeventySecondInputAtAboutSixtySeconds() throws Exception {
        // A 70-second input of quiet 440 Hz sines on both channels.
        AudioFileItem row = new AudioFileItem(wav(dir, "long.wav", 70 * RATE, sine(0.1, 440, 0), sine(0.1, 440, 0)),
                Path.of("long.wav"));

        run(settings(false, false, false, FilterType.FIR, 44100, AudioFileType.WAV, "[Name] cut", null), row);

        assertEquals(ItemState.PASS, row.getState());
        int frames = read(dir.resolve("long cut.wav").toFile()).left().length;
        // The output must be a whole number of seconds, between 58 and 61 seconds long.
        assertEquals(0, frames % RATE);
        assertTrue(frames >= 58 * RATE && frames <= 61 * RATE, "seconds: " + frames / RATE);
    }

    /** The render chain AudioExportTask builds for a WAV without options, into the given writer. */
    private static ProcessingPipeline render(File input, AudioFileWriter writer) {
        // The controller is opened and the chain built before any chunk is pulled; the caller
        // pulls blocks with nextChunk.
        AudioController controller = DecodingTest.controller();
        assertTrue(controller.open(input.getPath()));
        PipelineBuilder pipeline = new PipelineBuilder();
        pipeline.setSource(new ControllerSource(controller));
        pipeline.addProcessor(new NormalizeStep());
        pipeline.setOutput(writer);
        return pipeline.build();
    }

    @Test
    void anOutputThatCannotBeWrittenFailsTheRender() throws Exception {
        File input = wav(dir, "in.wav", RATE, sine(0.5, 440, 0), sine(0.5, 440, 0));
        // A full disk refuses the header.
        assertThrows(UncheckedIOException.class,
                () -> render(input, new AudioFileWriter(new File("/dev/full"), AudioFileType.WAV)));
        // An output closed after its header refuses the first block.
        AudioFileWriter writer = new AudioFileWriter(dir.resolve("out.wav").toFile(), AudioFileType.WAV);
        ProcessingPipeline chain = render(input, writer);
        // reset is called between building the chain and pulling from it.
        writer.reset();
        assertThrows(UncheckedIOException.class, chain::nextChunk);
    }
}
