/*
 * Keeps a list of ImportButtons in step with an ImportButtonState chosen from the latest import
 * state and device info held in ParentDataRepository. Two observers store each loaded value and
 * call updateImporter, which keeps or replaces the current state, updates it and refreshes every
 * button through applyTo. Timed states get a one-second Timer that ticks the state and refreshes
 * again. registerListeners and unregisterListeners attach and detach the observers, setActive
 * gates refreshes and the timer, and setSuspended forces the default state.
 */
package com.tortenix.parent.view.fentevel.import_button;

import android.app.Activity;

import com.tortenix.parent.data.model.safer_text.FenteVelDeviceInfo;
import com.tortenix.parent.data.model.safer_text.FenteVelImportState;

import importstates.ControllerImportButtonState;
import importstates.DefaultImportButtonState;
import importstates.HostImportButtonState;
import importstates.ImportButtonState;
import importstates.StatefulImportButtonState;
import importstates.TimedImportButtonState;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import app.core.ParentDataRepository;
import app.core.ParentDataRepository.ObservableValue;
import app.core.ParentDataRepository.ValueObserver;

import safertextimport.ImportHost;
import safertextimport.ImportStateCallback;

public class ImportButtonController implements ImportStateCallback {
    private Timer timer;
    private ImportHost host;
    private Activity activity;
    private ArrayList<ImportButton> buttons;
    private FenteVelDeviceInfo deviceInfo;
    private FenteVelImportState importState;
    private ImportButtonState importer;
    private boolean active;
    private boolean suspended;
    /**
     * Counts reloads after load errors. Once it reaches three, further errors are ignored, and
     * nothing in this class resets it.
     */
    private int retryCount = 0;

    private ValueObserver<FenteVelImportState> importStateListener = new ValueObserver<FenteVelImportState>() {
        @Override
        public void onChanged(ObservableValue<FenteVelImportState> value) {
            // A value with an error only triggers a reload. A value that is still loading or has
            // no data is ignored.
            if (value != null && value.getError() != null) {
                if (retryCount < 3) {
                    ParentDataRepository.getInstance().loadFenteVelState();
                    retryCount++;
                }
            } else if (value != null && value.getValue() != null && !value.isLoading()) {
                importState = value.getValue();
                updateImporter(null);
            }
        }
    };

    private ValueObserver<FenteVelDeviceInfo> deviceInfoListener = new ValueObserver<FenteVelDeviceInfo>() {
        @Override
        public void onChanged(ObservableValue<FenteVelDeviceInfo> value) {
            if (value != null && value.getValue() != null && !value.isLoading()) {
                deviceInfo = value.getValue();
                updateImporter(null);
            }
        }
    };

    public ImportButtonController(Activity activity, ImportHost host) {
        this.activity = activity;
        this.host = host;
        this.buttons = new ArrayList<>();
    }

