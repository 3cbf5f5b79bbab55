/*
 * Builds audio fixtures in every accepted format and checks that AudioController recognises, opens
 * and decodes each one, refuses damaged or unknown files, and releases its temporary and open
 * files. WAV and AIFF bytes are assembled by hand from the two-tone signal of samples, and fixture
 * converts such a WAV with the ffmpeg command line for the other formats. The parameterized test
 * reads the whole stream in blocks of at most 1000 frames. It compares lossless output exactly and
 * lossy output by RMS error after a searched lag. Each test makes its own controller through
 * controller(), which RepairRunTest also uses to read its outputs.
 */
package app.audio.codec;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ixtavik.audiorepairengine.AudioRepairEngine;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Random;
import java.util.Set;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;

/**
 * Every accepted format read back through AudioController as the program builds it. WAV and AIFF
 * fixtures are written here, the others made from a WAV by ffmpeg.
 */
@Timeout(120)
class DecodingTest {

    /**
     * Length of every generated fixture in frames. The lossy comparison window (frames 20000 to
     * 39999, plus a lag of up to 2999) lies well inside it.
     */
    private static final int FRAMES = 55125; // 1.25 s at 44.1 kHz

    /**
     * JUnit makes a fresh folder for each test; every fixture, cut copy and ffmpeg output is
     * written here.
     */
    @TempDir
    Path dir;

    /**
     * Returns a new controller on each call, so one test's open file and read position never carry
     * into another.
     */
    static AudioController controller() {
        return new AudioController(new ProbeStep(), new SilenceDetector(), new Mp3Codec(), new ClipDetector(),
                new M4aDecoder(), new M4aSource());
    }

    /** 16-bit samples, [channel][frame]: a 440 Hz tone left, a 660 Hz one right. */
    private static short[][] samples(int channels) {
        short[][] out = new short[channels][FRAMES];
        for (int i = 0; i < FRAMES; i++) {
            // Left channel: 440 Hz at amplitude 16000, about 0.49 of full scale.
            out[0][i] = (short) Math.round(16000 * Math.sin(2 * Math.PI * 440 * i / 44100.0));
            if (channels == 2) {
                // Right channel: a different frequency and amplitude from the left, so swapped or
                // duplicated channels fail the comparison.
                out[1][i] = (short) Math.round(-9000 * Math.sin(2 * Math.PI * 660 * i / 44100.0));
            }
        }
        // Two extreme samples near the start check that -32768 and 32767 survive decoding. They
        // fall before frame 20000, so the lossy RMS window never sees them.
        out[0][7] = Short.MIN_VALUE;
        out[0][8] = Short.MAX_VALUE;
        return out;
    }

    /**
     * Interleaves the channels frame by frame, two bytes per sample in the given byte order.
     * Stereo gives L0 R0 L1 R1 and so on, in 55125 × 2 × 2 = 220500 bytes. Only the backing array
     * is used afterwards, so the final buffer position does not matter.
     */
    private static ByteBuffer pcm(short[][] samples, ByteOrder order) {
        ByteBuffer data = ByteBuffer.allocate(FRAMES * samples.length * 2).order(order);
        for (int i = 0; i < FRAMES; i++) {
            for (short[] channel : samples) {
                data.putShort(channel[i]);
            }
        }
        return data;
    }

    /** A RIFF/WAVE file with a LIST chunk between fmt and data. */
    private Path wav(String name, short[][] samples) throws IOException {
        int channels = samples.length;
        ByteBuffer data = pcm(samples, ByteOrder.LITTLE_ENDIAN);
        // The 56 header bytes are 12 for RIFF/WAVE, 24 for fmt, 12 for the LIST chunk and 8 for
        // the data chunk header. The RIFF size excludes its own first 8 bytes, hence 48 plus the
        // data.
        ByteBuffer b = ByteBuffer.allocate(56 + data.capacity()).order(ByteOrder.LITTLE_ENDIAN);
        b.put("RIFF".getBytes()).putInt(48 + data.capacity()).put("WAVE".getBytes());
        // PCM format 1, byte rate 44100 × 2 × channels, and block align of 2 bytes per channel.
        b.put("fmt ".getBytes()).putInt(16).putShort((short) 1).putShort((short) channels).putInt(44100)
                .putInt(44100 * 2 * channels).putShort((short) (2 * channels)).putShort((short) 16);
        // The LIST chunk holds only its 4-byte INFO type, so a reader must skip an unneeded chunk
        // to reach data.
        b.put("LIST".getBytes()).putInt(4).put("INFO".getBytes());
        b.put("data".getBytes()).putInt(data.capacity()).put(data.array());
        return Files.write(dir.resolve(name), b.array());
    }

