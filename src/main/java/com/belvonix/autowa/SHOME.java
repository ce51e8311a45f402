/*
 * Home screen activity that opens the local SQLite database, rebuilds it from a bundled copy when
 * its stored version no longer matches the installed app, and, when online, runs the GetserverTime
 * task to fetch the current date from a time-zone web service and refresh the LICENSE and USERDATA
 * tables from an online client database. The task and the UI thread share the activity's fields:
 * doInBackground sets strServerDate, ServerVersion and LocalVersion, which onPostExecute and the
 * download tile then read. onCreate must call connectDb before checkVersion and the task, because
 * both query db. The tiles open purchase, activation, settings, store and contact screens.
 * onResume reopens the database and shows a demo-expiry banner whenever LICENSETYPE is 0.
 */
package com.belvonix.autowa;

import Functions.CommonFunctions;
import Functions.Databasehelper;
import Functions.OnlineConnections;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.StrictMode;
import android.provider.Settings;
import android.telephony.PhoneNumberUtils;
import android.text.format.Time;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.material.snackbar.Snackbar;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.channels.FileChannel;
import java.sql.ResultSet;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Objects;

import org.jsoup.Connection;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;

/**
 * Activity whose click listeners, background task and lifecycle methods all share the instance
 * fields below; the static view fields are reassigned by each InitializeViews call.
 */
public class SHOME extends AppCompatActivity {
    /**
     * Built in doInBackground as MAJOR.MINOR.REVISION from APPVERSION. It is compared with
     * ServerVersion through Objects.equals, so while both are still null they count as equal.
     */
    String LocalVersion;
    /**
     * Version string returned by the online PRODUCTVERSION query for product code '02'; it stays
     * null until the task succeeds.
     */
    String ServerVersion;
    /**
     * Tile views assigned by InitializeViews after setContentView; the click listeners in onCreate
     * and the visibility changes in onPostExecute go through these fields.
     */
    public static LinearLayout LayoutDownload;
    public static LinearLayout LayoutSetting;
    public static LinearLayout LayoutSoftwareUpdate;
    public static LinearLayout btnUserDetails;
    public static LinearLayout btnRegister;
    public static LinearLayout Payment;
    public static LinearLayout Contact;
    /**
     * lblCustContactNo is reset to an empty string on every onCreate.
     */
    public static String lblCustContactNo, lblAddrss, lblName, lblTemplate;
    /**
     * Parsed reply and raw response of the last time-service request made in doInBackground.
     */
    Document doc;
    Connection.Response response;
    TextView txtUpdate;
    ArrayList<String> strCountry;
    ArrayAdapter<String> spinnerArrayAdapter = null;
    /**
     * First ten characters of the service's formatted time, parsed as yyyy-MM-dd; it is used as
     * LASTSEEN and as the reference day for every day count in CheckingForValidDemo.
     */
    String strServerDate;

    /**
     * Non-cancellable spinner shown from onPreExecute until onPostExecute dismisses it.
     */
    private ProgressDialog mProgressDialog;
    /**
     * Single read/write handle, reopened by connectDb and used both on the UI thread and on the
     * task's background thread.
     */
    private SQLiteDatabase db;
    public static String DB_PATH = CommonFunctions.DB_PATH;
    /**
     * Helper that copies the bundled database file into DB_PATH; checkVersion and copydatabase
     * rely on it.
     */
    Databasehelper Db = new Databasehelper(this);
    private static String DB_NAME = CommonFunctions.DB_NAME_MY;
    OnlineConnections onlineConnections = new OnlineConnections();
    /**
     * Never assigned, so the permission request code passed to requestPermissions is 0.
     */
    private int REQUEST_ID_MULTIPLE_PERMISSIONS;
    CommonFunctions clsFuctions = new CommonFunctions();
    private Context mct;
    Context context;
    /**
     * Value of the "mobile" extra; CheckingForValidDemo uses it as the key for the online client
     * lookups.
     */
    private String MobileNO, filterNumber;
    /**
     * Upper-cased ANDROID_ID. CheckingForValidDemo compares it with the server's DEVICEID using
     * case-sensitive equals, and a mismatch logs the user out.
     */
    private String LocalDeviceId;
    public String SRNO, MOBILE;

