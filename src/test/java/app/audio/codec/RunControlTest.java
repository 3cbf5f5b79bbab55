/*
 * Drives the ProcessingManager singleton through pause, resume and stop on a one-thread run over
 * queued tone files. It then checks row states, progress and the output files left in a temporary
 * folder. Each test writes its input WAVs and queues them with row, then hands the queue to the
 * manager before start. await paces the test against the worker thread by polling, and endLeftRun
 * leaves the shared manager stopped for the next test. The last test calls RepairJob, LatchWaiter
 * and BatchTaskRunner directly to check a close that comes before or during run.
 */
package app.audio.codec;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ixtavik.audiorepairengine.gui.main.AudioFileItem;
import com.ixtavik.audiorepairengine.gui.main.ItemState;
import com.ixtavik.audiorepairengine.gui.main.QueueTableModel;
import com.ixtavik.audiorepairengine.gui.main.RepairJobSettings;

import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.IntToDoubleFunction;
import java.util.function.Supplier;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Pause, resume and stop as the main window's buttons call them on ProcessingManager: queue rows,
 * settings as MainFrame.buildSettings makes them with repair and the slow FIR filter on, one thread.
 */
public class RunControlTest {

    private static final int RATE = 44100;
    /**
     * The name the pattern in settings yields with the slow FIR filter at 44.1 kHz, so "a.wav" is
     * written as "a (FIR slow 44.1kHz).wav".
     */
    private static final String OUT = " (FIR slow 44.1kHz).wav";

    @TempDir
    Path dir;

    /**
     * One manager serves every test, so a run or state left by one test carries into the next;
     * only the queue is new per test instance.
     */
    private final ProcessingManager manager = ProcessingManager.getInstance();
    private final QueueTableModel queue = new QueueTableModel();

    @AfterEach
    void endLeftRun() {
        // Skipped when the run already ended; a run left paused is resumed first and then stopped.
        if (manager.getState() != ControllerState.STOPPED) {
            manager.resume();
            manager.stop();
        }
    }

    private static RepairJobSettings settings(String outputPath) throws Exception {
        // A null outputPath writes the output next to the input, which is why the first test finds
        // "c" + OUT in dir itself.
        return RepairRunTest.settings(true, true, false, FilterType.FIRSLOW, 44100, AudioFileType.WAV,
                "[Name] ([Filter] [SampleRate])", outputPath);
    }

    /** Queues a 16-bit stereo WAV of a half-scale 440 Hz tone. */
    private AudioFileItem row(String name, int seconds) throws Exception {
        // 16000/32767 is about half of full scale, and sample i falls at i/44100 seconds, so a
        // 20-second row holds 882000 samples per channel.
        IntToDoubleFunction tone = i -> 16000 / 32767.0 * Math.sin(2 * Math.PI * 440 * i / RATE);
        // Both channels get the same tone, and the row is shown under its bare file name.
        AudioFileItem item = new AudioFileItem(RepairRunTest.wav(dir, name, seconds * RATE, tone, tone), Path.of(name));
        queue.addItem(item);
        return item;
    }

    public static void await(Callable<Boolean> condition, String failure) throws Exception {
        // Fails with the given message once 30 seconds pass without the condition holding; an
        // exception from the condition ends the wait at once.
        long end = System.currentTimeMillis() + 30_000;
        while (!condition.call()) {
            assertTrue(System.currentTimeMillis() < end, failure);
            Thread.sleep(5);
        }
    }

    /** Pauses, checks that no row's progress moves over half a second, and resumes. */
    private void pauseHolds(AudioFileItem... rows) throws Exception {
        manager.pause();
        // A block taken before the pause may still finish.
        Thread.sleep(300);
        // Read afresh on each call, giving one value per row in the order the rows were passed.
        Supplier<int[]> progress = () -> Arrays.stream(rows).mapToInt(AudioFileItem::getTotalProgressValue)
                .toArray();
        int[] held = progress.get();
        Thread.sleep(500);
        assertArrayEquals(held, progress.get(), "progress moved while paused");
        assertEquals(ControllerState.PAUSED, manager.getState());
        manager.resume();
    }

    private static List<String> names(Path folder) throws Exception {
        try (var files = Files.list(folder)) {
            return files.map(p -> p.getFileName().toString()).sorted().toList();
        }
    }

