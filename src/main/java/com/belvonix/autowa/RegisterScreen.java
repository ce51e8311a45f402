/*
 * Registers the mobile number passed in the launching intent: the user types a name and pincode,
 * and state, district and area spinners are filled from the local ADDRESSMASTER table once the
 * pincode has six or more characters. At start a background task looks the number up in a remote
 * database through CommonFunctions.ConnectionHelper and, on a match, prefills the form on the UI
 * thread. Submit validates the form and sends the details to a registration web service. It then
 * copies the remote record into local USERDATA and LICENSE and opens SHOME. The SQLite handle db
 * and the three spinner lists are shared by the pincode watcher, the prefill and the submit task.
 */
package com.belvonix.autowa;

import Functions.CommonFunctions;
import Functions.Databasehelper;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.net.URLEncoder;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;

import org.jsoup.Connection;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;

public class RegisterScreen extends AppCompatActivity {

    Spinner spState,spDistrict,spArea;
    Button btnSubmit;
    EditText txtMobileNumber,txtPincode,txtUserName;
    /**
     * DB_PATH and DB_NAME are joined by connectDb to form the full path of the local database
     * file.
     */
    public static String DB_PATH = CommonFunctions.DB_PATH;
    private static String DB_NAME = CommonFunctions.DB_NAME_MY;
    /**
     * Stays null if openDatabase throws, because connectDb only prints the error.
     */
    private SQLiteDatabase db;
    /**
     * Sent as both strAgentCode and strMobile, and used as the key for both remote lookups.
     */
    String MobileNO;
    String OptionNames[] = {"State", "City", "Pincode"};
    Databasehelper Db = new Databasehelper(this);
    CommonFunctions clsFuctions;
    Connection.Response response;
    Document doc;
    /**
     * DeviceId is the upper-cased ANDROID_ID sent as strDeviceID.
     */
    String DeviceId,responseText;
    long iCustomerID;
    /**
     * Replaced by a new adapter every time a list changes; CheckUsers looks up selection positions
     * in whichever adapter is current.
     */
    ArrayAdapter<String>  spinnerArrayAdapter1 = null;
    ArrayAdapter<String>  spinnerArrayAdapter2 = null;
    ArrayAdapter<String>  spinnerArrayAdapter3 = null;
    /**
     * Backing lists for the three spinners: the pincode watcher clears and refills them, and
     * CheckUsers appends to them.
     */
    ArrayList<String> strState;
    ArrayList<String> strDistrict;
    ArrayList<String> strArea;
    Context context;
    private ProgressDialog mProgressDialog;

