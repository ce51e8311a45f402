package Functions;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Toast;

import java.sql.Connection;

public class CommonFunctions {
    public static String DB_PATH = Databasehelper.DB_PATH;
    public static String DB_NAME_MY = Databasehelper.DB_NAME_MY;

    // Returns the first column of the first row, or "0" when there is none
    public String GETSINGLEStr(SQLiteDatabase db, String str) {
        return Databasehelper.getSingleStr(db, str);
    }

    public double GETSINGLEDbl(SQLiteDatabase db, String str) {
        return Double.parseDouble(GETSINGLEStr(db, str));
    }

    // Tells the user when there is no network, as the callers just return
    public boolean checkNetworkConnection(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            Toast.makeText(context, "No Internet Connection", Toast.LENGTH_LONG).show();
            return false;
        }
        return true;
    }

    public static Connection ConnectionHelper() {
        return OnlineConnections.ConnectionHelper();
    }
}
