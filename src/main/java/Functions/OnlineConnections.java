/*
 * Runs SQL against a remote SQL Server through the jTDS JDBC driver and opens a new connection on
 * each call. ConnectionHelper builds the connection and returns null if that fails.
 * GETRESULTSETONLINE leaves its connection open until close(ResultSet) walks back to it, while the
 * single-value readers close it themselves. EXECUTEONLINE and GetMaxIdOnline close their
 * connection in finally and rethrow failures unchecked, while the readers swallow failures and
 * return "0".
 */
package Functions;

import android.app.Activity;
import android.os.StrictMode;
import android.util.Log;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

public class OnlineConnections extends Activity {

	/**
	 * Sets a permissive StrictMode policy on the calling thread, which allows network access there
	 * and stays in force after the method returns; each failure is logged under the tag ERRO and
	 * gives null.
	 */
	public static   Connection ConnectionHelper(){

		final String ConnURL = "jdbc:jtds:sqlserver://";
		final String DatabaseName = "appdb_";
		final String driver = "net.sourceforge.jtds.jdbc.Driver";
		final String server = "203.0.113.10";		

		final String username = "YOUR_DB_USER";
		final String password = "YOUR_DB_PASSWORD";

		Connection connection = null;		

		StrictMode.ThreadPolicy policy = 
				new StrictMode.ThreadPolicy.Builder().permitAll().build();
		StrictMode.setThreadPolicy(policy); 

		try
		{    

			// Loading the driver class registers it with DriverManager before getConnection looks
			// up the URL.
			Class.forName(driver); 
			// the setting autowa.jdbc.url points the app at another server
			connection = DriverManager.getConnection(System.getProperty("autowa.jdbc.url", ConnURL + server + ";" + "databaseName=" + DatabaseName + ";user=" + username+ ";password=" + password + ";"));

		} 

		catch (SQLException se) 
		{
			Log.e("ERRO", se.getMessage());
		}
		catch (ClassNotFoundException e) 
		{
			Log.e("ERRO", e.getMessage());
		}
		catch (Exception e) 
		{
			Log.e("ERRO", e.getMessage());
		}
		return connection;
	}
	public  String GETSINGLESTRINGONLINE(String str)
	{
		// Returns the first column of the first row, or "0" when there is none
		String StrVal;
		ResultSet rs = GETRESULTSETONLINE(str);
		StrVal ="0";
		
		try {
			// If the first column is SQL NULL, getString returns null, so the result can be null
			// instead of "0".
			if(rs!= null && rs.next())
			{
					StrVal = rs.getString(1);				
		    }
		} catch (Exception e) {
		}
		close(rs);

		return StrVal; 
	}
	/**
	 * Expects the first row to have columns named major, minor and revision and joins them with
	 * dots, so 10, 2 and 5 give "10.2.5"; any failure, such as a missing column, leaves "0".
	 */
	public String getServerVersion(String sql)
	{
		ResultSet rs = GETRESULTSETONLINE(sql);
		String ServerVersion="0";
		try
		{
			if (rs != null && rs.next()) 
			{
				String  major = rs.getString("major");//major version
				String  minor = rs.getString("minor");//minor version
				String  release = rs.getString("revision");//revision
			
				ServerVersion = major + "." + minor + "." + release;
			}
		}
		catch(Exception e)
		{
			
		}
		close(rs);
		return ServerVersion;
	}
	
	// The caller closes the connection behind the result set with close(rs)
	public  ResultSet GETRESULTSETONLINE(String str)
	{
		Connection connection = null;
		ResultSet rs = null;
		
		try
		{   
			// If ConnectionHelper returned null, createStatement throws, close(null) does nothing
			// and null is returned.
			connection = ConnectionHelper();
			Statement stmt = connection.createStatement();
			rs = stmt.executeQuery(str);
		}
		catch(Exception ex)
		{
			close(connection);
		}
		return rs;
	}

	// Closes a connection that ConnectionHelper opened, with its statements and result sets
	public static void close(Connection connection) {
		try {
			if (connection != null) {
				connection.close();
			}
		} catch (SQLException e) {
			Log.e("ERRO", e.getMessage());
		}
	}

	/**
	 * Follows the result set to its statement and then its connection, and closes that connection.
	 */
	public static void close(ResultSet rs) {
		try {
			if (rs != null) {
				close(rs.getStatement().getConnection());
			}
		} catch (SQLException e) {
			Log.e("ERRO", e.getMessage());
		}
	}
	
	
	 /**
	  * Meant for statements whose rows are not read; the connection is closed in finally whether
	  * the statement succeeds or throws.
	  */
	 public void EXECUTEONLINE(String str)
		{
		 Connection connection = null;
			
			try
			{   
				connection = ConnectionHelper();
				Statement stmt = connection.createStatement();
				stmt.execute(str);
			}
			catch(Exception ex)
			{
				throw new RuntimeException(ex);
			}
			finally
			{
				close(connection);
			}
		}
	 
	 /**
	  * Returns one more than the column's current maximum, so a maximum of 41 gives 42; in an
	  * empty table MAX is NULL, which getInt reads as 0, giving 1.
	  */
	 public static int GetMaxIdOnline(String tableName,String ColumnName)
	 {

	  Connection connection = null;

	  int m=0;
	  try
	  {
	  
	   connection =  OnlineConnections.ConnectionHelper();
	   Statement st=connection.createStatement();
	   
		ResultSet rs = st.executeQuery("Select Max(" + ColumnName + ") from " + tableName);
	   if (rs != null && rs.next()) 
	   {
		m = rs.getInt(1) + 1;
	   }

	  }
	  catch(Exception ex)
	  {
	   // a failed query has no next ID; 0 would give a wrong or duplicate key
	   throw new RuntimeException(ex);
	  }
	  finally
	  {
	   close(connection);
	  }
	  return m;
	 }
	 
}