    public RegisterScreen() {
        clsFuctions = new CommonFunctions();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.register_screen);
        this.setTitle("Registration");
        context = this;
        // Null when the launching intent carries no "mobile" extra.
        MobileNO = getIntent().getStringExtra("mobile");


        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD) {
            // permitAll lets any operation, disk and network included, run on this thread without
            // StrictMode penalties.
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
        }

        DeviceId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        DeviceId = DeviceId.toUpperCase();

        // Views must be found before listeners are attached and text is set below, and db must be
        // open before the pincode watcher can query it.
        InitializeViews();
        this.connectDb();

        txtMobileNumber.setText(MobileNO);

        // Created before the watcher and the CheckUsers task are set up, since both touch these
        // lists.
        strState = new ArrayList<>();
        strDistrict = new ArrayList<>();
        strArea = new ArrayList<>();

        // Fill state, district and area from the local address master once the pincode is complete
        txtPincode.addTextChangedListener(new TextWatcher() {

            public void afterTextChanged(Editable s) {
            }

            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {

                // More than five characters means six or more: typing "12345" changes nothing and
                // the spinners keep their old contents, while "123456" triggers the three lookups.
                if(s.length()>5)
                {
                    strState.clear();

                    try {
                        String strsql = "Select Distinct StateName from ADDRESSMASTER where pincode like ? order by StateName";

                        // The pattern has % on both sides, so any stored pincode that contains the
                        // typed text matches, not only an exact one.
                        Cursor c = db.rawQuery(strsql, new String[]{"%" + txtPincode.getText().toString() + "%"});
                        // An empty result clears all three spinners, so Validations later rejects
                        // the form with "Please Enter Valid Pincode".
                        if(c.getCount()==0)
                        {
                            spState.setAdapter(null);
                            spDistrict.setAdapter(null);
                            spArea.setAdapter(null);
                            Toast.makeText(context, "Please Enter Valid Pincode", Toast.LENGTH_SHORT).show();
                            c.close();
                            // Returning here skips the district and area lookups; their spinners
                            // were already emptied above.
                            return;
                        }


                        if(c != null)
                        {
                            if ( c.moveToFirst() ) {
                                // After moveToFirst the loop steps exactly getCount rows and reads
                                // column 0 of each.
                                for(int index = 0; index < c.getCount(); index++)
                                {
                                    strState.add(c.getString(0));
                                    c.moveToNext();
                                }
                            }
                            c.close();
                        }
                    } catch (Exception e) {
                        // A failed query is only printed; the adapter below is still built from
                        // whatever strState holds.
                        System.out.println("Err" + e.toString());
                    }

                    spinnerArrayAdapter1 = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item,strState);
                    spinnerArrayAdapter1.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    // A fresh adapter is attached on each change, wrapping the same list object.
                    spState.setAdapter(spinnerArrayAdapter1);
                    spState.setSelection(0);


                    strDistrict.clear();

                    try {
                        // Same pincode pattern as the state query, so the district list matches
                        // the same set of pincodes.
                        String strsql = "Select Distinct District from ADDRESSMASTER where pincode like ? order by StateName";
                        Cursor c = db.rawQuery(strsql, new String[]{"%" + txtPincode.getText().toString() + "%"});

                        if(c != null)
                        {
                            if ( c.moveToFirst() ) {
                                for(int index = 0; index < c.getCount(); index++)
                                {
                                    strDistrict.add(c.getString(0));
                                    c.moveToNext();
                                }
                            }
                            c.close();
                        }
                    } catch (Exception e) {
                        System.out.println("Err" + e.toString());
                    }

                    spinnerArrayAdapter2 = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item,strDistrict);
                    spinnerArrayAdapter2.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    spDistrict.setAdapter(spinnerArrayAdapter2);
                    spDistrict.setSelection(0);

                    strArea.clear();

                    try {
                        // Areas for the same pincode pattern; spArea ends up on the first area.
                        String strsql = "Select Distinct AREA from ADDRESSMASTER where pincode like ? order by StateName";
                        Cursor c = db.rawQuery(strsql, new String[]{"%" + txtPincode.getText().toString() + "%"});

                        if(c != null)
                        {
                            if ( c.moveToFirst() ) {
                                for(int index = 0; index < c.getCount(); index++)
                                {
                                    strArea.add(c.getString(0));
                                    c.moveToNext();
                                }
                            }
                            c.close();
                        }
                    } catch (Exception e) {
                        System.out.println("Err" + e.toString());
                    }

                    spinnerArrayAdapter3 = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item,strArea);
                    spinnerArrayAdapter3.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    spArea.setAdapter(spinnerArrayAdapter3);
                    spArea.setSelection(0);


                }
            }
        });

        txtPincode.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
            }
        });


        // the server is asked off the main thread; CheckUsers fills the form on it
        new AsyncTask<String, String, String>() {
            @Override
            protected String doInBackground(String... strings) {
                // Runs on a worker thread and returns null; the UI updates it needs are posted
                // back by CheckUsers itself.
                CheckUsers(MobileNO);
                return null;
            }
        }.execute();

        btnSubmit.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // Validations returns 1 after it has already shown its own message, so nothing
                // more is shown here.
                if (Validations() == 1) {
                    return;
                }
                // Registration is not started when CommonFunctions.checkNetworkConnection returns
                // false.
                if (!clsFuctions.checkNetworkConnection(RegisterScreen.this)) {
                    return;
                }
                new RegisterOnServerAndLocal().execute();
            }
        });

    }



    /**
     * Shows a non-cancelable spinner dialog, calls the registration web service and copies the
     * remote record locally on a worker thread, then on the main thread either shows the error
     * text or greets the user and opens SHOME.
     */
    class RegisterOnServerAndLocal extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Kept in an activity field so onPostExecute can dismiss it.
            mProgressDialog = new ProgressDialog(RegisterScreen.this);
            mProgressDialog.setMessage("Please wait..");
            mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            mProgressDialog.setCancelable(false);
            mProgressDialog.show();
        }

        @Override
        protected String doInBackground(String... aurl) {

            try {
                    // A GET query string: the name, pincode and the three spinner selections are
                    // URL-encoded as UTF-8, MobileNO and DeviceId are appended as they are, and
                    // the product code is fixed at "02". The base address comes from the system
                    // property "autowa.register.url" when it is set. Validations rejects empty
                    // spinners before this task is started.
                    String strURL = System.getProperty("autowa.register.url", "http://admin.example/service/getCustomerID.asmx/generateCustomerID") + "?strClientName=" + URLEncoder.encode(txtUserName.getText().toString(), "UTF-8") + "&strAgentCode=" + MobileNO + "&strMobile=" + MobileNO + "&strAddress=" + URLEncoder.encode(spArea.getSelectedItem().toString(), "UTF-8") + "&strPincode=" + URLEncoder.encode(txtPincode.getText().toString(), "UTF-8") + "&strBranch=" + URLEncoder.encode(spDistrict.getSelectedItem().toString(), "UTF-8") + "&strDivision=" + URLEncoder.encode(spState.getSelectedItem().toString(), "UTF-8") + "&strProductCode=" + "02" + "&strDeviceID=" + DeviceId;
                    // The timeout is in milliseconds: 1000000 ms is 1000 seconds, about 16 minutes
                    // 40 seconds.
                    response = Jsoup.connect(strURL).method(Connection.Method.GET) .timeout(1000000) .execute();
                    doc = response.parse();
                    // The response is parsed as markup, and the text of its <string> elements is
                    // what the service returned.
                    String strResponse = (doc.getElementsByTag("string")).text();

                    CheckingForExistingClient(strResponse);

            } catch (Exception e) {
                e.printStackTrace();
                // onPostExecute shows it: this runs on a background thread, where a Toast can't be made
                return "Error Occured " + e;
            }


            // Null tells onPostExecute that no exception was caught.
            return null;
        }

        protected void onProgressUpdate(String... progress) {
            mProgressDialog.setProgress(Integer.parseInt(progress[0]));
            Log.d("ANDRO_ASYNC", progress[0]);
        }

        @Override
        protected void onPostExecute(String error) {
            // Dismissed before either branch, so the dialog never outlives the task.
            mProgressDialog.dismiss();
            if (error != null) {
                Toast.makeText(RegisterScreen.this, error, Toast.LENGTH_LONG).show();
                return;
            }

                 Toast.makeText(RegisterScreen.this, "You are successfully registered with us..", Toast.LENGTH_LONG).show();


                 Intent iHome = new Intent(RegisterScreen.this, SHOME.class);
                 iHome.putExtra("mobile", MobileNO);
                 startActivity(iHome);
                 // Finishing removes the registration screen from the back stack, so Back from
                 // SHOME does not return here.
                 finish();
        }
    }

    /**
     * Returns 1 at the first failing check, after showing a toast, and 0 when all pass. Checks run
     * in order: name, pincode, then the district, state and area spinner counts. A spinner count
     * is zero when the pincode lookup found nothing.
     */
    private int Validations() {
        int iRet = 0;
        if (txtUserName.getText().toString().length() == 0) {
            Toast.makeText(this, "Please Enter UserName", Toast.LENGTH_SHORT).show();
            return 1;
        }
        if (txtPincode.getText().toString().length() == 0) {
            Toast.makeText(this, "Please Enter Pincode", Toast.LENGTH_SHORT).show();
            return 1;
        }
        if (spDistrict.getCount() == 0) {
            Toast.makeText(this, "Please Enter Valid Pincode", Toast.LENGTH_SHORT).show();
            return 1;
        }
        if (spState.getCount() == 0) {
            Toast.makeText(this, "Please Enter Valid Pincode", Toast.LENGTH_SHORT).show();
            return 1;
        }

        if (spArea.getCount() == 0) {
            Toast.makeText(this, "Please Enter Valid Pincode", Toast.LENGTH_SHORT).show();
            return 1;
        }

        return iRet;
    }

    /**
     * Must run after setContentView, otherwise every findViewById returns null.
     */
    private void InitializeViews() {
        txtUserName = findViewById(R.id.txtUserName);
        txtMobileNumber = findViewById(R.id.txtMobileNumber);
        txtPincode =findViewById(R.id.txtPincode);

        spDistrict = findViewById(R.id.spDistrict);
        spArea = findViewById(R.id.spArea);
        spState = findViewById(R.id.spState);
        btnSubmit =findViewById(R.id.btnSubmit);
    }

    private void connectDb() {
        String myPath = DB_PATH + DB_NAME;
        try {

            // Opened read-write because the settings and registration paths update local tables
            // through the same handle.
            db = SQLiteDatabase.openDatabase(myPath, null, SQLiteDatabase.OPEN_READWRITE);


            System.out.println("db open");




        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Returns a "Select State" placeholder followed by every distinct state in ADDRESSMASTER,
     * sorted by name. If the query throws, the list holds only what was collected before the
     * error.
     */
    public ArrayList<String> getState() {
        ArrayList<String> nameList = new ArrayList<String>();
        try {
            String strsql = "Select Distinct StateName from ADDRESSMASTER  order by StateName";
            Cursor c = db.rawQuery(strsql, null);
            nameList.add("Select State");
            if(c != null)
            {
                if ( c.moveToFirst() ) {
                    for(int index = 0; index < c.getCount(); index++)
                    {
                        nameList.add(c.getString(0));
                        c.moveToNext();
                    }
                }
                c.close();
            }
        } catch (Exception e) {
            System.out.println("Err" + e.toString());
        }
        return nameList;
    }
    /**
     * Same shape as getState: a "Select District" placeholder, then all distinct districts sorted
     * by district.
     */
    public ArrayList<String> getDistrict() {

        ArrayList<String> nameList = new ArrayList<String>();

        try {
            String strsql = "Select Distinct District from ADDRESSMASTER  order by District";
            Cursor c = db.rawQuery(strsql, null);
            nameList.add("Select District");

            if(c != null)
            {
                if ( c.moveToFirst() ) {
                    for(int index = 0; index < c.getCount(); index++)
                    {
                        nameList.add(c.getString(0));
                        c.moveToNext();
                    }
                }
                c.close();
            }
        } catch (Exception e) {
            System.out.println("Err" + e.toString());
        }
        return nameList;

    }
    /**
     * A "Select Area" placeholder, then all distinct areas sorted by area.
     */
    public ArrayList<String> getArea() {

        ArrayList<String> nameList = new ArrayList<String>();

        try {
            String strsql = "Select Distinct Area from ADDRESSMASTER order by Area";
            Cursor c = db.rawQuery(strsql, null);
            nameList.add("Select Area");

            if(c != null)
            {
                if ( c.moveToFirst() ) {
                    for(int index = 0; index < c.getCount(); index++)
                    {
                        nameList.add(c.getString(0));
                        c.moveToNext();
                    }
                }
                c.close();
            }
        } catch (Exception e) {
            System.out.println("Err" + e.toString());
        }
        return nameList;

    }

    // Copies the server-side registration of this mobile number into the local USERDATA and LICENSE tables
    public void CheckingForExistingClient(String CustomerID) {
        try {

            // Joins the two remote tables on customerid and matches the MobileNO field.
            String strsql = "SELECT * FROM Clientmaster,ClientmasterDetails where Clientmaster.customerid=ClientmasterDetails.customerid and  Mobileno=?";
            PreparedStatement st = CommonFunctions.ConnectionHelper().prepareStatement(strsql);
            st.setString(1, MobileNO);
            ResultSet rs = st.executeQuery();
            // Only the first matching row is used; with no match the local tables are left
            // unchanged.
            if (rs != null && rs.next()) {
                    String CUSTOMERID = rs.getString("CUSTOMERID");
                    String CLIENTNAME = rs.getString("CLIENTNAME");
                    String AGENTCODE = rs.getString("AGENTCODE");
                    String CLIENTADDR = rs.getString("CLIENTADDR");
                    String MOBILENO = rs.getString("MOBILENO");
                    String PINCODE = rs.getString("PINCODE");
                    String BRANCH = rs.getString("BRANCH");
                    String DIVISION = rs.getString("DIVISION");
                    String DEVICEID = rs.getString("DEVICEID");
                    String INSTALLDATE = rs.getString("INSTALLDATE");
                    String EXPIREON = rs.getString("EXPIREON");

                    // The UPDATE has no WHERE clause, so every USERDATA row receives these values,
                    // with SRNO forced to 1.
                    strsql = "Update USERDATA set SRNO=1,CUSTOMERID=?,USERNAME=?,AGENTCODE=?,ADRESS=?,MOBILENO=?,PINCODE=?,BRANCH=?,DIVISION=?,DEVICEID=?";
                    db.execSQL(strsql, new Object[]{CUSTOMERID, CLIENTNAME, AGENTCODE, CLIENTADDR, MOBILENO, PINCODE, BRANCH, DIVISION, DEVICEID});
                    // Every LICENSE row gets the remote install and expiry dates, with DAYSLEFT
                    // fixed at 5, VIEWCOUNT fixed at 25, and LASTSEEN set to the install date.
                    db.execSQL("Update LICENSE set INSTALLDATE=?,EXPIREON=?,DAYSLEFT=5,VIEWCOUNT=25,LASTSEEN=?", new Object[]{INSTALLDATE, EXPIREON, INSTALLDATE});
            }
        } catch (final Exception err) {
            // called from doInBackground: the Toast is made on the main thread
            runOnUiThread(new Runnable() {
                public void run() {
                    Toast.makeText(RegisterScreen.this, "Error Occured " + err, Toast.LENGTH_LONG).show();
                }
            });
            err.printStackTrace();

        }
    }

    // Prefills the form when this mobile number is already registered on the server
    public void CheckUsers(String mobile) {

        try {

            // The same remote join as in CheckingForExistingClient, matched on the MobileNO field.
            String strsql = "SELECT * FROM Clientmaster,ClientmasterDetails where Clientmaster.customerid=ClientmasterDetails.customerid and  Mobileno=?";
            PreparedStatement st = CommonFunctions.ConnectionHelper().prepareStatement(strsql);
            st.setString(1, MobileNO);
            ResultSet rs = st.executeQuery();
            // With no matching row nothing is posted and the form stays as the user left it.
            if (rs != null && rs.next()) {
                    rs.getString("CUSTOMERID");
                    String CLIENTNAME = rs.getString("CLIENTNAME");
                    rs.getString("AGENTCODE");
                    String CLIENTADDR = rs.getString("CLIENTADDR");
                    String MOBILENO = rs.getString("MOBILENO");
                    String PINCODE = rs.getString("PINCODE");
                    String BRANCH = rs.getString("BRANCH");
                    String DIVISION = rs.getString("DIVISION");
                    rs.getString("DEVICEID");
                    rs.getString("INSTALLDATE");
                    rs.getString("EXPIREON");


                // The values are captured in effectively final locals so the Runnable can use them
                // on the main thread, where views may be changed.
                runOnUiThread(new Runnable() {
                    public void run() {
                        txtUserName.setText(CLIENTNAME);
                        txtMobileNumber.setText(MOBILENO);




                        // Appends the stored value to the current list instead of replacing it, so
                        // it sits after any states already loaded.
                        strState.add(DIVISION);
                        spinnerArrayAdapter1 = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item,strState);
                        spinnerArrayAdapter1.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                        spState.setAdapter(spinnerArrayAdapter1);


                        strDistrict.add(BRANCH);
                        spinnerArrayAdapter2 = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item,strDistrict);
                        spinnerArrayAdapter2.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                        spDistrict.setAdapter(spinnerArrayAdapter2);


                        strArea.add(CLIENTADDR);
                        spinnerArrayAdapter3 = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item,strArea);
                        spinnerArrayAdapter3.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                        spArea.setAdapter(spinnerArrayAdapter3);

                        // set first: its watcher rebuilds the spinners from ADDRESSMASTER
                        txtPincode.setText(PINCODE);
                        // If the watcher ran on the pincode just set, spinnerArrayAdapter1 is the
                        // adapter it rebuilt from ADDRESSMASTER. The position is then looked up
                        // there, and getPosition gives -1 when DIVISION is absent. With a pincode
                        // of five characters or fewer, the prefill adapters above are still
                        // current.
                        spState.setSelection(spinnerArrayAdapter1.getPosition(DIVISION));

                        spDistrict.setSelection(spinnerArrayAdapter2.getPosition(BRANCH));

                        spArea.setSelection(spinnerArrayAdapter3.getPosition(CLIENTADDR));
                    }
                });


            }
        } catch (final Exception err) {
            // called from doInBackground: the Toast is made on the main thread
            runOnUiThread(new Runnable() {
                public void run() {
                    Toast.makeText(RegisterScreen.this, "Error Occured " + err, Toast.LENGTH_LONG).show();
                }
            });
            err.printStackTrace();

        }
    }

}