    @Test
    void pauseHoldsAnalysisAndRenderAndResumeFinishes() throws Exception {
        // Three 20-second rows keep the single worker busy long enough to pause it once during
        // analysis and once during rendering.
        AudioFileItem[] rows = {row("a.wav", 20), row("b.wav", 20), row("c.wav", 20)};
        manager.setTableModel(queue);
        manager.start(settings(null), 1);

        // Any progress on the first row means analysis has begun, so the first pause lands there.
        await(() -> rows[0].getTotalProgressValue() > 0, "no progress");
        pauseHolds(rows);
        // POSTPROCESSING on the second row is the render stage, where the second pause lands.
        await(() -> rows[1].getState() == ItemState.POSTPROCESSING, "second row never rendered");
        pauseHolds(rows);

        await(() -> manager.getState() == ControllerState.STOPPED, "run did not end");
        for (AudioFileItem row : rows) {
            assertEquals(ItemState.FILTERED, row.getState());
            // 200 is the full progress of a row that went through both stages.
            assertEquals(200, row.getTotalProgressValue());
        }
        assertTrue(names(dir).contains("c" + OUT));
    }

    @Test
    void stopStepsTheCutRowBackAndDeletesItsPartialOutput() throws Exception {
        // A separate folder keeps the inputs in dir out of the listings of written files.
        Path out = Files.createDirectories(dir.resolve("out"));
        AudioFileItem done = row("short.wav", 1);
        AudioFileItem cut = row("long.wav", 20);
        AudioFileItem next = row("next.wav", 5);
        manager.setTableModel(queue);
        manager.start(settings(out.toString()), 1);
        // By the time the long row renders, the 1-second row is already finished and written.
        await(() -> cut.getState() == ItemState.POSTPROCESSING, "second row never rendered");
        Path partial = out.resolve("long" + OUT);
        assertTrue(Files.isRegularFile(partial));

        manager.stop();
        // Deletion is polled because it may finish only after stop has returned.
        await(() -> !Files.exists(partial), "partial output left");
        // Nothing steps the state or the rows on once stop has returned.
        Thread.sleep(200);
        assertEquals(ControllerState.STOPPED, manager.getState());
        // The finished row keeps FILTERED, the cut row is set back to WAITING, and the row never
        // reached stays PENDING.
        assertEquals(List.of(ItemState.FILTERED, ItemState.WAITING, ItemState.PENDING),
                List.of(done.getState(), cut.getState(), next.getState()));
        assertEquals(List.of("short" + OUT), names(out));

        // The next start redoes the cut row and the rest, and leaves the finished one.
        manager.start(settings(out.toString()), 1);
        await(() -> manager.getState() == ControllerState.STOPPED, "second run did not end");
        assertEquals(List.of(ItemState.FILTERED, ItemState.FILTERED, ItemState.FILTERED),
                List.of(done.getState(), cut.getState(), next.getState()));
        // Listings are sorted, so the order is by name, not by the order of writing.
        assertEquals(List.of("long" + OUT, "next" + OUT, "short" + OUT), names(out));
    }

    /** A Stop right after Start reaches the batch, its waiter and its jobs before or while they run. */
    @Test
    void closingBeforeOrWhileARunStartsEndsItOnceAndAtOnce() throws Exception {
        // Both jobs share this counter, so after each step it holds the running total of reports.
        AtomicInteger reports = new AtomicInteger();
        AudioFileItem early = row("early.wav", 1);
        RepairJob notStarted = new RepairJob(early, settings(null), job -> reports.incrementAndGet());
        // Closed before run, the job still reports once and leaves its row untouched.
        notStarted.close();
        notStarted.run();
        assertEquals(1, reports.get(), "a job closed before it ran reports once");
        assertEquals(ItemState.PENDING, early.getState());

        AudioFileItem busy = row("busy.wav", 20);
        RepairJob running = new RepairJob(busy, settings(null), job -> reports.incrementAndGet());
        // Runs the job on the common pool so the test thread can close it mid-run.
        CompletableFuture<Void> worker = CompletableFuture.runAsync(running);
        // Closing once the row shows PREPROCESSING interrupts the job during analysis.
        await(() -> busy.getState() == ItemState.PREPROCESSING, "job never analysed");
        running.close();
        worker.get(30, TimeUnit.SECONDS);
        assertEquals(2, reports.get(), "a job closed while it ran reports once");

        // The latch is never counted down, so run can only return within the 5-second limit
        // because of the earlier close.
        LatchWaiter waiter = new LatchWaiter(manager, new CountDownLatch(1));
        waiter.close();
        assertTimeoutPreemptively(Duration.ofSeconds(5), waiter::run, "a waiter closed before it ran waits");

        ExecutorService executor = Executors.newCachedThreadPool();
        manager.setTableModel(queue);
        // Closed before it runs, the batch must leave no task blocked in the executor;
        // awaitTermination within 5 seconds shows this, and the row and the manager are left as
        // they were.
        BatchTaskRunner batch = new BatchTaskRunner(executor, queue, settings(null), 1, manager);
        batch.close();
        batch.run();
        executor.shutdown();
        assertTrue(executor.awaitTermination(5, TimeUnit.SECONDS), "the batch left its waiter waiting");
        assertEquals(ItemState.PENDING, early.getState());
        assertEquals(ControllerState.STOPPED, manager.getState());
    }
}
