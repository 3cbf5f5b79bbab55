package app.audio.codec;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import app.audio.standin.LicenceServerStandIn;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.ixtavik.audiorepairengine.AudioRepairEngine;
import com.ixtavik.audiorepairengine.system.activation.model.ActivationResponseModel;
import com.sun.net.httpserver.HttpServer;

import java.awt.Component;
import java.awt.Container;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.JTextPane;
import javax.swing.SwingUtilities;
import javax.swing.event.HyperlinkEvent;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Activation against the licence stand-in (which always refuses), the encrypted activation store,
 * and the About dialog's version check against the stand-in. Only loopback addresses are used.
 */
class ActivationTest {

    /** The port of the activation links in info.properties. */
    private static final int PORT = 18080;
    private static final String GOOD_SHAPE_KEY = "1234-I-AAAA-BBBB-CCCC-DDDD-EEEE";

    private HttpServer standIn;

    @AfterEach
    void stopStandIn() {
        if (standIn != null) {
            // A delay of zero closes the server at once, freeing the fixed port for the next test.
            standIn.stop(0);
        }
    }

    @Test
    void activationDialogIsRefusedByTheStandInAndTheStateStaysFree() throws Exception {
        standIn = LicenceServerStandIn.start(PORT, "1.0.0.0");
        ActivationManager manager = ActivationManager.getInstance();
        List<SlotState> states = new ArrayList<>();
        // Records every state reported, to prove the refusal never passed through ACTIVE.
        manager.setListener(m -> states.add(m.getState()));
        // Button and status texts come from the bundle, so the test finds them in whatever
        // language the bundle holds.
        ResourceBundle texts = ResourceBundle.getBundle("com/ixtavik/audiorepairengine/gui/activation/Bundle");

        ActivationDialog dialog = onEdt(() -> new ActivationDialog(null));
        List<JTextField> fields = all(dialog, JTextField.class);
        PrintStream out = System.out;
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        // The request is checked from standard output, so it is captured during the click and
        // restored in finally even if the wait fails.
        System.setOut(new PrintStream(log, true, StandardCharsets.UTF_8));
        try {
            SwingUtilities.invokeAndWait(() -> {
                // The first three fields are id, key and email, matching the id=42, key= and
                // email= checks below.
                fields.get(0).setText("42");
                fields.get(1).setText(GOOD_SHAPE_KEY);
                fields.get(2).setText("user@example.org");
                button(dialog, texts.getString("ActivationDialog.activate")).doClick();
            });
            // The answer is not there when the click returns, so the refused status label is
            // polled.
            RunControlTest.await(() -> label(dialog, texts.getString("ActivationDialog.status.refused")), "not refused");
        } finally {
            System.setOut(out);
        }
        // The request went to the I link with the licence's fields, and was refused.
        String request = log.toString(StandardCharsets.UTF_8);
        assertTrue(request.contains("/activation/i?"), request);
        // The @ of the email must be percent-encoded as %40 in the query.
        assertTrue(request.contains("key=" + GOOD_SHAPE_KEY) && request.contains("id=42")
                && request.contains("email=user%40example.org"), request);
        assertEquals(SlotState.FREE, manager.getState());
        assertFalse(states.contains(SlotState.ACTIVE));

        // Nothing was stored, so the start still prompts for activation.
        AtomicBoolean shown = new AtomicBoolean();
        // shown::set records that the manager asked for the dialog, without opening a window.
        manager.setDialog(shown::set);
        manager.promptIfFree();
        assertTrue(shown.get());
    }

