/*
 * Launches SHOME against a local database set up as a finished login leaves it, and against server
 * rows that each test writes. It then checks the licence sync, the tiles and dialogs, and the
 * BuyNow, Activation and download screens. The local demo always runs from today for five days, so
 * each test's server rows decide the outcome. home() idles the main looper so work queued during
 * start-up has run before anything is asserted.
 */
package com.belvonix.autowa;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

// Home start and licence sync, home tiles, BuyNow, Activation, download
public class HomeTest extends AppTestCase {
    /**
     * The same number goes into USERDATA, the launch extra and the server rows, so the server
     * lookup can match it.
     */
    static final String MOBILE = "9876543210";

    private SHOME home() throws Exception {
        // as the login left them
        local().execSQL("Update USERDATA set MOBILENO=?,DEVICEID=?", new Object[]{MOBILE, DEVICE});
        local().execSQL("Update LICENSE set INSTALLDATE=?,EXPIREON=?", new Object[]{day(0), day(5)});
        // setup() runs create, start and resume before the activity is returned.
        SHOME activity = Robolectric.buildActivity(SHOME.class, new Intent(app, SHOME.class).putExtra("mobile", MOBILE)).setup().get();
        idle();
        return activity;
    }

    /**
     * Reads the text view inside the Material snackbar by its library ID.
     */
    private static String snackbarText(SHOME activity) {
        return ((TextView) activity.findViewById(com.google.android.material.R.id.snackbar_text)).getText().toString();
    }

