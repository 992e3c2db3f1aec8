package in.co.solveza.amrreadmeter;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

// Live readings: the current subscriber's meters, or for a principal the subscriber to show them for
public class Live_Principal extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getIntent().getIntExtra("isSubscriber", 0) == 1) {
            startActivity(new Intent(this, SubscriberDashboard.class));
        } else {
            startActivity(new Intent(this, Principal_SubscriberSelection.class));
        }
        finish();
    }
}
