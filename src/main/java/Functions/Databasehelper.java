/*
 * Wraps an SQLiteOpenHelper and adds utilities for copying asset files into a database folder,
 * probing whether a database file opens, running raw queries for single values or cursors,
 * reordering date strings and doing Calendar arithmetic. createDataBase is the setup path. It
 * probes DB_PATH + DB_NAME_MY read-only, and if that fails it opens the helper's own database and
 * then copies the DB_NAME asset to DB_NAME_MY. The probe reads from DB_PATH, but the copy methods
 * write under CommonFunctions.DB_PATH, so the probe and the copy agree only when both name the
 * same folder. onCreate builds no schema, and onUpgrade only shows a toast.
 */
package Functions;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Environment;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Calendar;
import java.util.Date;

public class Databasehelper extends SQLiteOpenHelper {
 /**
  * Public, static and not final, so any code can change the folder that checkDataBase probes.
  */
 public static  String DB_PATH="/data/data/com.belvonix.autowa/databases/";
    /**
     * Serves both as the helper's own database name, passed to super with version 1, and as the
     * asset that createDataBase copies.
     */
    private static String DB_NAME="vcard.txt";
    static String DB_NAME_MY="datafile.sqlite";
    /**
     * close() closes this only if something has assigned it.
     */
    public SQLiteDatabase myDataBase;
private final Context myContext;
public static int iNewUpdate;
public Databasehelper(Context context) {
        super(context, DB_NAME, null, 1);
        this.myContext=context;
    }
 	int i;

 	String ReturnValueStr;

Calendar cal;

/**
 * Opening the readable database makes the helper create or open DB_NAME; any exception becomes an
 * Error, which ordinary catch (Exception) blocks do not intercept.
 */
public void prcSetDatabase() {
    try {	   
    	SQLiteDatabase db_Read = this.getReadableDatabase();
    	
 		}
 		
 		catch(Exception ex)
 		{
 			throw new Error("Error copying database");
 		}
    }


// Returns the first column of the first row, or "0" when there is none
public static String getSingleStr(SQLiteDatabase db,String str)
{
 String StrVal;
 Cursor cursor = db.rawQuery(str, null);
 int a1=cursor.getCount();
 cursor.moveToFirst();
 StrVal ="0";
 if(a1>=1 )
 {
	 // A row whose first column is SQL NULL still gives "0", because only a non-null string
	 // replaces the default.
	 if(cursor.getString(0) !=null )
	 {   		
		 StrVal = cursor.getString(0);				
     }
 }	
 	cursor.close();
 return StrVal; 
}

 
 /**
  * Copies only when DB_NAME_MY cannot be opened, so an existing copy is never overwritten; the
  * RuntimeException from a failed copy is caught and rethrown as an Error.
  */
 public void createDataBase() throws IOException{
	 
	 boolean dbExist = checkDataBase(DB_NAME_MY);
	 
	 if(!dbExist){
		 // Opening the helper's database first has Android create the app's databases folder
		 // before the copy opens its output file.
		 this.getReadableDatabase();
		  
		 try {
			copyDataBase(DB_NAME,DB_NAME_MY);
		} catch (Exception e) {
			throw new Error("Error copying database");
 		}
	 }
	 
 }
 


 /**
  * Reports whether DB_PATH + dbName opens read-only as SQLite; a missing or unreadable file throws
  * SQLiteException, leaving checkDB null, so the result is false.
  */
 private boolean checkDataBase(String dbName) {
	 
	 	SQLiteDatabase checkDB = null;
	 
	 	try{
	 		String myPath = DB_PATH + dbName;
	 		checkDB = SQLiteDatabase.openDatabase(myPath, null, SQLiteDatabase.OPEN_READONLY);
	 		File f = new File(DB_PATH);
	 		if(!f.exists()){
	 		f.mkdir();
	 		} 
	 }catch(SQLiteException e){	
	 	//database does't exist yet.
	 }
	 
	 // The probe connection is closed at once; the method needs only to know whether it opened.
	 if(checkDB != null){
	 	checkDB.close();
	 }
	 
	 return checkDB != null;
	 }
	

