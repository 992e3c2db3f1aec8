/*
 * Screen that only inflates the activity_check_netconnection layout when created, with no further
 * logic of its own.
 */
package in.co.solveza.amrreadmeter;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

public class CheckNetconnection extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_check_netconnection);
    }
}
