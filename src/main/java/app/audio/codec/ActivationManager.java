package app.audio.codec;

import com.ixtavik.audiorepairengine.icons.Icons;
import com.ixtavik.audiorepairengine.system.activation.model.ActivationResponseModel;

import java.io.IOException;
import java.util.ResourceBundle;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.ws.rs.client.Client;
import javax.ws.rs.client.ClientBuilder;

/**
 * Manages activation against a remote service and stores the activation
 * result locally under a key derived from the machine identity and OS.
 */
public final class ActivationManager implements Activator {

    private static final Object instanceLock = new Object();
    private static ActivationManager instance = null;

    private String keyPath = null;
    private DialogWindow dialog;
    private SlotState state = SlotState.FREE;
    private ActivationListener listener = null;
    private final ResourceBundle bundle = ResourceBundle.getBundle(Icons.class.getPackage().getName().replace(".", "/") + "/info");

    private ActivationManager() {
    }

    /**
     * Returns the singleton instance used to query or update activation state.
     *
     * @return activation manager singleton
     */
    public static ActivationManager getInstance() {
        if (instance == null) {
            synchronized (instanceLock) {
                if (instance == null) {
                    instance = new ActivationManager();
                }
            }
        }
        return instance;
    }

    public void setDialog(DialogWindow dialogWindow) {
        dialog = dialogWindow;
    }

    public DialogWindow getDialog() {
        return dialog;
    }

    /**
     * Sets an explicit activation key path.
     *
     * @param keyPath filesystem location for activation data
     */
    public void setKeyPath(String keyPath) {
        if (keyPath == null || keyPath.isEmpty()) {
            return;
        }
        this.keyPath = keyPath;
    }

    public void promptIfFree() {
        if (verifyActivation(false, "zd2llfi", BitDepth.BIT_24) == SlotState.FREE) {
            dialog.setVisible(true);
        }
    }

    /**
     * Returns the current system mode as determined by local activation state.
     *
     * @return current system mode
     */
    public SlotState getState() {
        return state;
    }

    private void updateState(SlotState systemMode) {
        state = systemMode;
        if (listener != null) {
            listener.onActivationChanged(getInstance());
        }
    }

    /**
     * Sets an optional listener notified when activation state changes.
     *
     * @param activationListener listener to receive updates
     */
    public void setListener(ActivationListener activationListener) {
        this.listener = activationListener;
    }

    private SlotState verifyActivation(boolean force, String tag, Object bitDepth) {
        state = SlotState.FREE;

        String appDataPath = keyPath != null ? keyPath : OsUtils.getAppDataPath(hexToString(bundle.getString("na")), hexToString(bundle.getString("kfe")));

        try {
            ActivationResponseModel model = JsonStore.read(appDataPath, ActivationResponseModel.class, buildActivationKey());
            if ((model != null) && model.isActivated() && model.getInstance().equals(buildMachineId())) {
                state = SlotState.ACTIVE;
            }
        } catch (IOException ex) {
            state = SlotState.FREE;
        }
        updateState(state);

        return state;
    }

    // Derives the storage key from the machine id and the OS name.
    private String buildActivationKey() {
        ActivationKeyBuilder keyGen = new ActivationKeyBuilder();
        keyGen.add(hexToString(bundle.getString("ckD")), MachineIdentifier.getMachineId().getUuid());
        keyGen.add(hexToString(bundle.getString("ckC")), OsUtils.getNormalizedOsName());

        return keyGen.build();
    }

    /**
     * Converts a hexadecimal string into its character representation ("61" to 'a').
     *
     * @param value the input hex string (must have an even length)
     * @return the decoded string
     */
    private String hexToString(String value) {
        StringBuilder output = new StringBuilder(0);
        for (int i = 0; i < value.length(); i += 2) {
            String str = value.substring(i, i + 2);
            output.append((char) Integer.parseInt(str, 16));
        }
        return output.toString();
    }

    private String buildMachineId() {
        HardwareId systemUUID = MachineIdentifier.getMachineId();

        StringBuilder builder = new StringBuilder(0);
        builder.append(OsUtils.getCurrentOs().name());
        if (!systemUUID.getIdType().getPrefix().isEmpty()) {
            builder.append("-");
            builder.append(systemUUID.getIdType().getPrefix());
        }
        builder.append("-");
        builder.append(buildActivationKey().substring(0, 10));

        return builder.toString();
    }

    /**
     * Attempts to activate the current machine using the supplied model.
     *
     * @param model licence information to present to the backend
     * @param callback optional callback invoked with the activation outcome
     * @return {@code true} when activation succeeds
     */
    @Override
    public boolean activate(UserLicense model, ActivationCallback callback) {
        String subKey = model.getLicenseKey().getPart(1);
        Client client = ClientBuilder.newBuilder().build();
        updateState(SlotState.FREE);

        if (subKey == null) {
            if (callback != null) {
                callback.onComplete(false);
            }
            return false;
        }

        Callable<ActivationResponseModel> activationCallable = new Callable<ActivationResponseModel>() {
            public ActivationResponseModel fetchActivation() throws Exception {
                String link = "";
                switch (subKey.toUpperCase()) {
                    case "I" ->
                        link = hexToString(bundle.getString("iL"));
                    case "D" ->
                        link = hexToString(bundle.getString("dL"));
                }
                return client.target(link)
                        .queryParam(hexToString(bundle.getString("aAK")), hexToString(bundle.getString("aAV")))
                        .queryParam(hexToString(bundle.getString("aBK")), hexToString(bundle.getString("aBV")))
                        .queryParam(hexToString(bundle.getString("aCK")), buildMachineId())
                        .queryParam(hexToString(bundle.getString("aDK")), model.getEmail())
                        .queryParam(hexToString(bundle.getString("aEK")), model.getLicenseKey().toString())
                        .queryParam(hexToString(bundle.getString("aFK")), model.getLicenseId())
                        .request("application/json")
                        .get(ActivationResponseModel.class);
            }

            @Override
            public ActivationResponseModel call() throws Exception {
                return fetchActivation();
            }
        };

        ExecutorService executorService = Executors.newSingleThreadExecutor();
        Future<ActivationResponseModel> activationFuture = executorService.submit(activationCallable);
        ActivationResponseModel response;
        try {
            response = activationFuture.get(1, TimeUnit.MINUTES);
        } catch (InterruptedException | ExecutionException | TimeoutException ex) {
            updateState(SlotState.FREE);
            if (callback != null) {
                callback.onComplete(false);
            }
            return false;
        }

        // Persist a successful activation locally
        if (response != null && response.isActivated()) {

            String appDataPath = OsUtils.getAppDataPath(hexToString(bundle.getString("na")), hexToString(bundle.getString("kfe")));
            try {
                JsonStore.write(appDataPath, response, buildActivationKey());
            } catch (IOException ex) {
                Logger.getLogger(ActivationManager.class.getName()).log(Level.SEVERE, null, ex);
            }

            updateState(SlotState.ACTIVE);
        }

        if (callback != null) {
            callback.onComplete((response != null && response.isActivated()));
        }

        return (response != null && response.isActivated());
    }

}
