/*
 * Drives the call receiver by broadcasting a phone-state change to idle, then checks what follows:
 * an SMS through a proxy SMS service, a WhatsApp chat intent, and a dated row in the local
 * contacts table. Each test starts with a licence valid for five more days and both message texts
 * set. Individual tests then expire the licence, turn auto SMS off or seed a call from yesterday.
 */
package com.belvonix.autowa;

import android.content.Intent;
import android.os.Binder;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;

import com.android.internal.telephony.ISms;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowServiceManager;
import org.robolectric.shadows.ShadowSmsManager;

import java.lang.reflect.Array;
import java.lang.reflect.Proxy;
import java.time.LocalDate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

// After a call
public class CallRecieverTest extends AppTestCase {
    private ShadowSmsManager sms;

    /**
     * Registers a proxy ISms so SmsManager has a service. asBinder returns a fresh Binder. A
     * method with a primitive return type gets that type's default, for example element 0 of a new
     * int array is 0 and of a boolean array is false. Every other method returns null.
     */
    @Before
    public void phoneWithSmsAndLicence() throws Exception {
        // the phone's SMS service
        ShadowServiceManager.addBinderService("isms", ISms.class, (ISms) Proxy.newProxyInstance(ISms.class.getClassLoader(), new Class<?>[]{ISms.class},
                (proxy, method, args) -> method.getName().equals("asBinder") ? new Binder()
                        : method.getReturnType().isPrimitive() ? Array.get(Array.newInstance(method.getReturnType(), 1), 0) : null));
        sms = shadowOf(SmsManager.getDefault());
        // SmsManager.getDefault() is one for the whole run
        sms.clearLastSentTextMessageParams();
        // An expiry five days ahead keeps the licence live; expiredLicenceDoesNothing shows that
        // an expiry of today already counts as expired.
        local().execSQL("Update LICENSE set EXPIREON=?", new Object[]{LocalDate.now().plusDays(5).toString()});
        // EXTRA8 is the SMS text and DESCRIPTION the WhatsApp text, as the assertions below show.
        // The ampersand exercises URL encoding.
        local().execSQL("Update VCARD set EXTRA8='Thanks for calling', DESCRIPTION='Hello & welcome'");
    }

    private void callEnds(String number) {
        // EXTRA_STATE_IDLE is the state after a call ends. idle() then runs the main looper so the
        // receiver's work completes before any assertion.
        app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                .putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_IDLE)
                .putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, number));
        idle();
    }

    private Intent chatOpened() {
        // Takes and removes the next activity started from the application, so each call consumes
        // one chat intent.
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void callEndSendsSmsOpensChatAndRecordsTheCall() throws Exception {
        callEnds("9876543210");
        assertEquals("9876543210", sms.getLastSentTextMessageParams().getDestinationAddress());
        assertEquals("Thanks for calling", sms.getLastSentTextMessageParams().getText());
        // The number gains the 91 prefix and the text is form-encoded: spaces become + and &
        // becomes %26.
        assertEquals("http://api.whatsapp.com/send?phone=919876543210&text=Hello+%26+welcome", chatOpened().getDataString());
        // The call date is stored in the Name column against the number.
        assertEquals(LocalDate.now().toString(), localValue("Select Name from contacts where Mobileno='9876543210'"));
    }

    @Test
    public void secondCallOfTheDayGetsNothing() throws Exception {
        callEnds("9876543210");
        sms.clearLastSentTextMessageParams();
        // Consumes the first chat so the null check below sees only what the second call started.
        chatOpened();
        callEnds("9876543210");
        assertNull(sms.getLastSentTextMessageParams());
        assertNull(chatOpened());
    }

    @Test
    public void expiredLicenceDoesNothing() throws Exception {
        local().execSQL("Update LICENSE set EXPIREON=?", new Object[]{LocalDate.now().toString()});
        callEnds("9876543210");
        assertNull(sms.getLastSentTextMessageParams());
        assertNull(chatOpened());
    }

    @Test
    public void autoSmsOffOnlyOpensChat() throws Exception {
        local().execSQL("Update ReminderSetting set AUTOSMS=0");
        callEnds("9876543210");
        assertNull(sms.getLastSentTextMessageParams());
        assertEquals("http://api.whatsapp.com/send?phone=919876543210&text=Hello+%26+welcome", chatOpened().getDataString());
    }

    @Test
    public void formattedNumberIsNormalised() {
        // The country code, spaces and dash are stripped down to the ten-digit number.
        callEnds("+91 98765-43210");
        assertEquals("9876543210", sms.getLastSentTextMessageParams().getDestinationAddress());
    }

    @Test
    public void callerOfYesterdayGetsSmsOnFirstCallToday() throws Exception {
        // A row dated yesterday. The count of one afterwards shows that the row is updated in
        // place rather than duplicated.
        local().execSQL("insert into contacts (Mobileno,Name) values(?,?)", new Object[]{"9876543210", LocalDate.now().minusDays(1).toString()});
        callEnds("9876543210");
        assertEquals("9876543210", sms.getLastSentTextMessageParams().getDestinationAddress());
        assertEquals("1", localValue("Select count(*) from contacts"));
    }
}
