package com.belvonix.autowa;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

import Functions.CommonFunctions;
import Functions.Databasehelper;
import stubs.OnlineStandIn;
import stubs.Start;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

// A phone with the app freshly installed, and an empty online server
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {
    static final String DEVICE = Start.DEVICE_ID.toUpperCase();
    static final File LOCAL = new File(CommonFunctions.DB_PATH + CommonFunctions.DB_NAME_MY);
    final Application app = RuntimeEnvironment.getApplication();
    SQLiteDatabase db;

    @Before
    public void freshDevice() throws Exception {
        LOCAL.delete();
        Start.prepareDevice();
        // the app may not install packages until the user allows it
        shadowOf(app.getPackageManager()).setCanRequestPackageInstalls(false);
    }

    @After
    public void closeLocal() {
        if (db != null) {
            db.close();
        }
    }

    // The local database as the first start leaves it
    SQLiteDatabase local() throws Exception {
        if (db == null) {
            new Databasehelper(app).createDataBase();
            db = SQLiteDatabase.openDatabase(LOCAL.getPath(), null, SQLiteDatabase.OPEN_READWRITE);
        }
        return db;
    }

    String localValue(String sql) throws Exception {
        return Databasehelper.getSingleStr(local(), sql);
    }

    // Runs a statement on the online database; a query answers its first value, or null
    static String server(String sql, Object... args) throws Exception {
        try (Connection c = DriverManager.getConnection(OnlineStandIn.JDBC_URL)) {
            PreparedStatement st = c.prepareStatement(sql);
            for (int i = 0; i < args.length; i++) {
                st.setObject(i + 1, args[i]);
            }
            if (!st.execute()) {
                return null;
            }
            ResultSet rs = st.getResultSet();
            return rs.next() ? rs.getString(1) : null;
        }
    }

    // A registered customer: its Clientmaster row and its product 02 row on the device
    static void customer(int id, String mobile, String device, String installDate, String expireOn) throws Exception {
        server("INSERT INTO Clientmaster VALUES (?, 'Asha Rao', ?, 'Fort', ?, '400001', 'Mumbai', 'Maharashtra')", id, mobile, mobile);
        server("INSERT INTO ClientmasterDetails VALUES (?, '02', ?, ?, ?)", id, device, installDate, expireOn);
    }

    static String day(int fromToday) {
        // the time service answers in Asia/Kolkata, as the app asks it
        return java.time.LocalDate.now(java.time.ZoneId.of("Asia/Kolkata")).plusDays(fromToday).toString();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String lastCodeSent() {
        java.util.List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("PhoneAuthProvider");
        String msg = logs.get(logs.size() - 1).msg;
        return msg.substring(msg.length() - 6);
    }

    static Intent nextStarted(Activity activity, Class<?> expected) {
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(expected.getName(), next.getComponent().getClassName());
        return next;
    }
}
