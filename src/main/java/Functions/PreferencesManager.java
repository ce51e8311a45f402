/*
 * Keeps a few values in the private shared-preferences file "pref": an agreement string, a count
 * and a time string. Each setter writes with commit, which blocks until the value is stored. The
 * count and time setters also copy the value into a static field, which the matching getter uses
 * as its default when the key is absent.
 */
package Functions;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferencesManager {
	private static final String PREF_NAME = "pref";
	public static void setAgreedToMynews(Context ctx,String agreed) {
	    SharedPreferences settings = ctx.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
	    SharedPreferences.Editor editor = settings.edit();
	    editor.putString("agreed",agreed);
	    editor.commit();
	  }
	  /**
	   * Returns the text "false" when no value was ever saved.
	   */
	  public static String hasAgreedToMynews(Context ctx) {
	    SharedPreferences settings = ctx.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
	    return settings.getString("agreed", "false");
	  } 
	  /**
	   * Used as the default for COUNT reads; it starts at 1 and then holds the last value written
	   * in this process.
	   */
	  static int value_count=1;
	  public static void button_hit_count(Context ctx,int value_count1) {
		  SharedPreferences settings = ctx.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
	    settings.edit().putInt("COUNT",value_count1).commit();
	    value_count=value_count1;
	    System.out.println(value_count1);
	  }
	 
	  public static int button_hit_count_no(Context ctx) {
		  SharedPreferences settings = ctx.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
		  return settings.getInt("COUNT", value_count);
	      } 
	
	  /**
	   * Used as the default for TIME reads until settime replaces it.
	   */
	  static String time="0000-00-00 00:00:00";
	  public static void settime(Context ctx,String time3) {
		  SharedPreferences settings = ctx.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
		  SharedPreferences.Editor editor=settings.edit();
		  System.out.println("The current time is when 10 time"+time3);
		 editor.putString("TIME",time3);
		 editor.commit();
		 time=time3;
	  }

	  public static String gettime(Context ctx) {
		  SharedPreferences settings = ctx.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
		  return settings.getString("TIME", time);
	      } 
	  
	  static int hour;
	  static int mint;
	  /**
	   * Reads the int under MIN and falls back to mint, which starts at 0 and is not assigned by
	   * any method in this class.
	   */
	  public static int gettime_in_min(Context ctx) {
		  SharedPreferences settings = ctx.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
		  return settings.getInt("MIN", mint);
	      }
}