    /**
     * checkPermissions requests only the entries of this array that are not yet granted.
     */
    String[] permissions = new String[]{
            Manifest.permission.READ_CONTACTS,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.SEND_SMS,
            Manifest.permission.INTERNET,
            Manifest.permission.RECEIVE_SMS,
            Manifest.permission.READ_PHONE_STATE
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.shome);
        // Installs a thread policy that permits every operation, so StrictMode does not flag disk
        // or network access made on the main thread.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);
        InitializeViews();
        // Must come before checkVersion and GetserverTime, because both read db.
        connectDb();
        MobileNO = getIntent().getStringExtra("mobile");
        // Secure.getString returns the per-device identifier; it is upper-cased before being
        // stored for the later DEVICEID comparison.
        LocalDeviceId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        LocalDeviceId = LocalDeviceId.toUpperCase();
        // checkVersion, directory creation and the server refresh run only when a network
        // connection is reported.
        if (!clsFuctions.checkNetworkConnection(this)) {
            // nothing loads; the tiles below still work
        } else {
            // May replace the database file when the stored version differs from versionName; it
            // runs before the task that reads LICENSE.
            checkVersion();
            CopyFiles();
            new GetserverTime().execute();
        }


        // Runtime permissions exist only from API 23, so older devices skip the request.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            checkPermissions();
        }
        InitializeViews();
        context = this;
        SHOME.lblCustContactNo = "";
        MOBILE = getIntent().getStringExtra("mobile");
        SRNO = getIntent().getStringExtra("SRNO");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            checkPermissions();
        }


        // Opens BuyNow with status "expired", the same extra used when no days are left; the demo
        // banner's action sends "buy" instead.
        Payment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intentBuyNow = new Intent(SHOME.this, BuyNow.class);
                intentBuyNow.putExtra("status", "expired");
                startActivity(intentBuyNow);
            }
        });

        // ACTION_VIEW on the store URL lets the system pick a store app or a browser to show it.
        LayoutSoftwareUpdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("https://play.google.com/store?hl=en"));
                startActivity(intent);
            }
        });

        // Both this tile and btnUserDetails open Activation; onPostExecute decides which of the
        // two is visible.
        btnRegister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intentActivation = new Intent(SHOME.this, Activation.class);

                startActivity(intentActivation);
            }

        });

        // Launches the companion package if it is installed; otherwise it opens the download
        // screen and finishes this activity.
        LayoutDownload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // SDK_INT greater than O means API 27 and up; an API 26 device therefore takes the
                // older branch and reads the INSTALL_NON_MARKET_APPS setting.
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.O) {
                    // Without install permission, the dialog leads the user to the per-app
                    // settings page.
                    if (!getPackageManager().canRequestPackageInstalls()) {
                        AllowUnknown();
                        // the next tap, once installs are allowed, goes on
                        return;
                    }
                    // An update is attempted only when the two version strings differ. After a
                    // failed fetch both are null, so this branch shows the "already installed"
                    // toast.
                    if (!Objects.equals(LocalVersion, ServerVersion)) {
                        boolean appInstalled = appInstalledOrNot("com.belvonix.autowapro");
                        if (appInstalled) {
                            Intent LaunchIntent = getPackageManager().getLaunchIntentForPackage("com.belvonix.autowapro");
                            startActivity(LaunchIntent);
                        } else {
                            Intent intent = new Intent(SHOME.this, download.class);

                            // This activity finishes right after starting the download screen, so
                            // going back does not return here.
                            startActivityForResult(intent, 0);
                            finish();
                        }
                    } else {
                        Toast.makeText(SHOME.this, "New Version Already Installed..", Toast.LENGTH_LONG).show();
                    }
                } else {
                    // Older devices use the global unknown-sources setting; if the setting is
                    // missing, installing is treated as allowed.
                    boolean tryMore;
                    try {
                        tryMore = Settings.Secure.getInt(SHOME.this.getContentResolver(), Settings.Secure.INSTALL_NON_MARKET_APPS) == 1;
                    } catch (Settings.SettingNotFoundException snfe) {
                        snfe.printStackTrace();
                        tryMore = true;
                    }
                    // When unknown sources are off, the security settings open, and the user has
                    // to tap the tile again afterwards.
                    if (!tryMore) {
                        Intent intent = new Intent(android.provider.Settings.ACTION_SECURITY_SETTINGS);
                        startActivity(intent);
                    } else {
                        boolean appInstalled = appInstalledOrNot("com.belvonix.autowapro");
                        if (appInstalled) {
                            Intent LaunchIntent = getPackageManager().getLaunchIntentForPackage("com.belvonix.autowapro");
                            startActivity(LaunchIntent);
                        } else {
                            Intent intent = new Intent(SHOME.this, download.class);

                            startActivityForResult(intent, 0);
                            finish();
                        }
                    }
                }
            }

        });

        LayoutSetting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intentSetting = new Intent(SHOME.this, Setting.class);

                startActivity(intentSetting);
            }
        });


        btnUserDetails.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intentActivation = new Intent(SHOME.this, Activation.class);
                startActivity(intentActivation);
            }
        });

        Contact.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showContact();
            }

        });
    }


    /**
     * The dialog has only an Allow button, which opens the unknown-app-sources settings for this
     * package. Closing the dialog does nothing, and the download tile checks
     * canRequestPackageInstalls again on the next tap.
     */
    private void AllowUnknown() {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(SHOME.this);

        alertDialog.setTitle("Allow Unknown Sources");

        alertDialog.setPositiveButton("Allow", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                Intent i = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, Uri.parse("package:com.belvonix.autowa"));
                startActivity(i);
            }
        });
        alertDialog.show();
    }


    /**
     * Call uses ACTION_DIAL, which fills in the dialer without placing the call and so needs no
     * call permission. The second button starts the messaging app's Conversation activity by
     * explicit component, passing a jid made of the digits plus a server suffix.
     */
    private void showContact() {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(SHOME.this);

        alertDialog.setTitle("Contact Details");

        alertDialog.setPositiveButton("Call", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(Intent.ACTION_DIAL);
                intent.setData(Uri.parse("tel:" + "05550100100"));
                startActivity(intent);

            }
        });

        alertDialog.setNegativeButton("WhatsApp", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(Intent.ACTION_MAIN);
                intent.setComponent(new ComponentName("com.whatsapp", "com.whatsapp.Conversation"));
                intent.putExtra("jid", PhoneNumberUtils.stripSeparators("915550100100") + "@s.whatsapp.net");  //phone number without "+" prefix
                startActivity(intent);
            }
        });
        alertDialog.show();
    }

    /**
     * getPackageInfo throws NameNotFoundException for an absent package, and that exception is the
     * only thing that yields false.
     */
    private boolean appInstalledOrNot(String packageName) {
        PackageManager pm = getPackageManager();
        boolean app_installed;
        try {
            pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            app_installed = true;
        } catch (PackageManager.NameNotFoundException e) {
            app_installed = false;
        }
        return app_installed;
    }

    /**
     * Returns true only when all six permissions are already granted. Otherwise it requests just
     * the missing ones and returns false; onCreate ignores the return value.
     */
    private boolean checkPermissions() {
        int result;
        List<String> listPermissionsNeeded = new ArrayList<>();
        for (String p : permissions) {
            result = ContextCompat.checkSelfPermission(getBaseContext(), p);
            if (result != PackageManager.PERMISSION_GRANTED) {
                listPermissionsNeeded.add(p);
            }
        }
        if (!listPermissionsNeeded.isEmpty()) {
            ActivityCompat.requestPermissions(this, listPermissionsNeeded.toArray(new String[listPermissionsNeeded.size()]), REQUEST_ID_MULTIPLE_PERMISSIONS);
            return false;
        }

        return true;
    }

    // **************** methode to get Country list from database *****************

    private ArrayList<String> getCountry() {
        // Returns "Select Country" followed by distinct country codes in ascending order. If
        // rawQuery throws, the list comes back empty; a failure inside the loop leaves only the
        // codes read so far.
        ArrayList<String> CountryList = new ArrayList<String>();
        String Sql = null;

        try {
            Sql = "Select Distinct COUNTRYCODE from COUNTRY" + " order by COUNTRYCODE";
            Cursor c = db.rawQuery(Sql, null);
            CountryList.add("Select Country");

            if (c != null) {
                if (c.moveToFirst()) {
                    // Walks exactly getCount rows after moveToFirst; an empty result skips the
                    // loop and leaves only the placeholder.
                    for (int i = 0; i < c.getCount(); i++) {
                        CountryList.add(c.getString(0));
                        c.moveToNext();
                    }
                }
                c.close();
            }
        } catch (Exception e) {
            System.out.println("Err" + e.toString());
        }
        return CountryList;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {

        // Returning true consumes the back key, so the activity closes only through the dialog's
        // Yes button.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            showDialogeBox();
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }




    // ********** method to show messagebox for finish application ************
    private void showDialogeBox() {
        // Yes finishes this activity; No only cancels the dialog.
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(SHOME.this);

        // Setting Dialog Title
        alertDialog.setTitle("Do you want to exit?");

        // On pressing Yes button
        alertDialog.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        });
        alertDialog.setNegativeButton("No", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });

        // Showing Alert Message
        alertDialog.show();
    }

    /**
     * DB_PATH is concatenated directly with DB_NAME, so it must end with a separator. If opening
     * fails, the error is only printed, and db keeps the earlier closed handle, or null on the
     * first call.
     */
    private void connectDb() {
        String myPath = DB_PATH + DB_NAME;
        try {
            // the handle of onCreate or of an earlier resume is not left open
            if (db != null) {
                db.close();
            }
            db = SQLiteDatabase.openDatabase(myPath, null, SQLiteDatabase.OPEN_READWRITE);
            System.out.println("db open");
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }


    /**
     * Must run after setContentView; before that, findViewById returns null for every id.
     */
    public void InitializeViews() {
        LayoutSetting = findViewById(R.id.LayoutSetting);
        LayoutSoftwareUpdate = findViewById(R.id.LayoutSoftwareUpdate);
        btnRegister = findViewById(R.id.LayoutSoftwareActivation);
        Payment = findViewById(R.id.Payment);
        Contact = findViewById(R.id.Contact);
        txtUpdate = findViewById(R.id.txtUpdate);
        LayoutDownload = findViewById(R.id.LayoutDownload);
        btnUserDetails = findViewById(R.id.LayoutUserDetails);
    }

    /**
     * Reopens the database on every resume, so a file that checkVersion or another screen replaced
     * is read fresh.
     */
    public void onResume() {
        super.onResume();
        connectDb();

        // LICENSETYPE 0 is treated as a demo licence here and in onPostExecute; any other value
        // skips the banner.
        double iLicense = clsFuctions.GETSINGLEDbl(db, "Select LICENSETYPE from LICENSE");
        if (iLicense == 0) {
            String strExpireOn = clsFuctions.GETSINGLEStr(db, "Select EXPIREON from LICENSE");

            // Reorders an EXPIREON of the form yyyy-MM-dd into dd-MM-yyyy using characters 8–10,
            // 5–7 and 0–4. A stored value shorter than ten characters throws
            // StringIndexOutOfBoundsException.
            String strExpireDate = strExpireOn.substring(8, 10) + "-" + strExpireOn.substring(5, 7) + "-" + strExpireOn.substring(0, 4);

            // LENGTH_INDEFINITE keeps the banner up until it is dismissed or its action is tapped.
            Snackbar snackbar = Snackbar
                    .make(findViewById(R.id.idLayout), "Demo expire on " + strExpireDate, Snackbar.LENGTH_INDEFINITE)
                    .setActionTextColor(Color.YELLOW)
                    .setAction("Buy Now", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intentBuyNow = new Intent(SHOME.this, BuyNow.class);
                            intentBuyNow.putExtra("status", "buy");
                            startActivity(intentBuyNow);
                        }
                    });
            snackbar.show();

        }
    }


    /**
     * Compares the first APPVERSION row (columns 1, 2 and 3 as major, minor and revision) with
     * versionName by substring. For example, row 2, 1, 0 gives "2.1.0", which matches versionName
     * "2.1.0" and also "2.1.05", so nothing is rebuilt.
     */
    private void checkVersion() {
        try {
            Cursor c = db.rawQuery("SELECT * FROM APPVERSION", null);
            if (c.getCount() >= 1) {
                c.moveToFirst();
                String ver = this.getPackageManager().getPackageInfo(this.getPackageName(), 0).versionName;
                if (!ver.contains(c.getString(1) + "." + c.getString(2) + "." + c.getString(3))) {
                    // copydatabase carries over the user tables first; iNewUpdate is then set and
                    // the directories are created.
                    copydatabase();
                    Databasehelper.iNewUpdate = 1;
                    CopyFiles();
                }
            }
            c.close();
        } catch (Exception e) {
            // Any failure, such as a missing APPVERSION table, restores the bundled database,
            // reopens it and runs the check again against the fresh copy.
            Toast.makeText(getBaseContext(), e.toString(), Toast.LENGTH_LONG).show();
            Db.copyDataBase("vcard.txt", "datafile.sqlite");
            connectDb();
            checkVersion();
        }
    }

    /**
     * Rebuilds the database from the bundled file while keeping user data: every table listed in
     * BackupTables except APPVERSION is copied over from the current file, and the merged file
     * then replaces DB_NAME. For example, if USERDATA, LICENSE and APPVERSION are listed, n ends
     * at 2, those two tables keep their rows, and APPVERSION comes new from the bundle.
     */
    private void copydatabase() {
        String db1[][] = null;
        int i;
        int n = 0;
        Cursor res1 = db.rawQuery("SELECT * FROM BackupTables", null);
        if (res1.getCount() >= 1) {
            // Sized by the full row count, so it always has room for the n kept rows; if
            // BackupTables is empty, db1 stays null and n stays 0.
            db1 = new String[res1.getCount()][4];
            while (res1.moveToNext()) {
                if (!res1.getString(1).equals("APPVERSION")) {
                    db1[n][0] = res1.getString(0);
                    db1[n][1] = res1.getString(1);
                    db1[n][2] = res1.getString(2);
                    db1[n][3] = res1.getString(3);
                    n++;
                }
            }
            res1.close();
        }
        SQLiteDatabase myTempDb = null;
        try {
            Db.copyDataBaseTemp("vcard.txt", "TempData.sqlite");
            myTempDb = SQLiteDatabase.openDatabase(DB_PATH + "TempData.sqlite", null, SQLiteDatabase.OPEN_READWRITE);
            // Attaching the current file as tempDb lets one connection read the old tables and
            // write into the fresh copy's main schema.
            myTempDb.execSQL("ATTACH DATABASE '" + DB_PATH + DB_NAME + "' AS tempDb");
            for (i = 0; i < n; i++) {
                myTempDb.execSQL("DROP TABLE IF EXISTS main." + db1[i][1]);
                // CREATE TABLE AS SELECT copies the rows and column names, but not the old table's
                // keys, constraints or indexes.
                myTempDb.execSQL("CREATE TABLE main." + db1[i][1] + " AS SELECT * FROM tempDb." + db1[i][1]);
            }
            myTempDb.execSQL("DETACH tempDb");
            myTempDb.close();
        } catch (Exception e) {
            e.printStackTrace();
            if (myTempDb != null) {
                myTempDb.close();
            }
        }
        // Runs even when the merge above failed, so TempData.sqlite replaces DB_NAME in either
        // case.
        try {
            Db.copyDataBaseFinal("TempData.sqlite", DB_NAME);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Streams an asset in 1024-byte chunks into the QuickWhatsApp folder on external storage; read
     * returns -1 at the end, which ends the loop. java.io.File treats the doubled slashes as
     * single separators.
     */
    private void CopyFile(String name) {
        AssetManager assetManager = getAssets();
        try {
            InputStream in = assetManager.open(name);
            String dest = Environment.getExternalStorageDirectory().toString() + "//QuickWhatsApp" + "//" + name;
            OutputStream out = new FileOutputStream(dest);
            byte[] buffer = new byte[1024];
            int read;
            while ((read = in.read(buffer)) > 0) {
                out.write(buffer, 0, read);
            }
            in.close();
            out.flush();
            out.close();
        } catch (Exception e) {
            Toast.makeText(getBaseContext(), e.toString(), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Only creates QuickWhatsApp and its Backup subfolder; mkdirs returns false when they already
     * exist, and the result is not checked.
     */
    private void CopyFiles() {
        String directoryName = Environment.getExternalStorageDirectory() + "/QuickWhatsApp";
        new File(directoryName).mkdirs();
        new File(Environment.getExternalStorageDirectory() + "/QuickWhatsApp/Backup").mkdirs();
    }

    /**
     * Copies a database file into /QuickWhatsApp/Backup under a yyyyMMdd name, so a second run on
     * the same day overwrites that day's copy. Nothing is written when external storage is not
     * writable, and every exception is discarded.
     */
    private void Backup() {
        try {
            Time today = new Time();
            today.setToNow();
            String nowDate = today.format("%Y%m%d");
            File sd = Environment.getExternalStorageDirectory();
            File data = Environment.getDataDirectory();

            if (sd.canWrite()) {
                String currentDBPath = "/QuickWhatsApp/Backup/" + nowDate;
                String backupDBPath = "/" + nowDate;
                File currentDB = new File(data, "//data//com.vnv.quickwhats//databases//datafile.sqlite");
                File backupDB = new File(sd, currentDBPath);
                FileChannel src = new FileInputStream(currentDB).getChannel();
                FileChannel dst = new FileOutputStream(backupDB).getChannel();
                // transferFrom copies src.size() bytes starting at position 0 of the destination.
                dst.transferFrom(src, 0, src.size());
                src.close();
                dst.close();
            }
            File folder = new File(sd, "/QuickWhatsApp/Backup");



        } catch (Exception e) {
        }
    }


    /**
     * onPreExecute and onPostExecute run on the UI thread, and doInBackground runs on a worker
     * thread. doInBackground returns null on success or an error text, which onPostExecute
     * displays.
     */
    class GetserverTime extends AsyncTask<String , String, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mProgressDialog = new ProgressDialog(SHOME.this);
            mProgressDialog.setMessage("Please wait..");
            mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            mProgressDialog.setCancelable(false);
            mProgressDialog.show();

        }

        @Override
        protected String doInBackground(String... aurl) {
            try{
                // The base URL can be overridden through the autowa.time.url system property; the
                // query asks for XML for a fixed zone. The timeout of 1000000 ms is about 16.7
                // minutes.
                response = Jsoup.connect(System.getProperty("autowa.time.url", "http://api.timezonedb.com/v2/get-time-zone") + "?key=YOUR_TIMEZONEDB_KEY&format=xml&by=zone&zone=Asia/Kolkata")
                        .method(Connection.Method.GET)
                        .timeout(1000000)
                        .execute();
                doc = response.parse();

                // text() joins every "formatted" element. substring(0,10) keeps the yyyy-MM-dd
                // part, and a shorter reply throws, which ends up in the error return below.
                strServerDate=doc.getElementsByTag("formatted").text();
                strServerDate=strServerDate.substring(0,10);
                // LASTSEEN is written before the online lookups, so it is set even if those fail.
                db.execSQL("Update LICENSE set LASTSEEN='" + strServerDate + "'");
                ServerVersion = onlineConnections.getServerVersion("select major,minor,revision from PRODUCTVERSION where PRODUCTCODE='02'");

                // Each part comes from a separate single-value query; for example, 2, 1 and 0 give
                // "2.1.0", which is compared with ServerVersion.
                LocalVersion = (clsFuctions.GETSINGLEStr(db, "Select MAJOR from APPVERSION") +
                        "." + clsFuctions.GETSINGLEStr(db, "Select MINOR from APPVERSION") +
                        "." + clsFuctions.GETSINGLEStr(db, "Select REVISION from APPVERSION"));
            // Runs last on this worker thread; it catches its own exceptions, so a failure there
            // does not turn into an error return here.
            CheckingForValidDemo();

            } catch (Exception e) {
                e.printStackTrace();
                // onPostExecute shows it: this runs on a background thread, where a Toast can't be made
                return "Error Occured " + e;
            }
            return null;
        }

        protected void onProgressUpdate(String... progress) {
            Log.d("ANDRO_ASYNC",progress[0]);
        }

        @Override
        protected void onPostExecute(String error) {
            // The spinner is dismissed before any error toast so the toast is not hidden behind
            // it.
            mProgressDialog.dismiss();
            if (error != null) {
                Toast.makeText(SHOME.this, error, Toast.LENGTH_LONG).show();
            }

            // both stay unset when the fetch failed
            if (!(Objects.equals(LocalVersion, ServerVersion))) {
                // Highlights the update tile and shows the server's version number.
                LayoutSoftwareUpdate.setBackgroundResource(R.drawable.button_effect);
                txtUpdate.setText("Update Now" + "\n" + "Version " + ServerVersion);

            }

            // Re-reads LICENSE after CheckingForValidDemo has rewritten it, so the banner and the
            // tile visibility follow the refreshed row.
            double iLicense = clsFuctions.GETSINGLEDbl(db, "Select LICENSETYPE from LICENSE");
            if (iLicense == 0) {
                String strExpireOn = clsFuctions.GETSINGLEStr(db, "Select EXPIREON from LICENSE");

                String strExpireDate = strExpireOn.substring(8, 10) + "-" + strExpireOn.substring(5, 7) + "-" + strExpireOn.substring(0, 4);

                Snackbar snackbar = Snackbar
                        .make(findViewById(R.id.idLayout), "Demo expire on " + strExpireDate, Snackbar.LENGTH_INDEFINITE)
                        .setActionTextColor(Color.YELLOW)
                        .setAction("Buy Now", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intentBuyNow = new Intent(SHOME.this, BuyNow.class);
                                intentBuyNow.putExtra("status", "buy");
                                startActivity(intentBuyNow);
                            }
                        });
                snackbar.show();
            } else {
                // A non-demo licence shows the user-details tile in place of the register tile.
                btnUserDetails.setVisibility(View.VISIBLE);
                btnRegister.setVisibility(View.GONE);
            }


        }


        /**
         * Looks up the mobile number first among activated clients and then among all clients of
         * product '02'. A match copies the client fields into USERDATA and rewrites LICENSE; no
         * match clears USERDATA and opens LogIn. The expiry check and the device check can both
         * fire in one pass, which starts BuyNow and then LogIn.
         */
        public void CheckingForValidDemo() {
            try {
                // quotes escaped so the mobile number cannot alter the online queries
                String safeMobile = String.valueOf(MobileNO).replace("'", "''");
                ResultSet resUser = onlineConnections.GETRESULTSETONLINE("SELECT * FROM Clientmaster,ClientmasterDetails,ACTIVATEDUSERS where Clientmaster.customerid=ClientmasterDetails.customerid and ACTIVATEDUSERS.customerid=Clientmaster.customerid and ClientmasterDetails.ProductCode='02' and  MOBILENO='" + safeMobile + "'");
                if (resUser != null && resUser.next()) {
                    String CustomerId = resUser.getString("CUSTOMERID");
                    String CUSTOMERNAME = resUser.getString("CLIENTNAME");
                    String AGENTCODE = resUser.getString("AGENTCODE");
                    String CUSTOMERADDRESS = resUser.getString("CLIENTADDR");
                    String MOBILENO = resUser.getString("MOBILENO");
                    String PINCODE = resUser.getString("PINCODE");
                    String BRANCHCODE = resUser.getString("BRANCH");
                    String DIVISION = resUser.getString("DIVISION");
                    String DEVICEID = resUser.getString("DEVICEID");
                    String RegDate = strServerDate;
                    String EXPIREON = resUser.getString("RLDATE");
                    String strLikenseKey = resUser.getString("ACTIVATIONCODE");
                    OnlineConnections.close(resUser);
                    String sqlAlterTable = "Update USERDATA set SRNO=" + 1 + ",CUSTOMERID=?,"
                            + "USERNAME=?,"
                            + "AGENTCODE=?,"
                            + "ADRESS=?,"
                            + "MOBILENO=?,"
                            + "PINCODE=?,"
                            + "BRANCH=?,"

                            + "DIVISION=?,"
                            + "DEVICEID=?";
                    // Client values are bound as arguments, so quotes inside them cannot break
                    // this statement.
                    db.execSQL(sqlAlterTable, new Object[]{CustomerId, CUSTOMERNAME, AGENTCODE, CUSTOMERADDRESS, MOBILENO, PINCODE, BRANCHCODE, DIVISION, DEVICEID});
                    SimpleDateFormat myFormat = new SimpleDateFormat("yyyy-MM-dd");

                    // Counts days from the server date to RLDATE; for example, an RLDATE ten days
                    // after the server date gives 10. Results below 1 are clamped to 0, which
                    // counts as expired.
                    long DaysLeft = daysBetween(myFormat.parse(RegDate), myFormat.parse(EXPIREON));
                    if(DaysLeft<1){
                        DaysLeft=0;
                    }
                    // An activated client is stored as LICENSETYPE 1 together with its activation
                    // code.
                    db.execSQL("Update LICENSE set INSTALLDATE='" + RegDate + "',EXPIREON='" + EXPIREON + "',DAYSLEFT=" + DaysLeft + ",LASTSEEN='" + strServerDate + "',LICENSETYPE='" + 1 + "',LICENSEKEY='" + strLikenseKey + "'");
                    if (DaysLeft == 0) {
                        final Intent intent = new Intent(SHOME.this, BuyNow.class);
                        intent.putExtra("status", "expired");
                        startActivity(intent);
                        finish();
                    }
                    // A null DEVICEID makes equals throw, and the catch below then reports the
                    // error.
                    if (!DEVICEID.equals(LocalDeviceId)) {
                        db.execSQL("Update USERDATA set SRNO=" + 1 + ",CUSTOMERID='" + 0 + "',"
                                + "USERNAME='0',"
                                + "AGENTCODE='0',"
                                + "ADRESS='0',"
                                + "MOBILENO='" + 0 + "',"
                                + "PINCODE='0',"
                                + "BRANCH='0',"
                                + "DIVISION='0',"
                                + "DEVICEID='0'");

                        final Intent intent = new Intent(SHOME.this, LogIn.class);

                        startActivity(intent);
                        finish();
                    }
                } else {
                    OnlineConnections.close(resUser);
                    // Second lookup, without the ACTIVATEDUSERS join, for clients who have not
                    // been activated.
                    resUser = CommonFunctions.ConnectionHelper().createStatement().executeQuery("SELECT * FROM Clientmaster,ClientmasterDetails where Clientmaster.customerid=ClientmasterDetails.customerid and ClientmasterDetails.ProductCode='02' and  MOBILENO='" + safeMobile + "'");
                    if (resUser != null) {
                        if (resUser.next()) {
                            String CustomerId = resUser.getString("CUSTOMERID");
                            String CUSTOMERNAME = resUser.getString("CLIENTNAME");
                            String AGENTCODE = resUser.getString("AGENTCODE");
                            String CUSTOMERADDRESS = resUser.getString("CLIENTADDR");
                            String MOBILENO = resUser.getString("MOBILENO");
                            String PINCODE = resUser.getString("PINCODE");
                            String BRANCHCODE = resUser.getString("BRANCH");
                            String DIVISION = resUser.getString("DIVISION");
                            String DEVICEID = resUser.getString("DEVICEID");
                            String INSTALLDATE = resUser.getString("INSTALLDATE");

                            String EXPIREON = resUser.getString("EXPIREON");
                            OnlineConnections.close(resUser);
                            String sqlAlterTable = "Update USERDATA set SRNO=" + 1 + ",CUSTOMERID=?,"
                                    + "USERNAME=?,"
                                    + "AGENTCODE=?,"
                                    + "ADRESS=?,"
                                    + "MOBILENO=?,"
                                    + "PINCODE=?,"
                                    + "BRANCH=?,"

                                    + "DIVISION=?,"
                                    + "DEVICEID=?";
                            db.execSQL(sqlAlterTable, new Object[]{CustomerId, CUSTOMERNAME, AGENTCODE, CUSTOMERADDRESS, MOBILENO, PINCODE, BRANCHCODE, DIVISION, DEVICEID});

                            SimpleDateFormat m = new SimpleDateFormat("yyyy-MM-dd");
                            Date InstallDate = m.parse(INSTALLDATE);
                            Date SERVERDate = m.parse(strServerDate);
                            // For example, an expiry 3 days after the server date and an install 2
                            // days before it give DaysLeft 3 and DaysUsed 2. An expiry 8 days
                            // ahead exceeds 5 and becomes 0, and so does any negative count.
                            long DaysLeft = daysBetween(SERVERDate, m.parse(EXPIREON));
                            long DaysUsed = daysBetween(InstallDate, SERVERDate);
                            // The non-short-circuit | evaluates all three tests, which gives the
                            // same result as || here.
                            if (DaysLeft > 5 | DaysLeft < 0 | DaysUsed < 0) {
                                DaysLeft = 0;
                            }
                            // A demo client is stored as LICENSETYPE 0 with key 0, which makes
                            // onPostExecute and onResume show the expiry banner.
                            db.execSQL("Update LICENSE set INSTALLDATE='" + INSTALLDATE + "',EXPIREON='" + EXPIREON + "',LASTSEEN='" + strServerDate + "',DAYSLEFT=" + DaysLeft + ",LICENSETYPE='" + 0 + "',LICENSEKEY='" + 0 + "'");
                            if (DaysLeft == 0) {
                                final Intent intent = new Intent(SHOME.this, BuyNow.class);
                                intent.putExtra("status", "expired");
                                startActivity(intent);
                                finish();
                            }
                            if (!DEVICEID.equals(LocalDeviceId)) {
                                db.execSQL("Update USERDATA set SRNO=" + 1 + ",CUSTOMERID='" + 0 + "',"
                                        + "USERNAME='0',"
                                        + "AGENTCODE='0',"
                                        + "ADRESS='0',"
                                        + "MOBILENO='" + 0 + "',"
                                        + "PINCODE='0',"
                                        + "BRANCH='0',"
                                        + "DIVISION='0',"
                                        + "DEVICEID='0'");

                                final Intent intent = new Intent(SHOME.this, LogIn.class);

                                startActivity(intent);
                                finish();
                            }
                        } else {
                            OnlineConnections.close(resUser);
                            // With no client row, every USERDATA field is reset to '0' and the
                            // user is sent to LogIn.
                            db.execSQL("Update USERDATA set SRNO=" + 1 + ",CUSTOMERID='" + 0 + "',"
                                    + "USERNAME='0',"
                                    + "AGENTCODE='0',"
                                    + "ADRESS='0',"
                                    + "MOBILENO='" + 0 + "',"
                                    + "PINCODE='0',"
                                    + "BRANCH='0',"
                                    + "DIVISION='0',"
                                    + "DEVICEID='0'");

                            final Intent intent = new Intent(SHOME.this, LogIn.class);

                            startActivity(intent);
                            finish();

                        }
                    } else {
                        db.execSQL("Update USERDATA set SRNO=" + 1 + ",CUSTOMERID='" + 0 + "',"
                                + "USERNAME='0',"
                                + "AGENTCODE='0',"
                                + "ADRESS='0',"
                                + "MOBILENO='" + 0 + "',"
                                + "PINCODE='0',"
                                + "BRANCH='0',"
                                + "DIVISION='0',"
                                + "DEVICEID='0'");

                        final Intent intent = new Intent(SHOME.this, LogIn.class);

                        startActivity(intent);
                        finish();
                    }
                }

            } catch (final Exception ex) {
                // called from doInBackground: the Toast is made on the main thread
                runOnUiThread(new Runnable() {
                    public void run() {
                        Toast.makeText(SHOME.this, "Error Occured " + ex, Toast.LENGTH_LONG).show();
                    }
                });
                ex.printStackTrace();
            }
        }

        /**
         * Divides the millisecond difference by 86400000 using integer division, which truncates
         * toward zero: 36 hours gives 1, and minus 36 hours gives -1. Dates parsed as yyyy-MM-dd
         * start at local midnight, so a span crossing a 23-hour daylight-saving day can give one
         * day less.
         */
        public long daysBetween(Date startDate, Date endDate){

            //milliseconds
            long different = endDate.getTime() - startDate.getTime();

            long secondsInMilli = 1000;
            long minutesInMilli = secondsInMilli * 60;
            long hoursInMilli = minutesInMilli * 60;
            long daysInMilli = hoursInMilli * 24;

            long elapsedDays = different / daysInMilli;
            return elapsedDays;
        }

    }
}
