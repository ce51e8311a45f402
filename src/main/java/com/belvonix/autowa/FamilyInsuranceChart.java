/*
 * Lists the phone's contacts with a checkbox each, pre-checks those whose number is already in
 * ExcludedContact, and rewrites that table from the checks when Save is pressed. The list contacts
 * holds every item object. The adapter gets its own list of the same objects, so its search filter
 * narrows only its own view, while any check state stored on an item is still seen by the save
 * loop. The database stays open for the activity's life so the save handler can use it.
 */
package com.belvonix.autowa;

import Functions.CommonFunctions;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

// Excluded contacts: the phone's contacts with a checkbox each; Save stores the checked numbers in ExcludedContact
public class FamilyInsuranceChart extends AppCompatActivity {
    private SQLiteDatabase db;
    ArrayList<FamilyInsuranceChartItems> contacts = new ArrayList<>();
    FamilyInsuranceChartCustomListViewAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.family_insurance_chart);
        setTitle("Excluded Contacts");
        db = SQLiteDatabase.openDatabase(CommonFunctions.DB_PATH + CommonFunctions.DB_NAME_MY, null, SQLiteDatabase.OPEN_READWRITE);

        // Numbers are matched as exact strings, so a differently formatted copy of an excluded
        // number is not pre-checked.
        Set<String> excluded = new HashSet<>();
        Cursor c = db.rawQuery("Select MobileNo from ExcludedContact", null);
        while (c.moveToNext()) {
            excluded.add(c.getString(0));
        }
        c.close();
        // Rows come back as DISPLAY_NAME then NUMBER, sorted by name. The query may return null,
        // hence the guards below.
        c = getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                new String[]{ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, ContactsContract.CommonDataKinds.Phone.NUMBER},
                null, null, ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME + " ASC");
        while (c != null && c.moveToNext()) {
            // The first argument is a 1-based serial taken from the current list size, so the
            // third contact read gets "3".
            FamilyInsuranceChartItems item = new FamilyInsuranceChartItems(String.valueOf(contacts.size() + 1), c.getString(0), c.getString(1));
            // rows that are never bound keep their exclusion when saved
            item.setChk(excluded.contains(item.getMobileNo()) ? 1 : 0);
            contacts.add(item);
        }
        if (c != null) {
            c.close();
        }

        RecyclerView recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new FamilyInsuranceChartCustomListViewAdapter(new ArrayList<>(contacts), this);
        recyclerView.setAdapter(adapter);

        ((EditText) findViewById(R.id.txtSearch)).addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The filter is rerun on every keystroke with the whole current text.
                adapter.filter(s.toString());
            }

            public void afterTextChanged(Editable s) {
            }
        });

        ((Button) findViewById(R.id.btnSave)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The table is cleared and rebuilt from every contact, not just those visible
                // after a search. A number held by two checked contacts is inserted twice.
                db.execSQL("delete from ExcludedContact");
                for (FamilyInsuranceChartItems item : contacts) {
                    if (item.getChk() == 1) {
                        // The bound parameter keeps the number out of the SQL text.
                        db.execSQL("insert into ExcludedContact (MobileNo) values(?)", new Object[]{item.getMobileNo()});
                    }
                }
                Toast.makeText(FamilyInsuranceChart.this, "Excluded Contacts Saved Successfully..", Toast.LENGTH_SHORT).show();
            }
        });
    }
}
