/*
 * Edits the reminder message texts and two on/off switches kept in the local SQLite database. On
 * open it loads VCARD.EXTRA8 and VCARD.DESCRIPTION into text fields, using a fixed promotional
 * text when the stored value reads "0". It also positions the two spinners from ReminderSetting
 * AUTOWA and AUTOSMS. Each spinner change is written to ReminderSetting at once, while the two
 * texts are written only when Save is pressed. The db handle is opened in onCreate and closed in
 * onDestroy.
 */
package com.belvonix.autowa;

import Functions.CommonFunctions;
import Functions.Databasehelper;
import Functions.OnlineConnections;

import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.telephony.SmsMessage;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

public class Setting extends AppCompatActivity {

    Spinner spAutoWA,spAutoSMS;
    Button btnExcluded;
    Context context;
    TextView txtMobile,txtLeaderName,txtPromoterName,txtCharacter,txtSMSCount;
    EditText txtSMS,txtDescription,txtInterval;
    Databasehelper Db = new Databasehelper(this);
    CommonFunctions clsFuctions = new CommonFunctions();
    OnlineConnections onlineConnections = new OnlineConnections();


    Button btnSave;
    public static String DB_PATH = CommonFunctions.DB_PATH;
    private static String DB_NAME = CommonFunctions.DB_NAME_MY;
    private SQLiteDatabase db;


    public  String loginType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        context=this;

        // Opened before any GETSINGLEStr call below, since every one of them reads through db.
        this.connectDb();
        btnExcluded=findViewById(R.id.btnExcluded);

        spAutoWA = findViewById(R.id.spinner2);
        spAutoSMS = findViewById(R.id.spinner3);
        btnSave=findViewById(R.id.btnSave);
        txtSMS=findViewById(R.id.txtSms);
        txtCharacter=findViewById(R.id.txtcharacter);
        txtDescription=findViewById(R.id.txtDescription);


        // A result of "0" is treated as no stored text, and the default message is shown instead.
        if (clsFuctions.GETSINGLEStr(db, "Select EXTRA8 from VCARD").equals("0")) {
            txtSMS.setText("Save  Rs. 151 /- Daily till Age 18 & Get Rs. 25 Lacs for Child Edu. MRG. Dreams Comes True In Case of Early Death");
        }
        else
        {
            txtSMS.setText(clsFuctions.GETSINGLEStr(db, "Select EXTRA8 from VCARD"));
        }

        if (clsFuctions.GETSINGLEStr(db, "Select DESCRIPTION from VCARD").equals("0")) {
            txtDescription.setText("Save  Rs. 151 /- Daily till Age 18 & Get Rs. 25 Lacs for Child Edu. MRG. Dreams Comes True In Case of Early Death");
        }
        else
        {
            txtDescription.setText(clsFuctions.GETSINGLEStr(db, "Select DESCRIPTION from VCARD"));
        }




        // "1" selects position 0 (on) and "0" selects position 1 (off); any other value leaves the
        // spinner at its default position.
        String strAutoWa = clsFuctions.GETSINGLEStr(db, "Select AUTOWA from ReminderSetting");
        if(strAutoWa.equals("1"))
        {
            spAutoWA.setSelection(0);
        }
        else if(strAutoWa.equals("0"))
        {
            spAutoWA.setSelection(1);
        }


        String strAutoSMS = clsFuctions.GETSINGLEStr(db, "Select AUTOSMS from ReminderSetting");


        if(strAutoSMS.equals("1"))
        {
            spAutoSMS.setSelection(0);
        }
        else if(strAutoSMS.equals("0"))
        {
            spAutoSMS.setSelection(1);
        }

        btnExcluded.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent i=new Intent(com.belvonix.autowa.Setting.this,FamilyInsuranceChart.class);
                startActivity(i);

            }
        });




        // Position 0 switches the option on, position 1 switches it off
        spAutoWA.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Android also calls this once after layout for the initial selection, so opening
                // the screen writes the current setting straight back.
                if(position==0){
                    // No WHERE clause: every ReminderSetting row gets the new value.
                    db.execSQL("Update ReminderSetting set AUTOWA=1");
                }if(position==1){
                    db.execSQL("Update ReminderSetting set AUTOWA=0");

                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        spAutoSMS.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if(position==0){
                    db.execSQL("Update ReminderSetting set AutoSMS=1");
                }if(position==1){
                    db.execSQL("Update ReminderSetting set AutoSMS=0");

                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        btnSave.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // MAX_USER_DATA_SEPTETS is 160, so a 161-character text is rejected and nothing is
                // saved; the description has no length check.
                if(txtSMS.getText().toString().length()>SmsMessage.MAX_USER_DATA_SEPTETS) {
                Toast.makeText(context, "Only 160 Characters Allowed", Toast.LENGTH_SHORT).show();
                }

                else
                {

                    // Each single quote is doubled so the text stays inside the SQL string
                    // literal, e.g. it's becomes it''s.
                    String strUpdate="Update VCARD set DESCRIPTION='"+txtDescription.getText().toString().replace("'","''")+"'";

                    db.execSQL(strUpdate);

                    // Also an UPDATE without WHERE, so every VCARD row receives the SMS text.
                    String strUpdatesms="Update VCARD set Extra8='"+txtSMS.getText().toString().replace("'","''")+"'";
                    db.execSQL(strUpdatesms);


                    Toast.makeText(context, "Settings Saved Successfully..", Toast.LENGTH_SHORT).show();

                }





            }
        });
        }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes the handle opened in onCreate; the listeners above must not run after this point.
        db.close();
    }

    private void connectDb() {
        String myPath = DB_PATH + DB_NAME;
        try {

            db = SQLiteDatabase.openDatabase(myPath, null, SQLiteDatabase.OPEN_READWRITE);
            System.out.println("db open");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }



}
