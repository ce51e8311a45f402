// The start: Android itself is not here, so Robolectric stands for the phone. It prepares the device
// as a phone has it (the app's databases folder, an ANDROID_ID), starts the online stand-ins, then
// starts the activity that the manifest names as the launcher, as Android does, and prints what the
// screen shows, following the activities that start in its place.
// Run it with: mvn -q test -Dtest=Start
package stubs;

import Functions.CommonFunctions;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class Start {
    public static final String DEVICE_ID = "5a0f3c2e9b7d4e61";

    // The device as a phone has it: the folder that DB_PATH names, and an ANDROID_ID
    public static void prepareDevice() throws Exception {
        new File(CommonFunctions.DB_PATH).mkdirs();
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, DEVICE_ID);
        OnlineStandIn.start();
        // the app's AsyncTasks do their background work on the main looper, after what runs now,
        // as a background thread would; idle() runs it
        ShadowPausedAsyncTask.overrideExecutor(new Handler(Looper.getMainLooper())::post);
    }

    @Test
    public void launch() throws Exception {
        prepareDevice();
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("com.belvonix.autowa");
        for (int hop = 0; hop < 3; hop++) {
            Activity activity = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
            shadowOf(Looper.getMainLooper()).idle();
            String name = activity.getClass().getSimpleName();
            if (!activity.isFinishing()) {
                System.out.println("== " + name + ": " + activity.getTitle() + " ==");
                print(activity.findViewById(android.R.id.content));
                return;
            }
            intent = shadowOf(activity).getNextStartedActivity();
            System.out.println("(" + name + " finished and started " + intent.getComponent().getShortClassName() + ")");
        }
    }

    private static void print(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof EditText) {
            EditText field = (EditText) view;
            System.out.println("[" + field.getHint() + "] " + field.getText());
        } else if (view instanceof TextView) {
            System.out.println(((TextView) view).getText());
        } else if (view instanceof Spinner) {
            System.out.println("(" + ((Spinner) view).getSelectedItem() + ")");
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
