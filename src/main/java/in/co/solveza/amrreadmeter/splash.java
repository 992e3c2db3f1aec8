/*
 * Shows a splash layout, then waits three seconds on a background thread. The thread then removes
 * the saved "Companies" preference and opens MobileRegistration, closing the splash.
 */
package in.co.solveza.amrreadmeter;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

public class splash extends AppCompatActivity {
    /**
     * Keeps the activity so the anonymous thread can build the Intent with it.
     */
    Context ctx;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        ctx = this;

        Thread thread = new Thread() {
            @Override
            public void run() {

                try {
                    sleep(3000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                SharedPreferences prefCompanies = getSharedPreferences("MyPREFERENCES", Context.MODE_PRIVATE);
                // commit writes synchronously, which only blocks the background thread here. The
                // company list is cleared on every launch.
                prefCompanies.edit().remove("Companies").commit();
                Intent intRegister = new Intent(ctx,MobileRegistration.class);
                startActivity(intRegister);
                // Finishing the splash keeps Back on the registration screen from returning to it.
                finish();

            }
        };

        thread.start();


    }
}
