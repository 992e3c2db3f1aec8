/*
 * Shows a waiting screen for three seconds, then opens MeterReading_Hourly for the meter it was
 * given, with Period 1 and an empty Date. The meter ID and name are read from the launching intent
 * in onCreate and passed on unchanged.
 */
package in.co.solveza.amrreadmeter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

public class Progress extends AppCompatActivity {
    int intMeterID=0;
    String strMeter="";
    private Context _context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_progress);
        _context =this;
        Bundle extras;
        extras = getIntent().getExtras();
        // Without extras the meter ID is 0 and the name keeps its empty default.
        if(extras!=null)
        {
            intMeterID = extras.getInt("MeterID");
            strMeter= extras.getString("Meter");
        }
        else intMeterID=0;

    }


    @Override
    protected void onResume() {
        super.onResume();

        // The wait runs on its own thread so this screen can draw meanwhile; each onResume starts
        // a new one.
        Thread t = new Thread() {
            @Override
            public void run() {
                try {
                    // An interrupt only ends the wait early; the hourly screen still opens.
                    sleep(3000);


                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                Intent intent = new Intent(_context,MeterReading_Hourly.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("MeterID",intMeterID);
                intent.putExtra("Meter",strMeter);
                intent.putExtra("Period", 1);
                intent.putExtra("Date", "");
                _context.startActivity(intent);
                // Finishing after the start removes this screen, so back from the hourly readings
                // does not return to it.
                finish();
            }
        };
        t.start();
    }
}
