/*
 * Reacts to phone-state broadcasts, and does its work only once a call ends (IDLE). It cleans up
 * the caller's number and checks the license expiry date. It then compares how often the number
 * has been logged today with the configured SMSInterval, and sends a stored SMS, opens a WhatsApp
 * chat with stored text, or does neither. Settings, message texts and the daily call log all live
 * in one SQLite file, which connectDb opens into a static handle shared across broadcasts. Calls
 * that reach the end are logged in contacts under today's date, and later broadcasts count those
 * rows.
 */
package com.belvonix.autowa;

import Functions.CommonFunctions;
import Functions.Databasehelper;
import Functions.OnlineConnections;

import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.text.format.DateUtils;
import android.widget.Toast;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

/**
 * The system may create a new instance for each broadcast, so Mobileno is rebuilt every time, and
 * only the static fields outlive one call.
 */
public class CallReciever extends BroadcastReceiver {
    public static final int DIALOG_DOWNLOAD_PROGRESS = 1;
    public static Databasehelper Db;
    public String Mobileno="";
    public AlertDialog alert;
    public int CallHistory=0;
    public static String DB_PATH = CommonFunctions.DB_PATH;
    /**
     * Shared database handle that connectDb reopens on every IDLE broadcast before any query below
     * runs.
     */
    private static SQLiteDatabase db;
    private static String DB_NAME = CommonFunctions.DB_NAME_MY;
    static CommonFunctions clsFuctions = new CommonFunctions();
    static OnlineConnections onlineConnections = new OnlineConnections();