    @Test
    void wrongKeysAndAnUnreachableServerFail() throws Exception {
        ActivationManager manager = ActivationManager.getInstance();
        // No stand-in runs here: the well-shaped key fails on the connection, the others before it
        // (a wrong shape has no part 2, an unknown part 2 picks no link).
        for (String key : new String[] {"bad-key", "", "1234-X-AAAA-BBBB-CCCC-DDDD-EEEE", GOOD_SHAPE_KEY}) {
            AtomicReference<Boolean> outcome = new AtomicReference<>();
            // Each key must fail both ways, as the return value and as FALSE passed to the
            // callback, and leave the state FREE.
            assertFalse(manager.activate(new UserLicense("42", new LicenseKey(key), "user@example.org"), outcome::set), key);
            assertEquals(Boolean.FALSE, outcome.get(), key);
            assertEquals(SlotState.FREE, manager.getState(), key);
        }
    }

    @Test
    void storedActivationReadsBackOnlyWithTheSameKey(@TempDir Path dir) throws Exception {
        // The model has no setters, so Jackson builds it from JSON through its annotated fields.
        ActivationResponseModel model = new ObjectMapper().readValue(
                "{\"activated\":false,\"instance\":\"UNIX-test\"}", ActivationResponseModel.class);
        Path file = dir.resolve("folder/activation.dat");
        // The folder does not exist yet, so write must create it.
        JsonStore.write(file.toString(), model, "key-one");

        ActivationResponseModel back = JsonStore.read(file.toString(), ActivationResponseModel.class, "key-one");
        assertFalse(back.isActivated());
        assertEquals("UNIX-test", back.getInstance());
        // ISO-8859-1 maps each byte to one char, so the raw file can be searched for the plain
        // instance text.
        assertFalse(new String(Files.readAllBytes(file), StandardCharsets.ISO_8859_1).contains("UNIX-test"));
        // A wrong key and a missing file both have to surface as IOException.
        assertThrows(IOException.class, () -> JsonStore.read(file.toString(), ActivationResponseModel.class, "key-two"));
        assertThrows(IOException.class, () -> JsonStore.read(dir.resolve("none").toString(), ActivationResponseModel.class, "key-one"));

        // A stored answer that is not an activation leaves the program free: the start prompts.
        ActivationManager manager = ActivationManager.getInstance();
        // The stored answer has activated false, so promptIfFree must still prompt.
        manager.setKeyPath(file.toString());
        AtomicBoolean shown = new AtomicBoolean();
        manager.setDialog(shown::set);
        manager.promptIfFree();
        assertTrue(shown.get());
        assertEquals(SlotState.FREE, manager.getState());
    }

    @Test
    void versionCheckTellsANewerAndTheSameVersion() throws Exception {
        System.setProperty("audiorepairengine.versionUrl", "http://127.0.0.1:" + PORT + "/version.txt");
        ResourceBundle texts = ResourceBundle.getBundle("com/ixtavik/audiorepairengine/gui/about/Bundle");
        String current = AudioRepairEngine.currentVersion.toVersionString(2);
        AboutDialog about = onEdt(() -> new AboutDialog(null, false));
        JTextPane versionPane = onEdt(() -> {
            for (JTextPane pane : all(about, JTextPane.class)) {
                // The version pane is the one whose HTML holds the VERSION link clickVersion
                // fires.
                if (pane.getText().contains("VERSION")) {
                    return pane;
                }
            }
            throw new AssertionError("no version line");
        });

        standIn = LicenceServerStandIn.start(PORT, "99.1.0.0");
        // The expected text is the bundle's HTML rendered through a pane, so plain text is
        // compared, not markup.
        String newer = plain(String.format(texts.getString("AboutBox.jTextPaneVersion.newVersion"), current, "99.1"));
        clickVersion(versionPane);
        RunControlTest.await(() -> plain(versionPane).equals(newer), "newer version not shown");
        standIn.stop(0);

        // Reports the current version in all four parts, so the versions are equal and the
        // same-version text is expected.
        standIn = LicenceServerStandIn.start(PORT, AudioRepairEngine.currentVersion.toVersionString(4));
        String same = plain(String.format(texts.getString("AboutBox.jTextPaneVersion.sameVersion"), current));
        clickVersion(versionPane);
        RunControlTest.await(() -> plain(versionPane).equals(same), "same version not shown");
        // EdtCall needs a result, so null is returned after dispose.
        onEdt(() -> {
            about.dispose();
            return null;
        });
    }