    private void setTimerEnabled(boolean enabled) {
        // While suspended, the timer is not started; stopping it always goes through.
        if (suspended && enabled) {
            return;
        }

        if (enabled) {
            if (timer != null) {
                return;
            }
            timer = new Timer();
            // The first tick comes after 1s and then every 1s; the Timer's own thread hands each
            // tick to the UI thread, which owns the importer and the timer.
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    activity.runOnUiThread(ImportButtonController.this::onTimerTick);
                }
            }, 1000, 1000);
        } else {
            if (timer != null) {
                timer.cancel();
                timer = null;
            }
        }
    }

    /**
     * Null entries are skipped. With no importer, each button is blanked through setText, which
     * also takes it out of timer mode.
     */
    private void refreshButtons() {
        for (ImportButton button : buttons) {
            if (button == null) {
                continue;
            }

            if (importer != null) {
                importer.applyTo(button);
            } else {
                button.setText("");
            }
        }
    }

    private void notifyHost() {
        host.onImportButtonPressed();
    }

    /**
     * Does nothing while inactive, so setActive(true) refreshes again to catch up. runOnUiThread
     * lets this be called from the timer or the observers; on the UI thread it runs at once.
     */
    private void refreshOnUiThread() {
        if (!active) {
            return;
        }
        activity.runOnUiThread(this::refreshButtons);
    }

    /**
     * A suspended controller switches to a DefaultImportButtonState and returns without updating
     * it or refreshing the buttons. Missing data clears the importer. With no requested state, the
     * current one is kept only while isValidFor accepts the new data. Otherwise the first matching
     * class is chosen in the fixed order default, controller, stateful, host, and if none matches
     * the importer stays null. A requested state replaces the current one unconditionally, even
     * when data is missing.
     */
    private void updateImporter(ImportButtonState importerToSelect) {
        if (suspended) {
            if (!(importer instanceof DefaultImportButtonState)) {
                importer = new DefaultImportButtonState();
            }
            return;
        }

        if (importState == null || deviceInfo == null) {
            importer = null;
        }

        if (importerToSelect == null) {
            if (importer != null) {
                if (!importer.isValidFor(deviceInfo, importState)) {
                    importer = null;
                }
            }

            if (importer == null && importState != null && deviceInfo != null) {
                if (DefaultImportButtonState.matches(deviceInfo, importState)) {
                    importerToSelect = new DefaultImportButtonState();
                } else if (ControllerImportButtonState.matches(deviceInfo, importState)) {
                    importerToSelect = new ControllerImportButtonState(this, host, importState);
                } else if (StatefulImportButtonState.matches(deviceInfo, importState)) {
                    importerToSelect = new StatefulImportButtonState(importState);
                } else if (HostImportButtonState.matches(deviceInfo, importState)) {
                    importerToSelect = new HostImportButtonState(host, importState);
                }
                importer = importerToSelect;
            }
        } else {
            importer = importerToSelect;
        }

        // Only a non-null importer receives the data and sets the timer. With a null importer, a
        // running timer stops itself on its next tick.
        if (importer != null) {
            importer.update(deviceInfo, importState);
            setTimerEnabled(importer instanceof TimedImportButtonState);
        }

        refreshOnUiThread();
    }

    @Override
    public void onDefaultStateRequested() {
        updateImporter(new DefaultImportButtonState());
    }

    /**
     * Called by ImportButtonFragment on resume. A tap on the badge goes to onAboutTimerRequested
     * and any other tap goes to onImportButtonPressed.
     */
    void addButton(ImportButton button) {
        buttons.add(button);
        button.setTouchCallback(new ImportButton.TouchCallback() {
            @Override
            public void onButtonClicked(ImportButton instance) {
                notifyHost();
            }

            @Override
            public void onTimerClicked() {
                host.onAboutTimerRequested();
            }
        });

        refreshOnUiThread();
    }

    /**
     * Calls with an unchanged value do nothing. Becoming active starts the timer only for a timed
     * state and refreshes the buttons; becoming inactive always stops the timer.
     */
    public void setActive(boolean active) {
        if (this.active == active) {
            return;
        }
        this.active = active;

        boolean isTimer = false;
        if (active && importer != null) {
            isTimer = importer instanceof TimedImportButtonState;
        }
        setTimerEnabled(isTimer);

        if (active) {
            refreshOnUiThread();
        }
    }

    /**
     * Also stops the timer, while the stored data and the importer stay as they are.
     */
    public void unregisterListeners() {
        ParentDataRepository.getInstance().getImportStateStore().removeObserver(importStateListener);
        ParentDataRepository.getInstance().getFenteVelDeviceInfoState().removeObserver(deviceInfoListener);
        setTimerEnabled(false);
    }

    public void registerListeners() {
        ParentDataRepository.getInstance().getImportStateStore().addObserver(importStateListener);
        ParentDataRepository.getInstance().getFenteVelDeviceInfoState().addObserver(deviceInfoListener);
    }

    /**
     * Leaving suspension does not choose a state by itself. The default state remains until
     * updateImporter next runs from a data change or a request.
     */
    public void setSuspended(boolean suspended) {
        this.suspended = suspended;
        if (suspended) {
            updateImporter(null);
        }
    }

    /**
     * Runs on the UI thread (posted by the Timer) and stops the timer once the state is no longer
     * timed.
     */
    public void onTimerTick() {
        if (importer instanceof TimedImportButtonState) {
            ((TimedImportButtonState) importer).tick();
            refreshOnUiThread();
        } else {
            setTimerEnabled(false);
        }
    }

    /**
     * Clears both the click listener and the touch callback, so a removed button no longer reaches
     * the host.
     */
    void removeButton(ImportButton button) {
        buttons.remove(button);
        button.setOnClickListener(null);
        button.setTouchCallback(null);
    }
}
