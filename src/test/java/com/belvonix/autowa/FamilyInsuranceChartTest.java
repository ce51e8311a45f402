/*
 * Opens the excluded-contacts screen over a contacts provider that serves three fixed people, with
 * the second number already excluded. It then checks pre-checking, saving the checkbox state, and
 * how searching changes the list.
 */
package com.belvonix.autowa;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.widget.CheckBox;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

// Excluded contacts
public class FamilyInsuranceChartTest extends AppTestCase {

    // The phone's contacts
    public static class Contacts extends ContentProvider {
        public boolean onCreate() {
            return true;
        }

        /**
         * Ignores the selection and sort order and returns the same three rows, already in name
         * order. Columns take the caller's projection names, so each row's values must follow the
         * activity's name-then-number order.
         */
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            MatrixCursor c = new MatrixCursor(projection);
            c.addRow(new Object[]{"Asha Rao", "9876543210"});
            c.addRow(new Object[]{"Ravi Kumar", "9123456780"});
            c.addRow(new Object[]{"Sunita Das", "9988776655"});
            return c;
        }

        public String getType(Uri uri) {
            return null;
        }

        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    private RecyclerView list;

    private FamilyInsuranceChart open() throws Exception {
        // Registered under the real contacts authority so the activity's query on the phone URI
        // reaches this provider.
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        // 9123456780 is row 1 in name order, and it starts excluded.
        local().execSQL("insert into ExcludedContact (MobileNo) values(?)", new Object[]{"9123456780"});
        FamilyInsuranceChart activity = Robolectric.buildActivity(FamilyInsuranceChart.class).setup().get();
        list = activity.findViewById(R.id.recyclerView);
        // Measuring and laying out the list at 480 by 800 binds its rows; without that,
        // findViewHolderForAdapterPosition returns null.
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);
        return activity;
    }

    private CheckBox checkBox(int row) {
        return list.findViewHolderForAdapterPosition(row).itemView.findViewById(R.id.checkBox);
    }

    @Test
    public void checkedContactsAreSavedAsExcluded() throws Exception {
        FamilyInsuranceChart activity = open();
        assertEquals(3, list.getAdapter().getItemCount());
        assertTrue(checkBox(1).isChecked());
        // Checks row 0 (9876543210) and unchecks row 1, so only 9876543210 should be saved.
        checkBox(0).performClick();
        checkBox(1).performClick();
        activity.findViewById(R.id.btnSave).performClick();
        assertEquals("Excluded Contacts Saved Successfully..", ShadowToast.getTextOfLatestToast());
        assertEquals("9876543210", localValue("Select group_concat(MobileNo) from ExcludedContact"));
    }

    @Test
    public void searchKeepsCheckedContacts() throws Exception {
        FamilyInsuranceChart activity = open();
        ((EditText) activity.findViewById(R.id.txtSearch)).setText("sunita");
        // Only one name contains the text, yet two rows are expected; as the test's name says, the
        // checked contact stays listed.
        assertEquals(2, list.getAdapter().getItemCount());
        ((EditText) activity.findViewById(R.id.txtSearch)).setText("");
        // Clearing the search restores all three contacts.
        assertEquals(3, list.getAdapter().getItemCount());
    }
}