    @Test
    void versionsCompareAndFormatPartByPart() {
        AppVersion version = new AppVersion("1.2.0.3", "\\.", new FourByteSize());
        assertEquals("1.2", version.toVersionString(2));
        assertEquals("1.2.0.3", version.toVersionString(4));
        assertEquals("1.2.0.0", new AppVersion("1.2", "\\.", new FourByteSize()).toVersionString(4));
        // Parts compare as numbers, the first differing part decides, and equal is not older.
        assertTrue(version.isOlderThan(new AppVersion("1.10", "\\.", new FourByteSize())));
        assertFalse(new AppVersion("1.10", "\\.", new FourByteSize()).isOlderThan(version));
        assertTrue(new AppVersion("1.2", "\\.", new FourByteSize()).isOlderThan(version));
        assertFalse(version.isOlderThan(new AppVersion("1.2.0.3", "\\.", new FourByteSize())));
        assertFalse(new AppVersion("2.0.0.0", "\\.", new FourByteSize()).isOlderThan(version));
    }

    private static void clickVersion(JTextPane pane) throws Exception {
        // Sends the ACTIVATED event a click on the link would, with a null URL and VERSION as
        // description.
        SwingUtilities.invokeAndWait(() -> pane.fireHyperlinkUpdate(
                new HyperlinkEvent(pane, HyperlinkEvent.EventType.ACTIVATED, null, "VERSION")));
    }

    /** The text a pane shows for the given HTML. */
    private static String plain(String html) throws Exception {
        return onEdt(() -> {
            JTextPane pane = new JTextPane();
            pane.setContentType("text/html");
            pane.setText(html);
            return plain(pane);
        });
    }

    private static String plain(JTextPane pane) throws Exception {
        // trim drops the whitespace HTML rendering puts around the text.
        return onEdt(() -> pane.getDocument().getText(0, pane.getDocument().getLength()).trim());
    }

    private static JButton button(Container root, String text) {
        for (JButton button : all(root, JButton.class)) {
            if (button.getText().equals(text)) {
                return button;
            }
        }
        // Fails the test naming the missing button's text.
        throw new AssertionError("no button " + text);
    }

    private static boolean label(Container root, String text) throws Exception {
        return onEdt(() -> all(root, JLabel.class).stream().anyMatch(l -> text.equals(l.getText())));
    }

    /**
     * Searches depth first through nested containers, so controls inside panels are found too.
     */
    static <T extends Component> List<T> all(Container root, Class<T> type) {
        List<T> found = new ArrayList<>();
        for (Component child : root.getComponents()) {
            if (type.isInstance(child)) {
                found.add(type.cast(child));
            }
            if (child instanceof Container) {
                found.addAll(all((Container) child, type));
            }
        }
        return found;
    }

    /**
     * Lets the lambdas throw checked exceptions.
     */
    private interface EdtCall<T> {
        T call() throws Exception;
    }

    private static <T> T onEdt(EdtCall<T> call) throws Exception {
        // invokeAndWait throws an Error when called from the event thread, so the call runs
        // directly there.
        if (SwingUtilities.isEventDispatchThread()) {
            return call.call();
        }
        AtomicReference<T> result = new AtomicReference<>();
        AtomicReference<Exception> failure = new AtomicReference<>();
        // The exception is caught on the event thread and rethrown here, so the test sees the
        // original exception instead of an InvocationTargetException.
        SwingUtilities.invokeAndWait(() -> {
            try {
                result.set(call.call());
            } catch (Exception ex) {
                failure.set(ex);
            }
        });
        if (failure.get() != null) {
            throw failure.get();
        }
        return result.get();
    }
}
