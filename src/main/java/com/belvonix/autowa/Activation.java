/*
 * Reads the first row of USERDATA and of LICENSE from the local database, opened read-only, and
 * renders both as one labelled block of text in the shared message layout. Nothing is written
 * back, and the screen has no controls.
 */
package com.belvonix.autowa;

import Functions.CommonFunctions;
import Functions.Databasehelper;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

// Shows the user's details (USERDATA) and licence (LICENSE)
public class Activation extends AppCompatActivity {
    /**
     * Built when the field is initialised, with the activity as context. It is used only to
     * reformat the expiry date.
     */
    Databasehelper Db = new Databasehelper(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message);
        setTitle("Activation");
        SQLiteDatabase db = SQLiteDatabase.openDatabase(CommonFunctions.DB_PATH + CommonFunctions.DB_NAME_MY, null, SQLiteDatabase.OPEN_READONLY);
        Cursor user = db.rawQuery("Select USERNAME,MOBILENO,AGENTCODE,ADRESS,PINCODE,BRANCH,DIVISION from USERDATA", null);
        // ifnull turns a missing expiry into an empty string, which ConvertToDate renders as "-"
        // according to HelpersTest.
        Cursor license = db.rawQuery("Select LICENSETYPE,LICENSEKEY,ifnull(EXPIREON,''),DAYSLEFT from LICENSE", null);
        StringBuilder text = new StringBuilder();
        // Only the first row of each table is read, and if either table is empty the view gets
        // empty text. LICENSETYPE "1" reads as Paid; any other value, null included, reads as
        // Demo.
        if (user.moveToFirst() && license.moveToFirst()) {
            text.append("Name: ").append(user.getString(0))
                    .append("\nMobile Number: ").append(user.getString(1))
                    .append("\nAgent Code: ").append(user.getString(2))
                    .append("\nAddress: ").append(user.getString(3))
                    .append("\nPincode: ").append(user.getString(4))
                    .append("\nDistrict: ").append(user.getString(5))
                    .append("\nState: ").append(user.getString(6))
                    .append("\n\nLicence: ").append("1".equals(license.getString(0)) ? "Paid" : "Demo")
                    .append("\nLicence Key: ").append(license.getString(1))
                    .append("\nExpires On: ").append(Db.ConvertToDate(license.getString(2)))
                    .append("\nDays Left: ").append(license.getString(3));
        }
        // The cursors are closed before the database they read from.
        user.close();
        license.close();
        db.close();
        ((TextView) findViewById(R.id.txtMessage)).setText(text);
    }
}
