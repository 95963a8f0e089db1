/*
 * Shows a confirmation screen after payment and, three seconds later, sends users of type "user"
 * to UserMainActivity in a fresh task. An intent extra "type" of "request" swaps in the
 * booking-request image and message.
 */
package com.pritario.app.anytable;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.pritario.app.utils.GetSet;

public class PaymentSuccess extends BaseActivity implements View.OnClickListener {
    Button buttonViewBooking;
    ImageView image;
    /**
     * Holds the delayed redirect posted by openActivity so that it can be cancelled.
     */
    Handler handler;

    TextView msg;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.payment_success);
        msg = findViewById(R.id.msg);
        image = findViewById(R.id.image);
        buttonViewBooking = findViewById(R.id.btn_move);

        handler = new Handler();

        // The 3000 ms timer starts before the layout is customised. If the user type is anything
        // other than "user", the screen simply stays open.
        openActivity();

        if (getIntent().getStringExtra("type").equalsIgnoreCase("request")) {
            image.setImageResource(R.drawable.ic_booking_request);
            msg.setText(getResources().getString(R.string.bookingrequest));
        }

        buttonViewBooking.setVisibility(View.GONE);
        buttonViewBooking.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (GetSet.getUserType().equalsIgnoreCase("user")) {
                    // Removing pending callbacks stops the timed redirect from launching a second
                    // UserMainActivity after this manual one.
                    handler.removeCallbacksAndMessages(null);
                    Intent intent = new Intent(PaymentSuccess.this, UserMainActivity.class);
                    // CLEAR_TASK together with NEW_TASK drops the whole back stack, so pressing
                    // back on the main screen cannot return here.
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                    finish();
                }
            }
        });

    }

    @Override
    public void onClick(View view) {

    }

    @Override
    protected void onDestroy() {
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    private void openActivity() {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (GetSet.getUserType().equalsIgnoreCase("user")) {
                    Intent intent = new Intent(PaymentSuccess.this, UserMainActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                    finish();
                }

            }
        }, 3000);
    }
}