    @Test
    public void noNetworkLoadsNothing() throws Exception {
        // With no active network, checkNetworkConnection shows its toast and returns false.
        shadowOf((ConnectivityManager) app.getSystemService(app.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        customer(1, MOBILE, DEVICE, day(0), day(3));
        SHOME activity = home();
        assertEquals("No Internet Connection", ShadowToast.getTextOfLatestToast());
        // LASTSEEN still reads "0", which shows no sync took place.
        assertEquals("0", localValue("Select LASTSEEN from LICENSE"));
        // the tiles work all the same
        activity.findViewById(R.id.LayoutSetting).performClick();
        nextStarted(activity, Setting.class);
    }

    @Test
    public void failedServerFetchIsShownAndHomeStays() throws Exception {
        // Rewrites the time service URL's path so that the request for the current time fails.
        System.setProperty("autowa.time.url", System.getProperty("autowa.time.url").replace("get-time-zone", "missing"));
        customer(1, MOBILE, DEVICE, day(0), day(5));
        SHOME activity = home();
        // The toast text is passed as the assertion message, so a failure reports what was shown.
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().startsWith("Error Occured"));
        // The error leaves the home screen open.
        assertFalse(activity.isFinishing());
    }

    @Test
    public void missingLocalDatabaseIsCopiedAgain() throws Exception {
        // Closed and nulled so closeLocal skips it; the file is then deleted, and SHOME is only
        // created, not started.
        local().close();
        db = null;
        LOCAL.delete();
        Robolectric.buildActivity(SHOME.class, new Intent(app, SHOME.class).putExtra("mobile", MOBILE)).create();
        assertEquals("1", localValue("Select MAJOR from APPVERSION"));
    }

    @Test
    public void paidLicenceShowsUserDetails() throws Exception {
        // The demo ended 25 days ago, but an activation row expires in 335 days, so the paid
        // licence applies.
        customer(1, MOBILE, DEVICE, day(-30), day(-25));
        server("INSERT INTO ACTIVATEDUSERS VALUES (1, '02', ?, ?, ?, 'KEY-123')", DEVICE, day(-30), day(335));
        SHOME activity = home();
        assertEquals("1", localValue("Select LICENSETYPE from LICENSE"));
        assertEquals("KEY-123", localValue("Select LICENSEKEY from LICENSE"));
        // DAYSLEFT counts the days from today to the activation's expiry: 335.
        assertEquals("335", localValue("Select DAYSLEFT from LICENSE"));
        // LASTSEEN records the day of the sync.
        assertEquals(day(0), localValue("Select LASTSEEN from LICENSE"));
        // Paid users see the user-details tile in place of the activation tile.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.LayoutUserDetails).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.LayoutSoftwareActivation).getVisibility());
    }

    @Test
    public void demoShowsExpiryWithBuyNow() throws Exception {
        // The demo began two days ago and ends in three, so three days remain.
        customer(1, MOBILE, DEVICE, day(-2), day(3));
        SHOME activity = home();
        assertEquals("3", localValue("Select DAYSLEFT from LICENSE"));
        String expires = day(3);
        // day(3) is ISO, for example 2027-03-31, and is rebuilt as 31-03-2027 for the expected
        // message.
        assertEquals("Demo expire on " + expires.substring(8, 10) + "-" + expires.substring(5, 7) + "-" + expires.substring(0, 4), snackbarText(activity));
        activity.findViewById(com.google.android.material.R.id.snackbar_action).performClick();
        // While the demo runs, the snackbar action opens BuyNow with "buy".
        assertEquals("buy", nextStarted(activity, BuyNow.class).getStringExtra("status"));
    }

    @Test
    public void demoOfMoreThanFiveDaysCountsAsExpired() throws Exception {
        // Six days from install to expiry exceeds the five-day demo, so it counts as expired even
        // though the expiry is still ahead.
        customer(1, MOBILE, DEVICE, day(0), day(6));
        SHOME activity = home();
        assertEquals("0", localValue("Select DAYSLEFT from LICENSE"));
        assertEquals("expired", nextStarted(activity, BuyNow.class).getStringExtra("status"));
        // The home screen closes after sending the user to BuyNow.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void numberNoLongerOnServerReturnsToLogIn() throws Exception {
        // No customer row exists on the server for this number.
        SHOME activity = home();
        // The stored number is reset to "0" and the user is sent back to log in.
        assertEquals("0", localValue("Select MOBILENO from USERDATA"));
        nextStarted(activity, LogIn.class);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void newerServerVersionOffersUpdate() throws Exception {
        // Server minor 1 makes version 1.1.0, newer than the local one.
        server("UPDATE PRODUCTVERSION SET MINOR=1 WHERE PRODUCTCODE='02'");
        customer(1, MOBILE, DEVICE, day(0), day(5));
        SHOME activity = home();
        assertEquals("Update Now\nVersion 1.1.0", ((TextView) activity.findViewById(R.id.txtUpdate)).getText().toString());
        // Download: the install prompt stays up; once installs are allowed, the pro app is fetched
        activity.findViewById(R.id.LayoutDownload).performClick();
        // While installs are not permitted, the tap only prompts, so the activity stays.
        assertFalse(activity.isFinishing());
        shadowOf(app.getPackageManager()).setCanRequestPackageInstalls(true);
        activity.findViewById(R.id.LayoutDownload).performClick();
        nextStarted(activity, download.class);
    }

    @Test
    public void olderLocalDatabaseIsUpgradedKeepingUserTables() throws Exception {
        // Marks the local database as version 0.9 so start-up treats it as older.
        local().execSQL("Update APPVERSION set MINOR=9, MAJOR=0");
        customer(1, MOBILE, DEVICE, day(0), day(5));
        home();
        // Closed and nulled so the next read reopens the file as SHOME left it.
        db.close();
        db = null;
        assertEquals("1", localValue("Select MAJOR from APPVERSION"));
        // The user's row survives the upgrade.
        assertEquals(MOBILE, localValue("Select MOBILENO from USERDATA"));
    }

    @Test
    public void tilesOpenTheirScreens() throws Exception {
        customer(1, MOBILE, DEVICE, day(0), day(5));
        SHOME activity = home();
        activity.findViewById(R.id.Payment).performClick();
        // Here the payment tile opens BuyNow with "expired", even though the demo still runs.
        assertEquals("expired", nextStarted(activity, BuyNow.class).getStringExtra("status"));
        activity.findViewById(R.id.LayoutSoftwareUpdate).performClick();
        // The update tile opens the same store page that download opens.
        assertEquals("https://play.google.com/store?hl=en", shadowOf(activity).getNextStartedActivity().getDataString());
        activity.findViewById(R.id.LayoutSoftwareActivation).performClick();
        nextStarted(activity, Activation.class);
        activity.findViewById(R.id.LayoutUserDetails).performClick();
        nextStarted(activity, Activation.class);
        activity.findViewById(R.id.LayoutSetting).performClick();
        nextStarted(activity, Setting.class);

        // Unlike newerServerVersionOffersUpdate, the server has no newer version here. Once
        // installs are allowed, Download ends in a toast instead of starting download.
        activity.findViewById(R.id.LayoutDownload).performClick();
        assertEquals("Allow Unknown Sources", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        shadowOf(app.getPackageManager()).setCanRequestPackageInstalls(true);
        activity.findViewById(R.id.LayoutDownload).performClick();
        assertEquals("New Version Already Installed..", ShadowToast.getTextOfLatestToast());

        activity.findViewById(R.id.Contact).performClick();
        AlertDialog contact = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Contact Details", shadowOf(contact).getTitle().toString());
        // The negative button opens WhatsApp; idle runs the work the click queued.
        contact.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertEquals("com.whatsapp", shadowOf(activity).getNextStartedActivity().getComponent().getPackageName());

        // Releasing the back key asks before exiting, and the positive button finishes the
        // activity.
        activity.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        AlertDialog exit = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Do you want to exit?", shadowOf(exit).getTitle().toString());
        exit.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void buyNowShowsTheMessageForItsStatus() {
        // Both screens share one layout; only the status extra differs.
        BuyNow expired = Robolectric.buildActivity(BuyNow.class, new Intent(app, BuyNow.class).putExtra("status", "expired")).setup().get();
        BuyNow buy = Robolectric.buildActivity(BuyNow.class, new Intent(app, BuyNow.class).putExtra("status", "buy")).setup().get();
        assertTrue(((TextView) expired.findViewById(R.id.txtMessage)).getText().toString().contains("expired"));
        assertTrue(((TextView) buy.findViewById(R.id.txtMessage)).getText().toString().contains("demo"));
    }

    @Test
    public void activationShowsUserAndLicence() throws Exception {
        local().execSQL("Update USERDATA set USERNAME='Asha Rao',MOBILENO=?", new Object[]{MOBILE});
        // A paid licence whose ISO expiry the screen reformats as dd-MM-yyyy.
        local().execSQL("Update LICENSE set LICENSETYPE=1,LICENSEKEY='KEY-123',EXPIREON='2027-03-31',DAYSLEFT=104");
        Activation activity = Robolectric.buildActivity(Activation.class).setup().get();
        String text = ((TextView) activity.findViewById(R.id.txtMessage)).getText().toString();
        assertTrue(text, text.contains("Name: Asha Rao") && text.contains("Mobile Number: " + MOBILE));
        assertTrue(text, text.contains("Licence: Paid") && text.contains("Licence Key: KEY-123"));
        assertTrue(text, text.contains("Expires On: 31-03-2027") && text.contains("Days Left: 104"));
    }

    @Test
    public void downloadOpensTheStorePage() {
        download activity = Robolectric.buildActivity(download.class).setup().get();
        // download starts a view intent and finishes at once.
        assertEquals(Intent.ACTION_VIEW, shadowOf(activity).getNextStartedActivity().getAction());
        assertTrue(activity.isFinishing());
    }
}
