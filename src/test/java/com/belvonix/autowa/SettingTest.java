/*
 * Opens the Setting activity through open() and checks what it stores in the local tables.
 * Choosing a spinner entry writes the AUTOSMS and AUTOWA switches at once, while Save writes the
 * SMS text and description to VCARD. Reopening must show the saved values, and an SMS text over
 * 160 characters is refused without being saved.
 */
package com.belvonix.autowa;

import android.widget.EditText;
import android.widget.Spinner;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

// Settings
public class SettingTest extends AppTestCase {

    /**
     * idle() after setup lets the start-up work finish before tests read the fields.
     */
    private Setting open() throws Exception {
        local();
        Setting activity = Robolectric.buildActivity(Setting.class).setup().get();
        idle();
        return activity;
    }

    @Test
    public void savesTextsAndSwitches() throws Exception {
        Setting activity = open();
        assertTrue(((EditText) activity.findViewById(R.id.txtSms)).getText().toString().startsWith("Save  Rs. 151 /- Daily"));
        ((Spinner) activity.findViewById(R.id.spinner3)).setSelection(1);
        idle();
        assertEquals("0", localValue("Select AUTOSMS from ReminderSetting"));
        assertEquals("1", localValue("Select AUTOWA from ReminderSetting"));

        ((EditText) activity.findViewById(R.id.txtSms)).setText("Thanks for calling, it's Asha");
        ((EditText) activity.findViewById(R.id.txtDescription)).setText("Hello from Asha");
        activity.findViewById(R.id.btnSave).performClick();
        assertEquals("Settings Saved Successfully..", ShadowToast.getTextOfLatestToast());
        assertEquals("Thanks for calling, it's Asha", localValue("Select EXTRA8 from VCARD"));
        assertEquals("Hello from Asha", localValue("Select DESCRIPTION from VCARD"));

        // A new activity instance, so the description and spinner position must come from what was
        // saved.
        activity = open();
        assertEquals("Hello from Asha", ((EditText) activity.findViewById(R.id.txtDescription)).getText().toString());
        assertEquals(1, ((Spinner) activity.findViewById(R.id.spinner3)).getSelectedItemPosition());
        activity.findViewById(R.id.btnExcluded).performClick();
        nextStarted(activity, FamilyInsuranceChart.class);
    }

    @Test
    public void smsOverOneHundredSixtyCharactersIsRefused() throws Exception {
        Setting activity = open();
        ((EditText) activity.findViewById(R.id.txtSms)).setText(new String(new char[161]).replace('\0', 'a'));
        activity.findViewById(R.id.btnSave).performClick();
        assertEquals("Only 160 Characters Allowed", ShadowToast.getTextOfLatestToast());
        assertEquals("0", localValue("Select EXTRA8 from VCARD"));
    }
}
