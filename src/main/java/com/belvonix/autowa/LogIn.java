/*
 * Logs a user in by mobile number against a remote client database and a local SQLite copy.
 * onCreate copies and opens the local database, then jumps straight to SHOME when UserData already
 * holds a mobile number. Otherwise btnClick starts VerifyMobileNumber, which looks the number and
 * this device up online and sets loginType. A match on this device writes USERDATA and LICENSE
 * locally and opens SHOME; other outcomes show a block dialog or start a Firebase phone OTP. The
 * OTP callbacks sign in and, by loginType, open RegisterScreen or the device-change dialog, which
 * reuses the client fields filled by the lookup.
 */
package com.belvonix.autowa;

import Functions.CommonFunctions;
import Functions.Databasehelper;
import Functions.OnlineConnections;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseException;
import com.google.firebase.FirebaseTooManyRequestsException;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseAuthInvalidCredentialsException;
import com.google.firebase.auth.PhoneAuthCredential;
import com.google.firebase.auth.PhoneAuthProvider;

import java.io.IOException;
import java.sql.ResultSet;
import java.sql.Statement;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class LogIn extends AppCompatActivity{
    /**
     * Used only to create the database file; all queries go through db, which connectDb opens.
     */
    Databasehelper Db = new Databasehelper(this);
    /**
     * Joined with DB_NAME in connectDb to form the full path of the local database file.
     */
    public static String DB_PATH = CommonFunctions.DB_PATH;
    private static String DB_NAME = CommonFunctions.DB_NAME_MY;
    Button btn,btnVerify;
    EditText editTxt,txtCode;
    LinearLayout layMobile,layCode;

    CommonFunctions clsFuctions=new CommonFunctions();
    Context context;
    private SQLiteDatabase db;
    /**
     * Client record filled by doInBackground from the remote result set and written to USERDATA
     * and LICENSE; DeviceChangeMessage reads them later, after OTP sign-in, so they must still
     * hold the last lookup's values.
     */
    String USERNAME,AGENTCODE,ADRESS,MOBILENO,PINCODE,BRANCH,DIVISION,CUSTOMERID,DEVICEID,INSTALLDATE,EXPIREON,LICENSEKEY,LICENSETYPE,LASTSEEN,VIEWCOUNT;

    /**
     * Compared with the server's DEVICEID using case-sensitive equals, and also embedded in the
     * server queries and updates.
     */
    private String LocalDeviceId;


    /**
     * Never assigned, so the request code passed to requestPermissions is the default 0.
     */
    private int REQUEST_ID_MULTIPLE_PERMISSIONS;
    OnlineConnections onlineConnections = new OnlineConnections();

    /**
     * Set by doInBackground to "Contact", "DeviceChange", "Home" or "Register"; read by
     * onPostExecute and by the sign-in completion listener, and null until a lookup reaches one of
     * those assignments.
     */
    public String  loginType;
    /**
     * Checked one by one in checkPermissions; only the ones not yet granted are requested.
     */
    String[] permissions= new String[]{
            "android.permission.READ_CONTACTS",
            "android.permission.WRITE_EXTERNAL_STORAGE",
            "android.permission.SEND_SMS",
            "android.permission.INTERNET",
            "android.permission.RECEIVE_SMS",
            "android.permission.READ_PHONE_STATE",
           };

    private FirebaseAuth mAuth;
    private PhoneAuthProvider.OnVerificationStateChangedCallbacks
            mCallbacks;
    private static final String TAG= "";
    /**
     * Set in onCodeSent and paired with the typed code when btnVerify is pressed; it stays null if
     * no code has been sent yet.
     */
    private String mVerificationId;
    private PhoneAuthProvider.ForceResendingToken mResendToken;
    /**
     * Created in onPreExecute and dismissed in onPostExecute, so it is shared by one lookup at a
     * time.
     */
    private ProgressDialog mProgressDialog;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_log_in);
        btn=findViewById(R.id.btnSubmit);
        editTxt=findViewById(R.id.editTxt);
        btnVerify=findViewById(R.id.btnVerify);
        txtCode=findViewById(R.id.txtOTP);
        layMobile=findViewById(R.id.layMobileNO);
        layCode =findViewById(R.id.layVerify);
        mAuth = FirebaseAuth.getInstance();
        // Uppercased at once so every later comparison and server write uses the same form.
        LocalDeviceId= Settings.Secure.getString(getContentResolver(),Settings.Secure.ANDROID_ID);
        LocalDeviceId=LocalDeviceId.toUpperCase();
        context=this;
        setTitle("Login");
        // a fresh install has no datafile.sqlite yet: copy it from the asset
        try {
            Db.createDataBase();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Must follow createDataBase so that on a fresh install the file exists before it is
        // opened read-write.
        connectDb();
        // A stored mobile number means the user is already registered on this device
        if (!clsFuctions.GETSINGLEStr(db,"Select MobileNo from UserData").equals("0")){
                Intent i = new Intent(this, SHOME.class);
                // The same query runs again to pass the stored number on to SHOME; finish() keeps
                // this screen off the back stack.
                i.putExtra("mobile", clsFuctions.GETSINGLEStr(db, "Select MobileNo from UserData"));
                startActivity(i);
                finish();

        } else if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            checkPermissions();

        }

        // Builds a credential from the ID stored by onCodeSent and the code the user typed, so it
        // only works after a code has been sent.
        btnVerify.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String verificationCode = txtCode.getText().toString();
                PhoneAuthCredential credential= PhoneAuthProvider.
                        getCredential(mVerificationId, verificationCode);
                signInWithPhoneAuthCredential(credential);

            }
        });

        // Passed to every verifyPhoneNumber call in VerifyMobileNumber; automatic verification
        // signs in directly, while onCodeSent swaps the number layout for the code layout.
        mCallbacks = new PhoneAuthProvider.OnVerificationStateChangedCallbacks() {

            @Override
            public void onVerificationCompleted(PhoneAuthCredential credential) {

                Log.d(TAG, "onVerificationCompleted:" + credential);
                signInWithPhoneAuthCredential(credential);
            }

            @Override
            public void onVerificationFailed(FirebaseException e) {
                Log.w(TAG, "onVerificationFailed", e);
                Toast.makeText(LogIn.this, "Error Occured " + e, Toast.LENGTH_LONG).show();
                if (e instanceof FirebaseAuthInvalidCredentialsException) {

                } else if (e instanceof FirebaseTooManyRequestsException) {
                }

            }

            @Override
            public void onCodeSent(String verificationId, PhoneAuthProvider.ForceResendingToken token) {
                // Kept for btnVerify, which needs the same ID to build the credential.
                mVerificationId = verificationId;
                mResendToken = token;
                layMobile.setVisibility(View.GONE);
                layCode.setVisibility(View.VISIBLE);

            }
        };
        // Hides the keyboard as soon as the field holds exactly 10 characters; longer or shorter
        // input leaves it open.
        editTxt.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if(editTxt.getText().toString().length()==10)
                {
                    InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputManager.hideSoftInputFromWindow(editTxt.getWindowToken(), 0);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

    }
    /**
     * Collects every permission not yet granted and requests them all in one call; returns false
     * when a request was made and true when all were already granted.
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

    /**
     * Rejects input shorter than 10 characters, e.g. "12345" gives the toast; 10 or more
     * characters start the online lookup.
     */
    public void btnClick(View view)
    {
        if(editTxt.getText().toString().length()<10)
        {
            Toast.makeText(this, "Please Enter valid Mobile Number", Toast.LENGTH_SHORT).show();
            return;
        }
        else
        {
            new VerifyMobileNumber().execute();

        }
    }


    /**
     * On any failure the exception is printed and db keeps its previous value.
     */
    private void connectDb() {

        String myPath = DB_PATH + DB_NAME;
        try {
            db = SQLiteDatabase.openDatabase(myPath, null,
                    SQLiteDatabase.OPEN_READWRITE);
            System.out.println("db open");

        } catch (Exception e) {
            e.printStackTrace();

        }

    }
    /**
     * Converts the millisecond difference to whole days by integer division, truncating toward
     * zero, e.g. 2,592,000,000 ms gives 30 and 129,600,000 ms (1.5 days) gives 1; an end before
     * the start gives a negative count, which the callers clamp to 0.
     */
    public long daysBetween(Date startDate, Date endDate) {
        //milliseconds
        long different = endDate.getTime() - startDate.getTime();

        long secondsInMilli = 1000;
        long minutesInMilli = secondsInMilli * 60;
        long hoursInMilli = minutesInMilli * 60;
        // 1000 × 60 × 60 × 24 = 86,400,000 ms in one day.
        long daysInMilli = hoursInMilli * 24;

        long elapsedDays = different / daysInMilli;
        return elapsedDays;


    }
    /**
     * Signs in with Firebase and handles the result on the activity's thread; on success loginType
     * picks the next step ("Register" opens RegisterScreen with the typed number, "DeviceChange"
     * shows the dialog, any other value does nothing).
     */
    private void signInWithPhoneAuthCredential(PhoneAuthCredential credential) {
        mAuth.signInWithCredential(credential)
                .addOnCompleteListener(this, new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(@NonNull Task<AuthResult> task) {
                        if (task.isSuccessful()) {
                            try {
                                task.getResult().getUser();
                                if (loginType.equals("Register")) {
                                    Intent i = new Intent(LogIn.this, RegisterScreen.class);
                                    i.putExtra("mobile", editTxt.getText().toString());
                                    startActivity(i);
                                    finish();

                                } else if (loginType.equals("DeviceChange")) {
                                    DeviceChangeMessage();
                                }
                            }catch(Exception e){
                                Log.w(TAG, "signInWithCredential:failure", task.getException());
                            }

                        } else {
                            Log.w(TAG, "signInWithCredential:failure", task.getException());
                            // Only a wrong code gets a toast; other sign-in failures are just
                            // logged.
                            if (task.getException() instanceof FirebaseAuthInvalidCredentialsException) {
                                Toast.makeText(LogIn.this, "Please enter valid Verification code", Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                });
    }
    /**
     * Runs the online lookup off the main thread, with a spinner shown before it starts and
     * removed when it ends.
     */
    @SuppressLint("StaticFieldLeak")
    class VerifyMobileNumber extends
            AsyncTask<String, String, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            mProgressDialog = new ProgressDialog(LogIn.this);
            mProgressDialog.setMessage("Please wait..");
            mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            // Non-cancelable, so the screen can't be used until onPostExecute dismisses it.
            mProgressDialog.setCancelable(false);
            mProgressDialog.show();

        }

        @Override
        protected String doInBackground(String... strings) {

            try {
                // Asks which mobile number, if any, is bound to this device for product code '02'.
                String st = onlineConnections.GETSINGLESTRINGONLINE("Select MobileNo from Clientmaster,ClientmasterDetails where Clientmaster.customerid=ClientmasterDetails.customerid and ClientmasterDetails.ProductCode='02' and DeviceID='" + LocalDeviceId + "'");
                boolean Devicereg=false;
                // A result of zero or one character counts as the device not being bound.
                if(st.length()>1)
                {
                    Devicereg=true;
                }
                // This device is already bound to another mobile number
               if (!st.equals(editTxt.getText().toString()) & Devicereg)
                {
                    loginType="Contact";
                    return null;
                }
                    // Single quotes are doubled before the number is put into the SQL text, e.g.
                    // a'b becomes a''b.
                    String mobile = editTxt.getText().toString().replace("'", "''");
                    // First lookup requires an ACTIVATEDUSERS row; its dates come from REGDATE and
                    // RLDATE and its key from ACTIVATIONCODE, with license type "1".
                    ResultSet rs = onlineConnections.GETRESULTSETONLINE ("SELECT * FROM Clientmaster,ClientmasterDetails,ACTIVATEDUSERS where Clientmaster.customerid=ClientmasterDetails.customerid and ACTIVATEDUSERS.customerid=Clientmaster.customerid and ClientmasterDetails.ProductCode='02' and  MOBILENO='"+ mobile+"'");
                    if (rs != null && rs.next()) {
                        CUSTOMERID = rs.getString("CUSTOMERID");
                        USERNAME = rs.getString("CLIENTNAME");
                        AGENTCODE = rs.getString("AGENTCODE");
                        ADRESS = rs.getString("CLIENTADDR");
                        MOBILENO = rs.getString("MOBILENO");
                        PINCODE = rs.getString("PINCODE");
                        BRANCH = rs.getString("BRANCH");
                        DIVISION = rs.getString("DIVISION");
                        DEVICEID = rs.getString("DEVICEID");
                        INSTALLDATE = rs.getString("REGDATE");
                        EXPIREON = rs.getString("RLDATE");
                        LICENSEKEY = rs.getString("ACTIVATIONCODE");
                        LICENSETYPE = "1";
                        // The result set is closed before branching, since all needed columns are
                        // now copied into fields.
                        OnlineConnections.close(rs);

                        // The server binds this number to another device, so OTP verification must
                        // pass first; the outcome returns through mCallbacks and the sign-in
                        // listener, which shows the device-change dialog.
                        if (!LocalDeviceId.equals(DEVICEID)) {
                             loginType="DeviceChange";
                            PhoneAuthProvider.getInstance().verifyPhoneNumber(
                                    "+91" + editTxt.getText().toString(),         // Phone number to verify
                                    60,                     // Timeout duration
                                    TimeUnit.SECONDS,        // Unit of timeout
                                    LogIn.this,            // Activity (for callback binding)
                                    mCallbacks);

                        }
                        else {
                            // With no WHERE clause every row of USERDATA is overwritten, and SRNO
                            // is set to 1.
                            String query="Update USERDATA set SRNO=1,CUSTOMERID=?,USERNAME=?,AGENTCODE=?,ADRESS=?,MOBILENO=?,PINCODE=?,BRANCH=?,DIVISION=?,DEVICEID=?";
                            db.execSQL(query, new Object[]{CUSTOMERID, USERNAME, AGENTCODE, ADRESS, MOBILENO, PINCODE, BRANCH, DIVISION, DEVICEID});
                            // Dates must be yyyy-MM-dd; a mismatch throws, and the catch below
                            // turns that into the message shown by onPostExecute.
                            DateFormat simpleDefaultFormat = new SimpleDateFormat("yyyy-MM-dd");
                            Date InstallD = simpleDefaultFormat.parse(INSTALLDATE);
                            Date ExpireD = simpleDefaultFormat.parse(EXPIREON);
                            long days = daysBetween(InstallD, ExpireD);
                            // A negative span, expiry before install, is stored as 0 days left.
                            if (days<1){ days=0;}
                            // days is put into the SQL text as a number; the string values are
                            // bound as parameters.
                            query = "Update LICENSE set INSTALLDATE=?,EXPIREON=?,DAYSLEFT="+days+",LICENSETYPE=?,LICENSEKEY=?";
                            db.execSQL(query, new Object[]{INSTALLDATE, EXPIREON, LICENSETYPE, LICENSEKEY});
                            loginType="Home";

                            // Device already matches, so the user goes straight to SHOME with the
                            // typed number.
                            Intent i=new Intent(LogIn.this,SHOME.class);
                            i.putExtra("mobile", editTxt.getText().toString());
                            startActivity(i);
                            finish();
                        }

                    }
                    else
                    {
                        OnlineConnections.close(rs);
                        // Fallback lookup without ACTIVATEDUSERS: dates come from INSTALLDATE and
                        // EXPIREON, and the license key and type are both "0".
                        rs = onlineConnections.GETRESULTSETONLINE ("SELECT * FROM Clientmaster,ClientmasterDetails where Clientmaster.customerid=ClientmasterDetails.customerid and ClientmasterDetails.ProductCode='02' and  MOBILENO='"+ mobile+"'");
                        if (rs != null && rs.next())
                        {
                            CUSTOMERID = rs.getString("CUSTOMERID");
                            USERNAME = rs.getString("CLIENTNAME");
                            AGENTCODE = rs.getString("AGENTCODE");
                            ADRESS = rs.getString("CLIENTADDR");
                            MOBILENO = rs.getString("MOBILENO");
                            PINCODE = rs.getString("PINCODE");
                            BRANCH = rs.getString("BRANCH");
                            DIVISION = rs.getString("DIVISION");
                            DEVICEID = rs.getString("DEVICEID");
                            INSTALLDATE = rs.getString("INSTALLDATE");
                            EXPIREON = rs.getString("EXPIREON");
                            LICENSEKEY = "0";
                            LICENSETYPE = "0";
                            OnlineConnections.close(rs);
                            // Same device check as the activated branch: a different device needs
                            // OTP first, a matching one is written locally and sent home.
                            if (!LocalDeviceId.equals(DEVICEID)) {
                                loginType="DeviceChange";
                                PhoneAuthProvider.getInstance().verifyPhoneNumber(
                                        "+91" + editTxt.getText().toString(),         // Phone number to verify
                                        60,                     // Timeout duration
                                        TimeUnit.SECONDS,        // Unit of timeout
                                        LogIn.this,            // Activity (for callback binding)
                                        mCallbacks);
                            }
                            else {
                                String query = "Update USERDATA set SRNO=1,CUSTOMERID=?,USERNAME=?,AGENTCODE=?,ADRESS=?,MOBILENO=?,PINCODE=?,BRANCH=?,DIVISION=?,DEVICEID=?";
                                db.execSQL(query, new Object[]{CUSTOMERID, USERNAME, AGENTCODE, ADRESS, MOBILENO, PINCODE, BRANCH, DIVISION, DEVICEID});
                                DateFormat simpleDefaultFormat = new SimpleDateFormat("yyyy-MM-dd");
                                Date InstallD = simpleDefaultFormat.parse(INSTALLDATE);
                                Date ExpireD = simpleDefaultFormat.parse(EXPIREON);
                                long days = daysBetween(InstallD, ExpireD);
                                if (days < 1) {
                                    days = 0;
                                }
                                query = "Update LICENSE set INSTALLDATE=?,EXPIREON=?,DAYSLEFT=" + days + ",LICENSETYPE=?,LICENSEKEY=?";
                                db.execSQL(query, new Object[]{INSTALLDATE, EXPIREON, LICENSETYPE, LICENSEKEY});
                                loginType="Home";

                                Intent i = new Intent(LogIn.this, SHOME.class);
                                i.putExtra("mobile", editTxt.getText().toString());
                                startActivity(i);
                                finish();
                            }

                        }
                        else {
                            OnlineConnections.close(rs);
                            // No client row for this number, so OTP leads to RegisterScreen
                            // through the sign-in listener.
                            loginType="Register";
                            PhoneAuthProvider.getInstance().verifyPhoneNumber(
                                    "+91" + editTxt.getText().toString(),         // Phone number to verify
                                    60,                     // Timeout duration
                                    TimeUnit.SECONDS,        // Unit of timeout
                                    LogIn.this,            // Activity (for callback binding)
                                    mCallbacks);
                        }
                    }
            }
            catch (Exception e)
            {
                e.printStackTrace();
                // onPostExecute shows it: this runs on a background thread, where a Toast can't be made
                return "Error Occured "+e;
            }

            // null means success or a pending OTP, so onPostExecute shows no toast.
            return null;
        }

        @Override
        protected void onProgressUpdate(String... text) {
            // Sets the dialog's progress to the first value parsed as an integer; a non-numeric
            // value throws NumberFormatException.
            mProgressDialog.setProgress(Integer.parseInt(text[0]));
            Log.d("ANDRO_ASYNC", text[0]);
        }

        @Override
        protected void onPostExecute(String result) {
            // Dismissed first so the toast or block dialog isn't hidden behind the spinner.
            mProgressDialog.dismiss();
            if (result != null) {
                Toast.makeText(LogIn.this, result, Toast.LENGTH_LONG).show();
            }
            // loginType is still unset when the lookup failed before it
            if("Contact".equals(loginType))
            {
                // Only the "Contact" outcome needs UI here; the other outcomes have already moved
                // on or are waiting for OTP.
                DeviceBlockMessage();
            }


        }
    }
    /**
     * Rebinds this customer's server rows for product '02' to the local device ID in two tables
     * through one statement, closing the connection after both updates; any failure shows a toast
     * and leaves the remote rows as far as they got.
     */
    public void DeviceChange(){
        try {
            Statement stmt = CommonFunctions.ConnectionHelper().createStatement();
            String strQuery="Update CLIENTMASTERDETAILS set DEVICEID='"+LocalDeviceId+"' where CUSTOMERID='"+CUSTOMERID+"' and productcode='02'";
            stmt.execute(strQuery);
             strQuery="Update ActivatedUsers set DEVICEID='"+LocalDeviceId+"' where CUSTOMERID='"+CUSTOMERID+"' and productcode='02'";
            stmt.execute(strQuery);
            OnlineConnections.close(stmt.getConnection());
        } catch (Exception e) {
            Toast.makeText(LogIn.this, "Error Occured " + e, Toast.LENGTH_LONG).show();
            e.printStackTrace();
        }
    }
    /**
     * Non-cancelable dialog titled with the local device ID; "Call" opens the dialer with the
     * number filled in and places no call, while "Cancel" closes this screen.
     */
    public void DeviceBlockMessage(){
       final AlertDialog.Builder alert = new AlertDialog.Builder(context).setTitle(LocalDeviceId);
        alert.setMessage("Your Device is registered with different mobile number, contact us for more details.");
        alert.setCancelable(false);
        alert.setPositiveButton("Call", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                Intent callIntent = new Intent(Intent.ACTION_DIAL);
                callIntent.setData(Uri.parse("tel:05550100000"));
                context.startActivity(callIntent);
            }
        });
        alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                finish();
            }
        });
              alert.show();
    }
    /**
     * Shown after OTP sign-in for a number bound to another device; "Change Device" moves the
     * binding here and opens SHOME, while "Cancel" closes this screen.
     */
    public void DeviceChangeMessage(){
        final AlertDialog.Builder alert = new AlertDialog.Builder(context).setTitle("Information");
        alert.setMessage("Device Changed, Your mobile number is registered on different device.");
        alert.setCancelable(false);
        alert.setPositiveButton("Change Device", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {

                DeviceChange();
                String query = "Update USERDATA set SRNO=1,CUSTOMERID=?,USERNAME=?,AGENTCODE=?,ADRESS=?,MOBILENO=?,PINCODE=?,BRANCH=?,DIVISION=?,DEVICEID=?";
                // LocalDeviceId is stored instead of the fetched DEVICEID, so the local copy
                // matches the binding DeviceChange just wrote to the server.
                db.execSQL(query, new Object[]{CUSTOMERID, USERNAME, AGENTCODE, ADRESS, MOBILENO, PINCODE, BRANCH, DIVISION, LocalDeviceId});
                DateFormat simpleDefaultFormat = new SimpleDateFormat("yyyy-MM-dd");
                Date InstallD = null;
                Date ExpireD = null;

                try {
                    InstallD = simpleDefaultFormat.parse(INSTALLDATE);
                    ExpireD = simpleDefaultFormat.parse(EXPIREON);
                } catch (Exception ignored)
                {

                }
                // Same day count and clamp as in the lookup, computed from the fields that lookup
                // filled.
                long Days = daysBetween(InstallD, ExpireD);
                if(Days<1){Days=0;}
                // Same LICENSE update as in the lookup branches, using the license type and key
                // kept from it.
                query = "Update LICENSE set INSTALLDATE=?,EXPIREON=?,DAYSLEFT=" + Days + ",LICENSETYPE=?,LICENSEKEY=?";
                db.execSQL(query, new Object[]{INSTALLDATE, EXPIREON, LICENSETYPE, LICENSEKEY});
                Intent i = new Intent(LogIn.this, SHOME.class);
                i.putExtra("mobile", editTxt.getText().toString());
                startActivity(i);
                finish();
            }
        });
        alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                finish();
            }
        });
        alert.show();
    }
    }
