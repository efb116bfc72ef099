/*
 * Checks GuiActions lookups both ways: every constant has a description and a numeric code that
 * each lead back to it, and input matching no constant falls back to UNKNOWN.
 */
package com.obsatro.navui.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class GuiActionsTest {
    @Test
    public void everyActionIsFoundByItsDescriptionAndCode() {
        for (GuiActions action : GuiActions.values()) {
            assertEquals(action, GuiActions.fromDescription(action.toDescription()));
            assertEquals(action, GuiActions.fromNumericCode(action.toNumericCode()));
        }
    }

    @Test
    public void unmatchedInputGivesUnknown() {
        // A null description is covered too and must give UNKNOWN rather than throw.
        assertEquals(GuiActions.UNKNOWN, GuiActions.fromDescription(null));
        assertEquals(GuiActions.UNKNOWN, GuiActions.fromDescription("tts_started"));
        assertEquals(GuiActions.UNKNOWN, GuiActions.fromNumericCode(13));
        assertEquals(GuiActions.UNKNOWN, GuiActions.fromNumericCode(-1));
    }
}