 /**
  * Streams the asset DataBaseName1 byte for byte into CommonFunctions.DB_PATH + DataBaseName2 and
  * replaces any file already there; I/O failures are printed and rethrown unchecked.
  */
 public  void copyDataBase(String DataBaseName1,String DataBaseName2) {
     //Open your local db as the input stream
 	InputStream myInput = null;
	OutputStream myOutput = null;
     try {
    	 
    	 myInput=myContext.getAssets().open(DataBaseName1);
    		// Path to the just created empty db
    	 		String outFileName = CommonFunctions.DB_PATH + DataBaseName2;
    	 		
    	 //Open the empty db as the output stream
    	 		myOutput = new FileOutputStream(outFileName);
    	 
    	 //transfer bytes from the inputfile to the outputfile
    	 		byte[] buffer = new byte[1024];
    	 		int length;
    	 		// Only the first length bytes of each read are written, so a 2500-byte asset is
    	 		// written as 1024, 1024 and 452 bytes.
    	 		while ((length = myInput.read(buffer))>0){
    	 			myOutput.write(buffer, 0, length);
    	 		}
    	 		System.out.println("***************************************");
    	 		System.out.println("####### Data base copied ##############");
    	 		System.out.println("***************************************");

     } catch (FileNotFoundException e) {
          e.printStackTrace();
          throw new RuntimeException(e);
      }  catch (IOException e) {
          e.printStackTrace();
          throw new RuntimeException(e);
      } finally {
     	 // Runs on success and on failure alike, closing whichever streams were opened.
     	 try {
     		if (myOutput != null) {
     			myOutput.flush();
	      		myOutput.close();
     		}
     		if (myInput != null) {
	       		myInput.close();
     		}
	      } catch (IOException e) {
	     	 e.printStackTrace();
	     }
     }
 }


 /**
  * Does the same asset copy as copyDataBase, but failures are only printed and not rethrown, so
  * the caller cannot tell whether the copy happened.
  */
 public  void copyDataBaseTemp(String DataBaseName1,String DataBaseName2) {
     //Open your local db as the input stream
 	InputStream myInput = null;
	OutputStream myOutput = null;
     try {
    	 
    	 myInput=myContext.getAssets().open(DataBaseName1);
    		// Path to the just created empty db
    	 		String outFileName = CommonFunctions.DB_PATH + DataBaseName2;
    	 		
    	 //Open the empty db as the output stream
    	 		myOutput = new FileOutputStream(outFileName);
    	 
    	 //transfer bytes from the inputfile to the outputfile
    	 		byte[] buffer = new byte[1024];
    	 		int length;
    	 		while ((length = myInput.read(buffer))>0){
    	 			myOutput.write(buffer, 0, length);
    	 		}
    	 		System.out.println("***************************************");
    	 		System.out.println("####### Data base copied ##############");
    	 		System.out.println("***************************************");

     } catch (FileNotFoundException e) {
          e.printStackTrace();
      }  catch (IOException e) {
          e.printStackTrace();
      } finally {
     	 try {
     		if (myOutput != null) {
     			myOutput.flush();
	      		myOutput.close();
     		}
     		if (myInput != null) {
	       		myInput.close();
     		}
	      } catch (IOException e) {
	     	 e.printStackTrace();
	     }
     }
 }
 /**
  * Copies one file to another within CommonFunctions.DB_PATH instead of from assets; like
  * copyDataBaseTemp, it prints I/O failures and does not rethrow them.
  */
 public  void copyDataBaseFinal(String DataBaseName1,String DataBaseName2) {
     //Open your local db as the input stream
 	InputStream myInput = null;
	OutputStream myOutput = null;
     try {
    	 
    	 myInput=new FileInputStream(CommonFunctions.DB_PATH+ DataBaseName1);
    		// Path to the just created empty db
    	 		String outFileName = CommonFunctions.DB_PATH + DataBaseName2;
    	 		
    	 //Open the empty db as the output stream
    	 		myOutput = new FileOutputStream(outFileName);
    	 
    	 //transfer bytes from the inputfile to the outputfile
    	 		byte[] buffer = new byte[1024];
    	 		int length;
    	 		while ((length = myInput.read(buffer))>0){
    	 			myOutput.write(buffer, 0, length);
    	 		}
    	 		System.out.println("***************************************");
    	 		System.out.println("####### Data base copied ##############");
    	 		System.out.println("***************************************");

     } catch (FileNotFoundException e) {
          e.printStackTrace();
      }  catch (IOException e) {
          e.printStackTrace();
      } finally {
     	 try {
     		if (myOutput != null) {
     			myOutput.flush();
	      		myOutput.close();
     		}
     		if (myInput != null) {
	       		myInput.close();
     		}
	      } catch (IOException e) {
	     	 e.printStackTrace();
	     }
     }
 }
	