    /** An AIFF file: COMM, SSND with 4 bytes before its samples, then an ID3 chunk. */
    private Path aiff(String name, short[][] samples) throws IOException {
        ByteBuffer data = pcm(samples, ByteOrder.BIG_ENDIAN);
        // 76 header bytes: 12 for FORM, 26 for COMM, 16 for the SSND header, 4 padding bytes and
        // 18 for the ID3 chunk. FORM counts everything after its own 8 bytes, hence 68 plus the
        // data. The buffer's default byte order is big-endian, as AIFF needs.
        ByteBuffer b = ByteBuffer.allocate(76 + data.capacity());
        b.put("FORM".getBytes()).putInt(68 + data.capacity()).put("AIFF".getBytes());
        b.put("COMM".getBytes()).putInt(18).putShort((short) samples.length).putInt(FRAMES).putShort((short) 16)
                .put(new byte[] {0x40, 0x0E, (byte) 0xAC, 0x44, 0, 0, 0, 0, 0, 0}); // 44100 as 80-bit float
        // The offset field is 4, so the samples start after the next four bytes (the -1 word). The
        // SSND size counts the offset, the block size and those bytes: 12 plus the data.
        b.put("SSND".getBytes()).putInt(12 + data.capacity()).putInt(4).putInt(0).putInt(-1).put(data.array());
        // A 10-byte chunk after the samples, which a reader must not take as audio.
        b.put("ID3 ".getBytes()).putInt(10).put("ID3".getBytes()).put(new byte[] {4, 0, 0, 0, 0, 0, 0});
        return Files.write(dir.resolve(name), b.array());
    }

    /**
     * Runs ffmpeg on the WAV with the given codec options and writes the output into the temp
     * folder. With -y, a fixture of the same name (the ALAC and AAC .m4a) is replaced. ffmpeg
     * prints to the test console, and a non-zero exit fails the test.
     */
    private Path ffmpeg(Path wav, String name, String... codec) throws Exception {
        Path out = dir.resolve(name);
        String[] command = {"ffmpeg", "-nostdin", "-v", "error", "-y", "-i", wav.toString()};
        command = concat(concat(command, codec), new String[] {out.toString()});
        Process process = new ProcessBuilder(command).inheritIO().start();
        assertEquals(0, process.waitFor(), "ffmpeg " + name);
        return out;
    }

    /**
     * Returns a new array holding a's elements followed by b's. Neither input is modified.
     */
    private static String[] concat(String[] a, String[] b) {
        String[] out = Arrays.copyOf(a, a.length + b.length);
        System.arraycopy(b, 0, out, a.length, b.length);
        return out;
    }

    private Path fixture(String format, short[][] samples) throws Exception {
        // Fixtures are named after the channel count, for example s2.wav. Each converted format
        // first rewrites that WAV, so repeated calls overwrite the same WAV.
        String base = "s" + samples.length;
        switch (format) {
            case "WAV":
                return wav(base + ".wav", samples);
            case "AIFF":
                return aiff(base + ".aiff", samples);
            case "FLAC":
                return ffmpeg(wav(base + ".wav", samples), base + ".flac", "-c:a", "flac");
            case "ALAC":
                return ffmpeg(wav(base + ".wav", samples), base + ".m4a", "-c:a", "alac");
            case "AAC":
                // jaad puts out silence for noise-substituted bands (PNS), which ffmpeg uses.
                return ffmpeg(wav(base + ".wav", samples), base + ".m4a", "-c:a", "aac", "-b:a", "256k", "-aac_pns", "0");
            default:
                // Any other format name, MP3 included, becomes a 320 kbit/s MP3 made with
                // libmp3lame.
                return ffmpeg(wav(base + ".wav", samples), base + ".mp3", "-c:a", "libmp3lame", "-b:a", "320k");
        }
    }

