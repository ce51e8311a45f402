/*
 * Shows one of two fixed messages in the shared message layout, chosen by the "status" extra.
 */
package com.belvonix.autowa;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

// Opened with the status "buy" (demo running) or "expired"; no payment happens in the app
public class BuyNow extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message);
        setTitle("Buy Now");
        TextView txtMessage = findViewById(R.id.txtMessage);
        // Calling equals on the constant makes a missing extra fall to the demo message, as "buy"
        // or any other value does.
        if ("expired".equals(getIntent().getStringExtra("status"))) {
            txtMessage.setText("Your licence has expired. Contact us to buy AutoWA and keep sending messages after every call.");
        } else {
            txtMessage.setText("Your demo is running. Contact us to buy AutoWA before it expires.");
        }
    }
}
