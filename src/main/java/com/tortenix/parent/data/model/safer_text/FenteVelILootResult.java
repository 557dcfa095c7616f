package com.tortenix.parent.data.model.safer_text;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.tortenix.parent.data.model.ParentDynamicObject;

public class FenteVelILootResult extends ParentDynamicObject {
    @JsonProperty("result_code")
    private String result_code;

    /**
     * Returns an instance whose result_code is null. toString then shows result_code='null'.
     */
    public static FenteVelILootResult MOCK() {
        return new FenteVelILootResult();
    }

    @Override
    public String toString() {
        return "FenteVelILootResult{" +
                "result_code='" + result_code + '\'' +
                '}';
    }
}