 public void openDataBase(){
        try {
			String myPath = DB_PATH + DB_NAME_MY;
		
		} catch (Exception e) {
			
			e.printStackTrace();
		}
	 
  	
    }

    /**
     * Closes myDataBase, if set, before the helper's own close, which closes the database opened
     * through getReadableDatabase.
     */
    @Override
	public synchronized void close() {
	    
    	    if(myDataBase != null)
    		    myDataBase.close();
    	    
    	    super.close();
	    
	}
	
		/**
		 * Creates no tables, so a freshly created DB_NAME database stays empty.
		 */
		@Override
		public void onCreate(SQLiteDatabase db) {
	 
		}
	 
		/**
		 * Shows a toast with the old and new version numbers and changes no schema.
		 */
		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
 Toast.makeText(myContext, oldVersion + ": :" + newVersion,
                   Toast.LENGTH_SHORT).show();       
		    		
		}
		
/**
 * Copies an asset to a file of the same name in a fixed folder on external storage; the folder
 * must already exist, and any exception, such as a missing folder or asset, is dropped without
 * notice.
 */
public void CopyFile(String FileName)
{
	  try {
          String outFileName;
          //Open the asset as the input stream
          InputStream myInput = myContext.getAssets().open(FileName);
          
          outFileName = Environment.getExternalStorageDirectory().toString() +"//Udaan//"+ FileName;

          //Open the target file as the output stream
          OutputStream myOutput = new FileOutputStream(outFileName);

          //transfer bytes from the inputfile to the outputfile
          byte[] buffer = new byte[1024];
          int length;
          while ((length = myInput.read(buffer))>0){
                  myOutput.write(buffer, 0, length);
          }

          //Close the streams
          myInput.close();
          myOutput.flush();
          myOutput.close();
  }
  catch (Exception Ex){          
	  
  }
		
}



		/**
		 * Reorders by position: characters 8–9 become the day, 5–6 the month and 0–3 the year, so
		 * input shaped yyyy-MM-dd comes out as dd-MM-yyyy and anything past position 10 is
		 * dropped. A one-character input is returned as is, empty input gives "-", and other
		 * inputs shorter than 10 characters make substring throw.
		 */
		public String ConvertToDate(String RFormat)
		{
			if (RFormat.length() == 1)
			{
				return RFormat;
			}
			else if (RFormat.length() != 0)
			{
				RFormat = RFormat.substring(8, 10)+ "-"+RFormat.substring(5, 7) + "-" + RFormat.substring(0, 4) ;
			}
			else
				RFormat = "-";
			
			return RFormat;

		}
		
		
		/**
		 * Reverses ConvertToDate by position (day 0–1, month 3–4, year 6–9); input shorter than 10
		 * characters, or null, throws inside the try, and the input is returned unchanged.
		 */
		public String ConvertToSQLiteDate(String RFormat)
		{
			try
			{
				// dd-MM-yyyy to yyyy-MM-dd
				RFormat = RFormat.substring(6, 10)+ "-"+RFormat.substring(3, 5) + "-" + RFormat.substring(0, 2) ;
			}
				catch(Exception ex){
					
				}

			return RFormat;
		}
		
		/**
		 * Returns the open cursor, which the caller must close, or null when rawQuery threw, so
		 * callers have to check for null.
		 */
		public Cursor getData(SQLiteDatabase db,String str)
		{
			Cursor cur_Data=null;
			try
			{
				cur_Data=db.rawQuery(str, null);			
			}
				catch(Exception ex){
					
				}

			return cur_Data;
		}


