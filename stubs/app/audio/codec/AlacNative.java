package app.audio.codec;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the native ALAC decoder library the program calls, which can't be had. It keeps the
 * calls AlacDecoder makes and hands the work on to Debian's ffmpeg: open reads the first audio
 * stream's format with ffprobe (refusing anything but ALAC) and starts ffmpeg piping the decoded
 * samples, little-endian; decode hands them over as AlacDecoder's DecodedChunk reads them.
 */
public final class AlacNative {

    // DecodedChunk converts into 65536 bytes at most.
    private static final int CHUNK_BYTES = 16384;

    private AlacNative() {
    }

    public static DecoderHandle open(String path) throws IOException {
        Process probe = new ProcessBuilder("ffprobe", "-v", "error", "-select_streams", "a:0",
                "-show_entries", "stream=codec_name,sample_rate,channels,bits_per_raw_sample,time_base,duration_ts",
                "-of", "default=noprint_wrappers=1", path)
                .redirectError(ProcessBuilder.Redirect.DISCARD).start();
        Map<String, String> fields = new HashMap<>();
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(probe.getInputStream(), StandardCharsets.UTF_8))) {
            String line;
            while ((line = reader.readLine()) != null) {
                int split = line.indexOf('=');
                if (split > 0) {
                    fields.put(line.substring(0, split), line.substring(split + 1));
                }
            }
        }
        if (!"alac".equals(fields.get("codec_name"))) {
            throw new IOException("No ALAC stream in " + path);
        }
        try {
            int bits = Integer.parseInt(fields.get("bits_per_raw_sample"));
            int channels = Integer.parseInt(fields.get("channels"));
            int sampleRate = Integer.parseInt(fields.get("sample_rate"));
            String[] timeBase = fields.get("time_base").split("/");
            // Stream length in time-base units, turned into samples per channel.
            long samples = Long.parseLong(fields.get("duration_ts")) * Long.parseLong(timeBase[0]) * sampleRate
                    / Long.parseLong(timeBase[1]);
            String format = bits <= 8 ? "s8" : bits <= 16 ? "s16le" : "s24le";
            Process decoder = new ProcessBuilder("ffmpeg", "-nostdin", "-v", "error", "-i", path,
                    "-map", "0:a:0", "-f", format, "-")
                    .redirectError(ProcessBuilder.Redirect.DISCARD).start();
            return new DecoderHandle(bits, channels, (int) samples, sampleRate, decoder);
        } catch (RuntimeException ex) {
            throw new IOException("Unreadable ALAC stream in " + path, ex);
        }
    }

    public static int bitsPerSample(DecoderHandle handle) {
        return handle.bitsPerSample;
    }

    public static int channels(DecoderHandle handle) {
        return handle.channels;
    }

    public static int sampleCount(DecoderHandle handle) {
        return handle.sampleCount;
    }

    public static int sampleRate(DecoderHandle handle) {
        return handle.sampleRate;
    }

    /**
     * Fills buffer with the next samples and returns their byte count, 0 at the end. AlacDecoder
     * closes the handle only once its decode thread has stopped calling this.
     * Each sample takes one int, as DecodedChunk reads them.
     */
    public static int decode(DecoderHandle handle, int[] buffer) {
        int width = (handle.bitsPerSample + 7) / 8;
        int frameBytes = width * handle.channels;
        byte[] bytes = new byte[(int) Math.min(CHUNK_BYTES / frameBytes * frameBytes, handle.bytesLeft)];
        int filled = 0;
        try {
            while (filled < bytes.length) {
                int read = handle.pcm.read(bytes, filled, bytes.length - filled);
                if (read < 0) {
                    break;
                }
                filled += read;
            }
        } catch (IOException ex) {
            // A broken pipe ends the stream.
        }
        handle.bytesLeft -= filled;
        for (int i = 0; i < filled / width; i++) {
            // Little-endian, the top byte keeping its sign.
            int sample = bytes[i * width + width - 1];
            for (int b = width - 2; b >= 0; b--) {
                sample = (sample << 8) | (bytes[i * width + b] & 0xFF);
            }
            buffer[i] = sample;
        }
        return filled;
    }

    public static void close(DecoderHandle handle) {
        handle.process.destroy();
    }
}
