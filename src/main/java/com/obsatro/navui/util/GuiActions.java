package com.obsatro.navui.util;

/**
 * This enum represents all supported GUI actions.
 * 
 */
public enum GuiActions {
    /**
     * Codes must stay unique, because fromNumericCode returns the first enum constant whose code
     * matches.
     */
    TTS_STARTED(0,"TTS_STARTED"),
    TTS_FINISHED(1,"TTS_FINISHED"),
    RECOGNITION_STARTED(2,"RECOGNITION_STARTED"),
    RECOGNITION_FINISHED(3,"RECOGNITION_FINISHED"),
    RECOGNITION_RESULT(4,"RECOGNITION_RESULT"),
    SXML_EXECUTION_STARTED(5,"SXML_EXECUTION_STARTED"),
    SXML_EXECUTION_FINISHED(6,"SXML_EXECUTION_FINISHED"),
    HINTS_UPDATE(7,"HINTS_UPDATE"),
    ASR_STATE_CHANGE(8,"ASR_STATE_CHANGE"),
    ASR_VOLUME_UPDATE(9,"ASR_VOLUME_UPDATE"),
    MIC_CLOSED(10,"MIC_CLOSED"),
    UNKNOWN(11,"UNKNOWN"),
    /** Special case for registering a listener for all these actions **/
    ALL_ACTIONS(12,"ALL_ACTIONS");

    private int mCode;
    private String mDescription;

    /** Whenever new actions are added they must be defined in this enum **/
    private GuiActions(int numericCode,String description) {
        mCode = numericCode;
        mDescription = description;
    }

    /**
     * Returns the proper action based on the input description.
     * 
     * @param description Input description for the action
     * @return The action found, UNKNOWN if the action was not found
     */
    public static GuiActions fromDescription(String description) {
        // A null or unmatched description yields UNKNOWN. Matching is exact and case-sensitive, so
        // "tts_started" also gives UNKNOWN.
        if (description != null) {
            // Iterate over all possible runner actions and return the proper
            // type.
            for (GuiActions guiAction : GuiActions.values()) {
                if (guiAction.mDescription.equals(description)) {
                    return guiAction;
                }
            }
        }
        return UNKNOWN;
    }

    /**
     * Linear scan over values(). Any code outside 0..12 falls back to UNKNOWN, which is the same
     * result as passing code 11.
     */
    public static GuiActions fromNumericCode(int code) {
        // Iterate over all possible runner actions and return the proper type.
        for (GuiActions guiAction : GuiActions.values()) {
            if (guiAction.mCode == code) {
                return guiAction;
            }
        }
        return UNKNOWN;
    }

    public int toNumericCode() {
        return mCode;
    }

    public String toDescription() {
        return mDescription;
    }
}
