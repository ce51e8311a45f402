/*
 * Exercises RegisterScreen, always built with MOBILE as its "mobile" extra. The register helper
 * fills the name and pincode without submitting, and submit clicks and calls idle(). The tests
 * check that the pincode alone fills the state, district and area spinners, that bad input, a
 * missing network or a failing service are refused without leaving the screen, and that a good
 * submit writes the customer and device rows on the server and the user and licence rows locally.
 */
package com.belvonix.autowa;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.EditText;
import android.widget.Spinner;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

// Registration
public class RegisterScreenTest extends AppTestCase {
    /**
     * Every screen here gets this number as its extra, and the server queries look the customer up
     * by it.
     */
    static final String MOBILE = "9876543210";

    private RegisterScreen register(String name, String pincode) throws Exception {
        // Called before the activity exists and its result is dropped, so it runs only for its
        // effect; open() in SettingTest and numberOnServerPrefillsTheForm do the same.
        local();
        RegisterScreen activity = Robolectric.buildActivity(RegisterScreen.class, new Intent(app, RegisterScreen.class).putExtra("mobile", MOBILE)).setup().get();
        ((EditText) activity.findViewById(R.id.txtUserName)).setText(name);
        ((EditText) activity.findViewById(R.id.txtPincode)).setText(pincode);
        return activity;
    }

    /**
     * Gives null when the spinner has no items, which is how unknownPincodeIsRefused sees that the
     * pincode filled nothing.
     */
    private static Object selected(RegisterScreen activity, int spinner) {
        return ((Spinner) activity.findViewById(spinner)).getSelectedItem();
    }

    private static void submit(RegisterScreen activity) {
        activity.findViewById(R.id.btnSubmit).performClick();
        idle();
    }

    @Test
    public void submitRegistersTheNumberAsDemoAndGoesHome() throws Exception {
        // The "&" in the name must reach the server whole, since the query below matches
        // CLIENTNAME 'Asha & Rao' exactly.
        RegisterScreen activity = register("Asha & Rao", "400001");
        submit(activity);
        assertEquals("You are successfully registered with us..", ShadowToast.getTextOfLatestToast());
        assertEquals(MOBILE, nextStarted(activity, SHOME.class).getStringExtra("mobile"));
        // BRANCH 'Mumbai' is the district that pincode 400001 selects, as
        // pincodeFillsStateDistrictAndArea shows.
        String id = server("SELECT CUSTOMERID FROM Clientmaster WHERE MOBILENO=? AND CLIENTNAME='Asha & Rao' AND BRANCH='Mumbai'", MOBILE);
        assertEquals(DEVICE, server("SELECT DEVICEID FROM ClientmasterDetails WHERE CUSTOMERID=? AND PRODUCTCODE='02'", id));
        assertEquals(id, localValue("Select CUSTOMERID from USERDATA"));
        assertEquals(MOBILE, localValue("Select MOBILENO from USERDATA"));
        // A fresh registration is a five-day demo: installed day(0), expiring day(5).
        assertEquals(day(0), localValue("Select INSTALLDATE from LICENSE"));
        assertEquals(day(5), localValue("Select EXPIREON from LICENSE"));
    }

    @Test
    public void failedRegistrationIsNotShownAsSuccess() throws Exception {
        // Requires the register URL property to be set already; the path is swapped for one the
        // service does not answer, so the call fails and the screen must stay open with no next
        // activity.
        System.setProperty("autowa.register.url", System.getProperty("autowa.register.url").replace("generateCustomerID", "missing"));
        RegisterScreen activity = register("Asha Rao", "400001");
        submit(activity);
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().startsWith("Error Occured"));
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void pincodeFillsStateDistrictAndArea() throws Exception {
        // The name is empty and nothing is submitted, yet the spinners are filled: typing the
        // pincode alone triggers the lookup.
        RegisterScreen activity = register("", "400001");
        assertEquals("Maharashtra", selected(activity, R.id.spState));
        assertEquals("Mumbai", selected(activity, R.id.spDistrict));
        assertEquals("Fort", selected(activity, R.id.spArea));
    }

    @Test
    public void unknownPincodeIsRefused() throws Exception {
        // An unknown pincode is refused twice, once when typed (leaving the state spinner empty)
        // and again on submit.
        RegisterScreen activity = register("Asha Rao", "999999");
        assertEquals("Please Enter Valid Pincode", ShadowToast.getTextOfLatestToast());
        assertNull(selected(activity, R.id.spState));
        submit(activity);
        assertEquals("Please Enter Valid Pincode", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void emptyNameOrPincodeIsRefused() throws Exception {
        // One activity, two submits: first with no name, then with a name but no pincode; neither
        // may create a Clientmaster row.
        RegisterScreen activity = register("", "400001");
        submit(activity);
        assertEquals("Please Enter UserName", ShadowToast.getTextOfLatestToast());
        ((EditText) activity.findViewById(R.id.txtUserName)).setText("Asha Rao");
        ((EditText) activity.findViewById(R.id.txtPincode)).setText("");
        submit(activity);
        assertEquals("Please Enter Pincode", ShadowToast.getTextOfLatestToast());
        assertNull(server("SELECT CUSTOMERID FROM Clientmaster"));
    }

    @Test
    public void noNetworkIsRefused() throws Exception {
        RegisterScreen activity = register("Asha Rao", "400001");
        // Clearing the active network after the form is filled means only the submit sees no
        // connection.
        shadowOf((ConnectivityManager) app.getSystemService(app.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        submit(activity);
        assertEquals("No Internet Connection", ShadowToast.getTextOfLatestToast());
        assertNull(server("SELECT CUSTOMERID FROM Clientmaster"));
    }

    @Test
    public void numberOnServerPrefillsTheForm() throws Exception {
        // The number already exists on the server, so the screen should copy its name and pincode
        // into the form.
        customer(1, MOBILE, "OLDPHONE", day(0), day(5));
        local();
        // the screen is up before the server answers: the lookup waits here
        List<Runnable> background = new ArrayList<>();
        // Tasks are queued rather than run, so the assertion below sees the form before the server
        // answers; running them and then idle() fills it.
        ShadowPausedAsyncTask.overrideExecutor(background::add);
        RegisterScreen activity = Robolectric.buildActivity(RegisterScreen.class, new Intent(app, RegisterScreen.class).putExtra("mobile", MOBILE)).setup().get();
        assertEquals("", ((EditText) activity.findViewById(R.id.txtUserName)).getText().toString());
        background.forEach(Runnable::run);
        idle();
        assertEquals("Asha Rao", ((EditText) activity.findViewById(R.id.txtUserName)).getText().toString());
        assertEquals("400001", ((EditText) activity.findViewById(R.id.txtPincode)).getText().toString());
        assertEquals("Fort", selected(activity, R.id.spArea));
    }
}
