package com.tortenix.parent.data.model.safer_text;

import com.tortenix.parent.data.model.InfoScreen;

public class FenteVelBackupImportBundle {
    private final InfoScreen infoScreen;
    private final FenteVelILootResult iLootResult;

    /**
     * Both parts are fixed at construction, and either may be null.
     */
    public FenteVelBackupImportBundle(InfoScreen infoScreen, FenteVelILootResult iLootResult) {
        this.infoScreen = infoScreen;
        this.iLootResult = iLootResult;
    }

    public InfoScreen getInfoScreen() {
        return infoScreen;
    }

    public FenteVelILootResult getiLootResult() {
        return iLootResult;
    }
}
