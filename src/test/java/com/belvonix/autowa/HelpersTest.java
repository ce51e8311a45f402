/*
 * Calls the shared helpers directly and checks their results. The Databasehelper cases cover date
 * and mode conversion, date arithmetic and a failing copy. It also covers stored preferences, and
 * OnlineConnections against the online database, including that its calls leave no sessions open.
 */
package com.belvonix.autowa;

import org.junit.Test;

import java.io.FileNotFoundException;
import java.util.GregorianCalendar;

import Functions.Databasehelper;
import Functions.OnlineConnections;
import Functions.PreferencesManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

// The helpers that callers use
public class HelpersTest extends AppTestCase {

    @Test
    public void databasehelperConvertsDatesAndModes() throws Exception {
        Databasehelper helper = new Databasehelper(app);
        // ISO yyyy-MM-dd becomes dd-MM-yyyy and an empty date becomes "-"; ConvertToSQLiteDate
        // turns the first form back.
        assertEquals("31-03-2027", helper.ConvertToDate("2027-03-31"));
        assertEquals("-", helper.ConvertToDate(""));
        assertEquals("2027-03-31", helper.ConvertToSQLiteDate("31-03-2027"));
        // The expected mappings are "2" to "Qly" and "9" to "Y".
        assertEquals("Qly", helper.ConvertModeFromInt("2"));
        assertEquals("Y", helper.ConvertModeFromInt("9"));
        // GregorianCalendar counts months from 0, so this is 31 January 2027 plus one day giving 1
        // February.
        assertEquals(new GregorianCalendar(2027, 1, 1).getTime(), helper.addDay(new GregorianCalendar(2027, 0, 31).getTime(), 1));
        // 31 January 2027 plus one month is expected to clamp to 28 February, since 2027 is not a
        // leap year.
        assertEquals(new GregorianCalendar(2027, 1, 28).getTime(), helper.addMonth(new GregorianCalendar(2027, 0, 31).getTime(), 1));
        assertEquals(new GregorianCalendar(2028, 1, 28).getTime(), helper.addYear(new GregorianCalendar(2027, 1, 28).getTime(), 1));
        // A fresh database holds SMSInterval 1; a query with no rows yields 0.
        assertEquals(1, helper.GetSingleRecordInt(local(), "Select SMSInterval from ReminderSetting"));
        assertEquals(0, helper.GetSingleRecordInt(local(), "Select Mobileno from contacts"));
    }

    @Test
    public void failedCopyIsReported() {
        // fail throws AssertionError, which the RuntimeException catch does not swallow, so a copy
        // that returns normally fails the test.
        try {
            new Databasehelper(app).copyDataBase("missing.txt", "copy.sqlite");
            fail("the copy failed");
        } catch (RuntimeException e) {
            // The missing asset's FileNotFoundException must arrive as the cause of a
            // RuntimeException.
            assertTrue(String.valueOf(e), e.getCause() instanceof FileNotFoundException);
        }
    }

    @Test
    public void preferencesAreKept() {
        // Before anything is stored, the agreement reads as "false".
        assertEquals("false", PreferencesManager.hasAgreedToMynews(app));
        PreferencesManager.setAgreedToMynews(app, "true");
        PreferencesManager.settime(app, "2027-03-31 10:00:00");
        assertEquals("true", PreferencesManager.hasAgreedToMynews(app));
        assertEquals("2027-03-31 10:00:00", PreferencesManager.gettime(app));
    }

    @Test
    public void onlineQueriesReadTheServer() throws Exception {
        OnlineConnections online = new OnlineConnections();
        // The three version columns are joined with dots.
        assertEquals("1.0.0", online.getServerVersion("select major,minor,revision from PRODUCTVERSION where PRODUCTCODE='02'"));
        // With no rows the helper answers "0", not null.
        assertEquals("0", online.GETSINGLESTRINGONLINE("Select MobileNo from Clientmaster"));
        customer(4, "9876543210", DEVICE, day(0), day(5));
        assertEquals("9876543210", online.GETSINGLESTRINGONLINE("Select MobileNo from Clientmaster"));
        // The next ID is the highest CUSTOMERID plus one: 4 + 1 = 5.
        assertEquals(5, OnlineConnections.GetMaxIdOnline("Clientmaster", "CUSTOMERID"));
    }

    @Test
    public void onlineHelpersCloseTheirConnectionsAndReportFailures() throws Exception {
        OnlineConnections online = new OnlineConnections();
        String sessions = "SELECT COUNT(*) FROM INFORMATION_SCHEMA.SESSIONS";
        // The count is taken before the helpers run. server closes its own connection through
        // try-with-resources, so both counts see the same baseline.
        String open = server(sessions);
        online.GETSINGLESTRINGONLINE("Select MobileNo from Clientmaster");
        online.getServerVersion("select major,minor,revision from PRODUCTVERSION");
        online.EXECUTEONLINE("UPDATE PRODUCTVERSION SET MINOR=2");
        OnlineConnections.GetMaxIdOnline("Clientmaster", "CUSTOMERID");
        // Confirms that EXECUTEONLINE changed the server row.
        assertEquals("2", server("SELECT MINOR FROM PRODUCTVERSION"));
        try {
            // A failing query must surface as a RuntimeException rather than as an ID.
            OnlineConnections.GetMaxIdOnline("NoSuchTable", "ID");
            fail("a failed query has no next ID");
        } catch (RuntimeException expected) {
        }
        // An unchanged session count shows each helper closed its connection, the failing one
        // included.
        assertEquals(open, server(sessions));
    }
}