public int  GetSingleRecordInt(SQLiteDatabase db,String SQL)
{
	// Returns the integer value of the first column of the last row, or 0
	int cntr;
	Cursor cursor=null;

	cntr =0;
	try {
		cursor = db.rawQuery(SQL, null);
		// An empty result closes the cursor here and leaves 0.
		if (cursor.getCount() == 0)
		{	cntr=0;
			cursor.close();
		}
		else{
		cursor.moveToFirst();
		// Every row is parsed and overwrites cntr, so the last row wins; a non-numeric or NULL
		// value jumps to the catch and gives 0 even if earlier rows parsed.
		while(!cursor.isAfterLast())
		{
			cntr = Integer.parseInt(cursor.getString(0));
			cursor.moveToNext();
		}

		cursor.close();
		}
	}
	catch(Exception ex) {
		if (cursor != null)
			cursor.close();
		cntr=0;
	}
	return cntr;
	
}

/**
 * Tests the digits 0 through 6 in that order with contains, so the first digit tested that is
 * present decides: "31" gives "Hly" because "1" is tested before "3", and text with none of these
 * digits gives "Y".
 */
public String ConvertModeFromInt(String sPremInt)
{
	if(sPremInt.contains("0"))
	{
		sPremInt = "Yly";
	}
	else if(sPremInt.contains("1"))
	{
		sPremInt = "Hly";
	}
	else if(sPremInt.contains("2"))
	{
		sPremInt = "Qly";
	}
	else if(sPremInt.contains("3"))
	{
		sPremInt = "Mly";
	}
	else if(sPremInt.contains("4"))
	{
		sPremInt = "ECS/SSS";
	}
	else if(sPremInt.contains("5"))
	{
		sPremInt = "Single";
	}
	else if(sPremInt.contains("6"))
	{
		sPremInt = "NA";
	}
	else
	{
		sPremInt = "Y";
	}

	return sPremInt;
}

String PolicyNo,DOC,DOC_Day,DOC_Month,iYear,StrQuery;
int iTerm,iAge,curSA,iPlan,LAint,DOC_Year,ActualAge;

 
/**
 * Each add method works on a fresh Calendar in the default time zone and returns a new Date,
 * leaving the argument unchanged; a negative count moves back in time, and an overflow rolls into
 * the larger fields.
 */
public Date addDay(Date date, int days) {
    Calendar cal = Calendar.getInstance();
    cal.setTime(date);
    cal.add(Calendar.DAY_OF_YEAR, days);    
    return cal.getTime();
}

/**
 * Adding months to a day past the end of the target month clamps the result to that month's last
 * day.
 */
public Date addMonth(Date date, int iMonths) {
    Calendar cal = Calendar.getInstance();
    cal.setTime(date);
    cal.add(Calendar.MONTH, iMonths);    
    return cal.getTime();
}
        

public Date addYear(Date date, int iyears) {
    Calendar cal = Calendar.getInstance();
    cal.setTime(date);
    cal.add(Calendar.YEAR, iyears);    
    return cal.getTime();
}
 
final Calendar c = Calendar.getInstance();

}