    @ParameterizedTest
    @CsvSource({"WAV,1", "WAV,2", "AIFF,1", "AIFF,2", "FLAC,1", "FLAC,2", "ALAC,1", "ALAC,2",
            "MP3,1", "MP3,2", "AAC,1", "AAC,2"})
    void readsEveryFormatThroughTheController(String format, int channels) throws Exception {
        short[][] samples = samples(channels);
        String path = fixture(format, samples).toString();
        AudioController controller = controller();
        assertTrue(controller.isSupported(path));
        assertTrue(controller.open(path));
        AudioInfo info = controller.getAudioInfo();
        // valueOf ties each CSV format name to an AudioFileType constant, so every name in the
        // source list must be a constant's name.
        assertEquals(AudioFileType.valueOf(format), info.getFileType(), "decoder that won");
        assertEquals(44100, info.getSampleRate());
        assertEquals(BitDepth.BIT_16, info.getBitDepth());
        assertEquals(2, info.getChannels(), "mono is delivered as stereo");
        // 176400 = 44100 frames × 2 channels × 2 bytes. This holds for mono input as well, because
        // the output is always stereo.
        assertEquals(176400, info.getBytesPerSecond());

        // 8192 frames of headroom past FRAMES hold the extra frames a lossy decoder may emit; the
        // lossy check later allows fewer than 3000 extra.
        double[] left = new double[FRAMES + 8192];
        double[] right = new double[FRAMES + 8192];
        int frames = 0;
        StereoBuffer block;
        // readFrames returns null at the end of the stream. Every block before that must hold
        // between 1 and 1000 frames.
        while ((block = controller.readFrames(1000)) != null) {
            assertTrue(block.getLength() > 0 && block.getLength() <= 1000);
            System.arraycopy(block.getLeftChannel(), 0, left, frames, block.getLength());
            System.arraycopy(block.getRightChannel(), 0, right, frames, block.getLength());
            frames += block.getLength();
        }
        // Reading again after the end must still return null rather than fail.
        assertNull(controller.readFrames(1000));
        controller.close();
        // The info is read after close and must match what was actually delivered. For the
        // lossless formats that is 55125 × 4 = 220500 bytes.
        assertEquals(frames * 4L, info.getTotalBytes(), "data bytes match the delivered frames");
        // Integer division: 55125 / 44100 gives 1 second.
        assertEquals(frames / 44100, info.getDurationSeconds());

        // For mono, samples has one row, so the right output is compared with that same channel.
        short[] expectedRight = samples[channels - 1];
        if (format.equals("MP3") || format.equals("AAC")) {
            assertTrue(Math.abs(frames - FRAMES) < 3000, "frames " + frames);
            assertClose(samples[0], left);
            assertClose(expectedRight, right);
        } else {
            // Lossless decoding must be bit-exact. Each sample must equal its 16-bit value /
            // 32768, so -32768 becomes -1.0 and 32767 becomes just under 1.
            assertEquals(FRAMES, frames);
            assertArrayEquals(normalized(samples[0]), Arrays.copyOf(left, frames));
            assertArrayEquals(normalized(expectedRight), Arrays.copyOf(right, frames));
        }
    }

    private static double[] normalized(short[] samples) {
        double[] out = new double[samples.length];
        for (int i = 0; i < samples.length; i++) {
            // The divisor is 32768, not 32767, so the scale is symmetric with Short.MIN_VALUE at
            // exactly -1.
            out[i] = samples[i] / 32768.0;
        }
        return out;
    }

    /** Lossy: past the codec's delay (searched), the RMS error stays within 1 % of full scale. */
    private static void assertClose(short[] expected, double[] actual) {
        // Tries every lag from 0 to 2999 and keeps the smallest RMS error over a 20000-frame
        // window. Only positive lags are searched, so the output may trail the source but not lead
        // it. The largest index read, 39999 + 2999, stays inside the FRAMES + 8192 buffers.
        double[] reference = normalized(expected);
        double best = Double.MAX_VALUE;
        for (int lag = 0; lag < 3000; lag++) {
            double error = 0;
            for (int i = 20000; i < 40000; i++) {
                double d = actual[i + lag] - reference[i];
                error += d * d;
            }
            best = Math.min(best, Math.sqrt(error / 20000));
        }
        assertTrue(best < 0.01, "RMS error " + best);
    }

