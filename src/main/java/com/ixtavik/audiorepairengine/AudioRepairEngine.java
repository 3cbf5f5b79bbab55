package com.ixtavik.audiorepairengine;

import app.audio.codec.AboutDialog;
import app.audio.codec.ActivationManager;
import app.audio.codec.AppVersion;
import app.audio.codec.AudioFileType;
import app.audio.codec.FourByteSize;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

/**
 * The program itself: its version, its working folder (one per run, under the system's temp
 * folder) with the temp files made there, and the About and activation dialogs.
 */
public class AudioRepairEngine {

    public static final AppVersion currentVersion = new AppVersion("1.0.0.0", "\\.", new FourByteSize());

    private static AudioRepairEngine instance;
    private static Path dataDirectory;
    private static AboutDialog aboutDialog;

    private final List<File> tempFiles = new ArrayList<>();

    private AudioRepairEngine() {
    }

    public static synchronized AudioRepairEngine getInstance() {
        if (instance == null) {
            instance = new AudioRepairEngine();
        }
        return instance;
    }

    /**
     * The folder is named once per run and made again if it was deleted meanwhile.
     */
    public static synchronized Path getDataDirectory() {
        try {
            if (dataDirectory == null) {
                dataDirectory = Files.createTempDirectory("AudioRepairEngine");
            }
            return Files.createDirectories(dataDirectory);
        } catch (IOException ex) {
            throw new UncheckedIOException(ex);
        }
    }

    /**
     * The About dialog is made once and shown again on every later call.
     */
    public static void showAbout() {
        if (aboutDialog == null) {
            aboutDialog = new AboutDialog(null, true);
        }
        aboutDialog.setVisible(true);
    }

    public static void showActivation() {
        ActivationManager.getInstance().getDialog().setVisible(true);
    }

    /**
     * Makes a new empty file in the data directory and remembers it until removeTempFile or
     * clearCache.
     */
    public synchronized File createTempFile() throws IOException {
        File file = Files.createTempFile(getDataDirectory(), "temp", "." + AudioFileType.TEMP.getExtension()).toFile();
        tempFiles.add(file);
        return file;
    }

    public synchronized void removeTempFile(File file) {
        file.delete();
        tempFiles.remove(file);
    }

    public synchronized void clearCache() {
        for (File file : tempFiles) {
            file.delete();
        }
        tempFiles.clear();
    }
}