    @Override
    public void onReceive(Context context, Intent intent) {
        // The three branches each read EXTRA_STATE again, and only the IDLE branch changes
        // anything.
        if (intent.getStringExtra(TelephonyManager.EXTRA_STATE).equals(TelephonyManager.EXTRA_STATE_RINGING)) {
            // Nothing to do while the phone is ringing
        } else if (intent.getStringExtra(TelephonyManager.EXTRA_STATE).equals(TelephonyManager.EXTRA_STATE_IDLE)) {
            try {
                // All work happens on IDLE, after the call. A null number throws here, and the
                // outer catch logs it and ends the broadcast.
                Mobileno=intent.getStringExtra(TelephonyManager.EXTRA_INCOMING_NUMBER);
                // Strip the country code and formatting characters
                Mobileno=Mobileno.replace("+91", "");
                Mobileno=Mobileno.replace(" ","");
                Mobileno=Mobileno.replace("-","");
                Mobileno=Mobileno.replace("(","");
                Mobileno=Mobileno.replace(")","");
                // After the stripping above, a 12-digit value keeps only its last ten digits,
                // which drops a two-digit prefix such as 91 written without the plus.
                if(Mobileno.length()==12) {
                    Mobileno = Mobileno.substring(2);
                }
                connectDb();
                Db = new Databasehelper(context);
                Calendar calendar = Calendar.getInstance();
                int year = calendar.get(Calendar.YEAR);
                int month = calendar.get(Calendar.MONTH) + 1;
                int date = calendar.get(Calendar.DAY_OF_MONTH);
                // Builds today as yyyy-MM-dd by hand, zero-padding day and month, so day 5 of
                // month 3 ends in -03-05. That way it parses with dateFormat and matches the Name
                // values stored by earlier calls.
                String Date, Month;
                Date = date + "";
                if (Date.length() == 1) {
                    Date = "0" + date;

                }

                Month = month + "";
                if (Month.length() == 1) {
                    Month = "0" + month;
                }
                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
                String today = (year + "-" + Month + "-" + Date);
                String exp_date = clsFuctions.GETSINGLEStr(db, "Select EXPIREON from LICENSE");
                // A missing or malformed EXPIREON makes parse throw, and the outer catch then
                // logs it and drops the whole broadcast.
                long diffdays = daysBetween(dateFormat.parse(today), dateFormat.parse(exp_date));
                // Do nothing once the license has expired
                if (diffdays < 1) {
                    // Both dates parse to local midnight, so an expiry on today's date gives 0
                    // days and stops here, as does any past expiry. The call is then not logged
                    // either.
                    return;
                }
                // Clear the call history when it has no entry for today
                if(!clsFuctions.GETSINGLEStr(db,"Select  Name from contacts where Name='"+today+"'").equals(today)) {
                    // Name holds the date of each logged call, so a log with no row for today is
                    // from an earlier day and is wiped. This makes every count below a count for
                    // today only.
                    db.execSQL("delete from contacts");
                }
                // Compare the number's call count with the configured SMS interval
                if (clsFuctions.GETSINGLEDbl(db, "select Count(Mobileno) from Contacts where Mobileno=" + DatabaseUtils.sqlEscapeString(Mobileno)) >= clsFuctions.GETSINGLEDbl(db, "select SMSInterval from ReminderSetting")) {
                    // Inside the branch above, this holds only when SMSInterval is 0 or less and
                    // the number has no row yet.
                    if (clsFuctions.GETSINGLEDbl(db, "select Count(Mobileno) from Contacts where Mobileno=" + DatabaseUtils.sqlEscapeString(Mobileno)) == 0) {
                        try {
                            if (clsFuctions.GETSINGLEStr(db, "Select AutoSMS from ReminderSetting").equals("1")) {
                                SmsManager sm = SmsManager.getDefault();
                                // Text longer than one SMS is split into parts, as in the else branch.
                                sm.sendMultipartTextMessage(Mobileno, null, sm.divideMessage(clsFuctions.GETSINGLEStr(db, "Select Extra8 from VCARD")), null, null);
                                Toast.makeText(context, "Message Sent", Toast.LENGTH_LONG).show();
                                // Record the number the message was sent to
                                db.execSQL("insert into LICENSE (LASTSEEN) values(?)", new Object[]{Mobileno});
                            }

                            // Checked whether or not AutoSMS is on, and both settings must read
                            // exactly the string 1.
                            if (clsFuctions.GETSINGLEStr(db, "Select AUTOWA from ReminderSetting").equals("1")) {
                                Intent i = new Intent(Intent.ACTION_VIEW);
                                try {
                                    // The number gets back the 91 prefix stripped above, and the
                                    // text is URL-encoded as UTF-8. NEW_TASK is needed because a
                                    // receiver's context has no activity task to start into.
                                    i.setData(Uri.parse("http://api.whatsapp.com/send?phone=" + "91" + Mobileno + "&text=" + URLEncoder.encode(clsFuctions.GETSINGLEStr(db, "Select DESCRIPTION from VCARD"), "UTF-8")));
                                    i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    i.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                                    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    context.startActivity(i);
                                } catch (UnsupportedEncodingException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                        catch (Exception e)
                        {
                            // Shows the error, and the call is still logged below.
                            Toast.makeText(context,e.getMessage().toString(),Toast.LENGTH_LONG).show();
                            e.printStackTrace();
                        }
                    }
                } else {
                    // Taken while today's count for the number is below SMSInterval. With an
                    // interval of 2, the first two calls today send, and the third finds a count
                    // of 2 and falls into the branch above.
                    try {


                        SmsManager sm = SmsManager.getDefault();
                        ArrayList<String> parts = sm.divideMessage(clsFuctions.GETSINGLEStr(db, "Select Extra8 from VCARD"));
                        for (String part : parts) {
                            // Each part gets intents that fire when that part is sent and when it
                            // is delivered.
                            PendingIntent sentPI = PendingIntent.getBroadcast(context, 0,
                                    new Intent("SMS_SENT"), 0);

                            PendingIntent deliveredPI = PendingIntent.getBroadcast(context, 0,
                                    new Intent("SMS_DELIVERED"), 0);
                            // AutoSMS is read once per part, so a message split into three parts
                            // sends three texts, inserts three LASTSEEN rows and shows three
                            // toasts.
                            if (clsFuctions.GETSINGLEStr(db, "Select AutoSMS from ReminderSetting").equals("1")) {
                                sm.sendTextMessage(Mobileno, null, part, sentPI, deliveredPI);
                                // Record the number the message was sent to
                                db.execSQL("insert into LICENSE (LASTSEEN) values(?)", new Object[]{Mobileno});
                                Toast.makeText(context, "Message Sent", Toast.LENGTH_LONG).show();
                            }
                        }
                            // Opened once after all the parts, whatever AutoSMS is set to.
                            if (clsFuctions.GETSINGLEStr(db, "Select AUTOWA from ReminderSetting").equals("1")) {

                                Intent i = new Intent(Intent.ACTION_VIEW);
                                try {
                                    i.setData(Uri.parse("http://api.whatsapp.com/send?phone=" + "91" + Mobileno + "&text=" + URLEncoder.encode(clsFuctions.GETSINGLEStr(db, "Select DESCRIPTION from VCARD"), "UTF-8")));
                                    i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    i.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                                    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    context.startActivity(i);
                                } catch (UnsupportedEncodingException e) {
                                    e.printStackTrace();
                                }
                            }


                    }
                    catch (Exception e)
                    {
                        Toast.makeText(context,e.getMessage().toString(),Toast.LENGTH_LONG).show();
                        e.printStackTrace();
                    }
                }
                try {
                    // Logs this call under today's date, which feeds both the per-day count and
                    // the daily reset. If the insert fails, the failure is ignored.
                    db.execSQL("insert into contacts (Mobileno,Name) values(?,?)", new Object[]{Mobileno, today});
                }catch (Exception e)
                {
                }
            }
            catch (Exception e)
            {
                // Reached on a null number, a failed date parse or a failed query, and no row is
                // logged then.
                e.printStackTrace();
            }
        } else if (intent.getStringExtra(TelephonyManager.EXTRA_STATE).equals(TelephonyManager.EXTRA_STATE_OFFHOOK)) {
            intent.getStringExtra(TelephonyManager.EXTRA_INCOMING_NUMBER);
        }
    }

    /**
     * Whole days from startDate to endDate, cut toward zero by integer division. 36 hours gives 1,
     * 23 hours gives 0, and minus 12 hours also gives 0.
     */
    public long daysBetween(Date startDate, Date endDate) {

        //milliseconds
        long different = endDate.getTime() - startDate.getTime();

        return different / DateUtils.DAY_IN_MILLIS;
    }

    /**
     * The handle of the previous broadcast is closed first. On failure, the static db stays that
     * closed handle (null on the first run), and the queries that follow throw.
     */
    private void connectDb() {
        String myPath = DB_PATH + DB_NAME;
        try {
            if (db != null) {
                db.close();
            }
            // OPEN_READWRITE opens an existing file only, and fails rather than create one.
            db = SQLiteDatabase.openDatabase(myPath, null, SQLiteDatabase.OPEN_READWRITE);
            System.out.println("db open");
        }catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }
}
