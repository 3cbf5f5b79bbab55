package app.audio.codec;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ixtavik.audiorepairengine.gui.main.AudioFileItem;
import com.ixtavik.audiorepairengine.gui.main.ItemState;
import com.ixtavik.audiorepairengine.gui.main.QueueTableModel;
import com.ixtavik.audiorepairengine.gui.main.RepairJobSettings;

import java.io.File;
import java.lang.reflect.Constructor;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Pause, resume and stop as the main window's buttons call them on ProcessingManager: queue rows,
 * settings as MainFrame.buildSettings makes them with repair and the slow FIR filter on, one thread.
 */
class RunControlTest {

    private static final int RATE = 44100;

    @TempDir
    Path dir;

    private final ProcessingManager manager = ProcessingManager.getInstance();
    private final QueueTableModel queue = new QueueTableModel();

    @AfterEach
    void endLeftRun() throws Exception {
        if (manager.getState() != ControllerState.STOPPED) {
            manager.resume();
            manager.stop();
        }
    }

    private static RepairJobSettings settings(String outputPath) throws Exception {
        Constructor<RepairJobSettings> c = RepairJobSettings.class.getDeclaredConstructor(boolean.class,
                boolean.class, boolean.class, boolean.class, boolean.class, String.class, String.class,
                FilterType.class, int.class, AudioFileType.class, int.class);
        c.setAccessible(true);
        return c.newInstance(true, true, outputPath != null, false, false, outputPath,
                "[Name] ([Filter] [SampleRate])", FilterType.FIRSLOW, 44100, AudioFileType.WAV, 5);
    }

    /** Queues a 16-bit stereo WAV of a half-scale 440 Hz tone lasting the given seconds. */
    private AudioFileItem row(String name, int seconds) throws Exception {
        int frames = seconds * RATE;
        ByteBuffer b = ByteBuffer.allocate(44 + frames * 4).order(ByteOrder.LITTLE_ENDIAN);
        b.put("RIFF".getBytes()).putInt(36 + frames * 4).put("WAVE".getBytes());
        b.put("fmt ".getBytes()).putInt(16).putShort((short) 1).putShort((short) 2).putInt(RATE)
                .putInt(RATE * 4).putShort((short) 4).putShort((short) 16);
        b.put("data".getBytes()).putInt(frames * 4);
        for (int i = 0; i < frames; i++) {
            short sample = (short) Math.round(0.5 * Math.sin(2 * Math.PI * 440 * i / RATE) * 32767);
            b.putShort(sample).putShort(sample);
        }
        File file = dir.resolve(name).toFile();
        Files.write(file.toPath(), b.array());
        AudioFileItem item = new AudioFileItem(file, Path.of(name));
        queue.addItem(item);
        return item;
    }

    private static void await(BooleanSupplier condition, String failure) throws InterruptedException {
        long end = System.currentTimeMillis() + 30_000;
        while (!condition.getAsBoolean()) {
            assertTrue(System.currentTimeMillis() < end, failure);
            Thread.sleep(5);
        }
    }

    private static int[] progress(AudioFileItem... rows) {
        int[] values = new int[rows.length];
        for (int i = 0; i < rows.length; i++) {
            values[i] = rows[i].getTotalProgressValue();
        }
        return values;
    }

    @Test
    void pauseHoldsTheRunAndResumeFinishesIt() throws Exception {
        AudioFileItem[] rows = {row("a.wav", 20), row("b.wav", 20), row("c.wav", 20)};
        manager.setTableModel(queue);
        long t0 = System.currentTimeMillis();
        manager.start(settings(null), 1);
        await(() -> rows[0].getTotalProgressValue() > 0, "no progress");
        System.out.println("first progress " + (System.currentTimeMillis() - t0));

        manager.pause();
        assertEquals(ControllerState.PAUSED, manager.getState());
        // A block taken before the pause may still finish.
        Thread.sleep(200);
        int[] held = progress(rows);
        Thread.sleep(500);
        assertArrayEquals(held, progress(rows), "progress moved while paused");
        assertEquals(ControllerState.PAUSED, manager.getState());

        t0 = System.currentTimeMillis();
        manager.resume();
        await(() -> manager.getState() == ControllerState.STOPPED, "run did not end");
        System.out.println("rest " + (System.currentTimeMillis() - t0));
        for (AudioFileItem row : rows) {
            assertEquals(ItemState.FILTERED, row.getState());
            assertEquals(200, row.getTotalProgressValue());
        }
        assertTrue(dir.resolve("c (FIR slow 44.1kHz).wav").toFile().isFile());
    }

    @Test
    void stopStepsTheCutRowBackAndDeletesItsPartialOutput() throws Exception {
        Path out = Files.createDirectories(dir.resolve("out"));
        AudioFileItem done = row("short.wav", 1);
        AudioFileItem cut = row("long.wav", 20);
        AudioFileItem next = row("next.wav", 20);
        manager.setTableModel(queue);
        manager.start(settings(out.toString()), 1);
        await(() -> cut.getState() == ItemState.POSTPROCESSING, "second row never rendered");
        File partial = out.resolve("long (FIR slow 44.1kHz).wav").toFile();
        assertTrue(partial.isFile());

        List<String> seen = new java.util.concurrent.CopyOnWriteArrayList<>();
        manager.addStateListener(st -> seen.add(st + "/" + cut.getState() + "/" + Thread.currentThread().getName()));
        manager.stop();
        System.out.println("right after stop " + manager.getState() + " " + cut.getState() + " " + seen);
        assertEquals(ControllerState.STOPPED, manager.getState());
        await(() -> !partial.exists(), "partial output left");
        assertEquals(ItemState.FILTERED, done.getState());
        assertTrue(cut.getState() == ItemState.PENDING || cut.getState() == ItemState.WAITING, cut.getState().name());
        assertEquals(ItemState.PENDING, next.getState());
        try (var files = Files.list(out)) {
            assertEquals(List.of("short (FIR slow 44.1kHz).wav"), files.map(p -> p.getFileName().toString()).toList());
        }
        Thread.sleep(300);
        System.out.println("after " + seen + manager.getState() + " " + cut.getState() + " " + next.getState());
    }
}
