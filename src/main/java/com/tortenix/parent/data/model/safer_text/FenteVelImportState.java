package com.tortenix.parent.data.model.safer_text;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.tortenix.parent.data.model.ParentDynamicObject;

public class FenteVelImportState extends ParentDynamicObject {
    @JsonProperty("device_id")
    private long deviceId;

    @JsonProperty("currently_importing")
    private boolean currentlyImporting;

    @JsonProperty("state_message")
    private String stateMessage;

    @JsonProperty("total_import_prediction")
    private int totalImportPrediction;

    @JsonProperty("remaining_seconds")
    private int remainingSeconds;

    @JsonProperty("finished_but_not_viewed")
    private boolean finishedButNotViewed;

    @JsonProperty("check_again_in_seconds")
    private long checkAgainInSeconds;

    // used to keep track of countdown
    private long countdownStartTime = -1;

    /**
     * Before markCountdownStartTime, returns the server value as sent. Afterwards it subtracts
     * whole elapsed seconds: 30 with 12.9 s passed gives 18. The result goes negative once the
     * time has run out.
     */
    public long getCheckAgainInSeconds() {
        long now = System.currentTimeMillis();
        long afterSecondsWere = this.checkAgainInSeconds;

        if (this.countdownStartTime == -1) {
            return afterSecondsWere;
        }
        else {
            // Integer division drops the fraction, so the countdown only falls in whole-second
            // steps.
            long timeDiffInSeconds = (now - this.countdownStartTime) / 1000;

            return afterSecondsWere - timeDiffInSeconds;
        }
    }

    public long getDeviceId() {
        return deviceId;
    }

    public int getRemainingSeconds() {
        return remainingSeconds;
    }

    public String getStateMessage() {
        return stateMessage;
    }

    public int getTotalImportPrediction() {
        return totalImportPrediction;
    }

    public boolean isCurrentlyImporting() {
        return currentlyImporting;
    }

    public boolean isFinishedButNotViewed() {
        return finishedButNotViewed;
    }

    /**
     * -1 means the countdown has not started. Only the first call records the start, so later
     * calls never reset it.
     */
    public void markCountdownStartTime() {
        if (this.countdownStartTime != -1) {
            return;
        }

        this.countdownStartTime = System.currentTimeMillis();
    }

    @Override
    public String toString() {
        return "FenteVelImportState{" +
                "deviceId=" + deviceId +
                ", currentlyImporting=" + currentlyImporting +
                ", stateMessage='" + stateMessage + '\'' +
                ", totalImportPrediction=" + totalImportPrediction +
                ", remainingSeconds=" + remainingSeconds +
                ", finishedButNotViewed=" + finishedButNotViewed +
                ", checkAgainInSeconds=" + checkAgainInSeconds +
                '}';
    }
}