    @Test
    void refusesGarbageTruncatedAndUnknownFilesAndLeavesNoTempFiles() throws Exception {
        AudioController controller = controller();
        // Snapshot of the data directory's entries, so the last assertion can check that nothing
        // was left behind.
        File temp = AudioRepairEngine.getDataDirectory().toFile();
        Set<String> before = new HashSet<>(Arrays.asList(temp.list()));
        // Seed 1 makes the noise identical on every run; the same bytes are offered under each
        // extension.
        byte[] noise = new byte[20000];
        new Random(1).nextBytes(noise);
        for (String extension : new String[] {"wav", "aiff", "aif", "flac", "mp3", "m4a"}) {
            Path garbage = Files.write(dir.resolve("garbage." + extension), noise);
            assertFalse(controller.isSupported(garbage.toString()), extension);
        }
        Path wav = wav("whole.wav", samples(2));
        byte[] bytes = Files.readAllBytes(wav);
        // Cuts to empty, to 30 bytes (inside the 56-byte header) and to half the file (a data
        // chunk shorter than its declared size).
        for (int length : new int[] {0, 30, bytes.length / 2}) {
            Path cut = Files.write(dir.resolve("cut" + length + ".wav"), Arrays.copyOf(bytes, length));
            assertFalse(controller.isSupported(cut.toString()), "WAV cut to " + length);
        }
        byte[] aiff = Files.readAllBytes(aiff("whole.aiff", samples(2)));
        Path cutAiff = Files.write(dir.resolve("cut.aiff"), Arrays.copyOf(aiff, aiff.length / 2));
        assertFalse(controller.isSupported(cutAiff.toString()));
        byte[] flac = Files.readAllBytes(fixture("FLAC", samples(2)));
        // A FLAC stream starts with "fLaC" and a 34-byte STREAMINFO block ending at byte 42, so 20
        // bytes cut it off inside that block.
        Path cutFlac = Files.write(dir.resolve("cut.flac"), Arrays.copyOf(flac, 20));
        assertFalse(controller.isSupported(cutFlac.toString()));
        // Noise after an intact header: the file opens, and reading it ends in an error.
        byte[] damaged = flac.clone();
        Random random = new Random(1);
        // Keeps the first 200 bytes and replaces every later byte with seeded noise.
        for (int i = 200; i < damaged.length; i++) {
            damaged[i] = (byte) random.nextInt(256);
        }
        assertTrue(controller.open(Files.write(dir.resolve("damaged.flac"), damaged).toString()));
        // The preemptive 20-second limit turns a decoder that loops on bad data into a failure
        // instead of a hang. Reading must end by throwing, not by returning null.
        assertTimeoutPreemptively(Duration.ofSeconds(20), () -> assertThrows(UncheckedIOException.class, () -> {
            while (controller.readFrames(4096) != null) {
            }
        }));
        controller.close();
        byte[] aac = Files.readAllBytes(fixture("AAC", samples(2)));
        Path cutAac = Files.write(dir.resolve("cut.m4a"), Arrays.copyOf(aac, aac.length / 2));
        assertFalse(controller.isSupported(cutAac.toString()));
        // A .txt name is refused even with valid WAV content, and a missing file is refused.
        // Extension matching ignores case, since UPPER.WAV is accepted.
        assertFalse(controller.isSupported(Files.copy(wav, dir.resolve("whole.txt")).toString()));
        assertFalse(controller.isSupported(dir.resolve("missing.wav").toString()));
        assertTrue(controller.isSupported(Files.copy(wav, dir.resolve("UPPER.WAV")).toString()));

        // One MP3 block is read before close, so the final directory comparison covers the MP3
        // path.
        String mp3 = fixture("MP3", samples(2)).toString();
        assertTrue(controller.open(mp3));
        assertNotNull(controller.readFrames(4096));
        controller.close();
        assertEquals(before, new HashSet<>(Arrays.asList(temp.list())), "temp files of Mp3Codec are removed");
    }

    private static long filesOpenIn(Path folder) throws IOException {
        // Lists this process's descriptors through the Linux /proc/self/fd directory and counts
        // those whose link target lies under folder. A descriptor that closes between listing and
        // reading throws, and it is counted as not open.
        try (var fds = Files.list(Path.of("/proc/self/fd"))) {
            return fds.filter(fd -> {
                try {
                    return Files.readSymbolicLink(fd).startsWith(folder);
                } catch (IOException gone) {
                    return false;
                }
            }).count();
        }
    }

    @Test
    void m4aFilesAreClosedAfterReading() throws Exception {
        Path wav = wav("m4a.wav", samples(2));
        AudioController controller = controller();
        // The same WAV is encoded once as AAC and once as ALAC, each opened, read for one block
        // and closed.
        for (String codec : new String[] {"aac", "alac"}) {
            // An ALAC file is offered to the AAC reader first, which refuses it.
            assertTrue(controller.open(ffmpeg(wav, codec + ".m4a", "-c:a", codec).toString()));
            assertNotNull(controller.readFrames(4096));
            controller.close();
        }
        // The AAC reader's decode thread closes its file as it ends.
        long end = System.currentTimeMillis() + 2000;
        // close can return before that thread ends, so the count is polled every 10 ms for up to 2
        // seconds before the final check.
        while (filesOpenIn(dir) > 0 && System.currentTimeMillis() < end) {
            Thread.sleep(10);
        }
        assertEquals(0, filesOpenIn(dir), "M4A files left open");
    }
}
