/*
 * Drives the LogIn activity through Robolectric, from a fresh start to the home, register or dial
 * screens. The login helper builds the activity, types a mobile number, clicks submit and calls
 * idle() before returning, and enterCode does the same for the verification code on the second
 * layout. Each test first seeds the server or local tables through the base class's helpers, then
 * asserts on the layouts shown, the latest toast or dialog, the next started activity and the rows
 * written to the local database.
 */
package com.belvonix.autowa;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

// First start, login, OTP
public class LogInTest extends AppTestCase {

    /**
     * Returns the activity only after the click and idle(), so callers can assert straight away on
     * toasts, dialogs, layouts or the next started activity.
     */
    private LogIn login(String mobile) {
        LogIn activity = Robolectric.buildActivity(LogIn.class).setup().get();
        ((EditText) activity.findViewById(R.id.editTxt)).setText(mobile);
        activity.findViewById(R.id.btnSubmit).performClick();
        idle();
        return activity;
    }

    /**
     * Only meaningful once login has switched to the verify layout (layVerify visible), as
     * knownNumberOnAnotherDeviceChangesDeviceAfterCode checks before calling it.
     */
    private void enterCode(LogIn activity, String code) {
        ((EditText) activity.findViewById(R.id.txtOTP)).setText(code);
        activity.findViewById(R.id.btnVerify).performClick();
        idle();
    }

    @Test
    public void freshStartCreatesTheDatabaseAndShowsTheLoginForm() {
        LogIn activity = Robolectric.buildActivity(LogIn.class).setup().get();
        // The activity's start alone must create the local database file at LOCAL's path; no
        // button is clicked here.
        assertTrue(new File(LOCAL.getPath()).exists());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layMobileNO).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.layVerify).getVisibility());
        // Only checks that some permission was requested on first start, not which one.
        assertNotNull(shadowOf(activity).getLastRequestedPermission());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void storedMobileNumberGoesStraightToHome() throws Exception {
        // With a number already stored in USERDATA, the start skips the form: SHOME gets that
        // number as its "mobile" extra and LogIn finishes.
        local().execSQL("Update USERDATA set MOBILENO=?", new Object[]{"9876543210"});
        LogIn activity = Robolectric.buildActivity(LogIn.class).setup().get();
        assertEquals("9876543210", nextStarted(activity, SHOME.class).getStringExtra("mobile"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void numberUnderTenDigitsIsRefused() {
        LogIn activity = login("98765");
        assertEquals("Please Enter valid Mobile Number", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void deviceBoundToAnotherNumberShowsContactDialog() throws Exception {
        // The device is bound on the server to 9000000001, so logging in with a different number
        // gives the contact dialog, whose positive button starts a dial intent.
        customer(1, "9000000001", DEVICE, day(0), day(5));
        LogIn activity = login("9876543210");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Your Device is registered with different mobile number, contact us for more details.", shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(Intent.ACTION_DIAL, shadowOf(activity).getNextStartedActivity().getAction());
    }

    @Test
    public void paidUserOnThisDeviceGoesHomeWithLicence() throws Exception {
        customer(1, "9876543210", DEVICE, day(0), day(5));
        // The expected DAYSLEFT of 365 is the span from day(-10) to day(355), not the 355 days
        // from day(0) to the end date.
        server("INSERT INTO ACTIVATEDUSERS VALUES (1, '02', ?, ?, ?, 'KEY-123')", DEVICE, day(-10), day(355));
        LogIn activity = login("9876543210");
        assertEquals("9876543210", nextStarted(activity, SHOME.class).getStringExtra("mobile"));
        assertEquals("9876543210", localValue("Select MOBILENO from USERDATA"));
        assertEquals("1", localValue("Select LICENSETYPE from LICENSE"));
        assertEquals("KEY-123", localValue("Select LICENSEKEY from LICENSE"));
        assertEquals("365", localValue("Select DAYSLEFT from LICENSE"));
    }

    @Test
    public void demoUserOnThisDeviceGoesHomeWithDemoLicence() throws Exception {
        // With no ACTIVATEDUSERS row the licence type is "0", EXPIREON comes from the customer's
        // last date, and "Asha Rao" is not passed here, so it comes from what customer() stores.
        customer(1, "9876543210", DEVICE, day(-1), day(4));
        LogIn activity = login("9876543210");
        nextStarted(activity, SHOME.class);
        assertEquals("0", localValue("Select LICENSETYPE from LICENSE"));
        assertEquals(day(4), localValue("Select EXPIREON from LICENSE"));
        assertEquals("Asha Rao", localValue("Select USERNAME from USERDATA"));
    }

    @Test
    public void failedLookupShowsTheError() throws Exception {
        // Passes null where the other tests pass an end date; the test expects the lookup to fail
        // with an error toast.
        customer(1, "9876543210", DEVICE, day(0), null);
        // the lookup on a background thread, as on a phone
        ShadowPausedAsyncTask.overrideExecutor(task -> {
            Thread worker = new Thread(task);
            worker.start();
            try {
                worker.join();
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        });
        LogIn activity = login("9876543210");
        // The toast text is also the assertion message, so a failure shows what was actually
        // displayed.
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().startsWith("Error Occured"));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void knownNumberOnAnotherDeviceChangesDeviceAfterCode() throws Exception {
        // The number is known, but on "OLDPHONE", so a code is required, and confirming the dialog
        // must move the device to DEVICE on both the server and the local table.
        customer(1, "9876543210", "OLDPHONE", day(0), day(5));
        LogIn activity = login("9876543210");
        assertEquals(View.GONE, activity.findViewById(R.id.layMobileNO).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layVerify).getVisibility());
        enterCode(activity, lastCodeSent());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Device Changed, Your mobile number is registered on different device.", shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(DEVICE, server("SELECT DEVICEID FROM ClientmasterDetails WHERE CUSTOMERID=1"));
        assertEquals(DEVICE, localValue("Select DEVICEID from USERDATA"));
        nextStarted(activity, SHOME.class);
    }

    @Test
    public void unknownNumberRegistersAfterCode() throws Exception {
        // No customer is seeded, so a correct code leads to RegisterScreen with the typed number.
        LogIn activity = login("9876543210");
        enterCode(activity, lastCodeSent());
        assertEquals("9876543210", nextStarted(activity, RegisterScreen.class).getStringExtra("mobile"));
    }

    @Test
    public void wrongCodeIsRefused() throws Exception {
        LogIn activity = login("9876543210");
        String code = lastCodeSent();
        // Picks a code that cannot match: if "000000" was sent it types "111111", otherwise
        // "000000".
        enterCode(activity, code.equals("000000") ? "111111" : "000000");
        assertEquals("Please enter valid Verification code", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
    }
}
