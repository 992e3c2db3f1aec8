/*
 * Lists the subscribers of the current principal company; a tap makes the chosen one the current
 * subscriber in SharedHelper and opens its dashboard. onResume builds a new adapter each time,
 * which refills SharedHelper.PrincipalSubscriberList from the database. The click handler reads
 * that same list by position, so the list order must match the rows shown. The toolbar menu leads
 * to the accounts screen, and the company name leads back to company selection.
 */
package in.co.solveza.amrreadmeter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Base64;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

public class Principal_SubscriberSelection extends AppCompatActivity {

    TextView txtView_CompanyName;
    ListView lstView_Company;
    Principal_SubscriberSelectionListAdapter lstAdapter_Company;
    private Context _context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_principal__subscriberselection);
        txtView_CompanyName=(TextView)findViewById(R.id.txtView_CompanyName);
        _context=this;
    }



    @Override
    protected void onResume() {
        super.onResume();

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar); // Attaching the layout to the toolbar object
        setSupportActionBar(toolbar);

        String ConnectionString = getResources().getString(R.string.ConnectionString);
        String Username = getResources().getString(R.string.username);
        String Password = getResources().getString(R.string.password);
        getSupportActionBar().setTitle(" ");


        txtView_CompanyName.setText(SharedHelper.CompanyName);


        lstView_Company = (ListView) findViewById(R.id.lstView_Company);
        // Building the adapter queries the database and replaces the shared subscriber list before
        // any click can be handled.
        lstAdapter_Company = new Principal_SubscriberSelectionListAdapter(Principal_SubscriberSelection.this,ConnectionString,Username,Password);
        lstView_Company.setAdapter(lstAdapter_Company);


        lstView_Company.setOnItemClickListener(new AdapterView.OnItemClickListener() {


            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {

                // getChildAt counts only on-screen rows, so the position is shifted by the first
                // visible one; a row off screen gives null and is skipped.
                View view =    lstView_Company.getChildAt(position - lstView_Company.getFirstVisiblePosition());
                if (view != null)
                    view.setBackgroundColor(Color.WHITE);

                // Record fields are comma-separated: 0 user ID, 1 login type, 2 empty, 3 name, 4
                // Base64 logo, 5 cumulative reading. For example, "17,3,,North Plant,<logo>,250"
                // sets ID 17 and the name "North Plant". The Base64 alphabet has no comma, so the
                // logo stays one field.
                SharedHelper.SubscriberID = Integer.parseInt(SharedHelper.PrincipalSubscriberList.get(position).split(",")[0]);
                SharedHelper.SubscriberName=SharedHelper.PrincipalSubscriberList.get(position).split(",")[3];
                SharedHelper.SubscriberLogo= Base64.decode(SharedHelper.PrincipalSubscriberList.get(position).split(",")[4],Base64.DEFAULT);

                Intent intent=new Intent(_context,SubscriberDashboard.class);
                _context.startActivity(intent);
                // Finishing here means back from the subscriber dashboard does not return to this
                // list.
                finish();

            }
        });
    }

   @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.menu_accounts, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The accounts screen replaces this one rather than stacking on top of it.
        if (id == R.id.action_accounts) {
            Intent intent=new Intent(Principal_SubscriberSelection.this,Accounts.class);
              startActivity(intent);
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * finishAffinity clears this task's activities below, as on the dashboard.
     */
    public void onCompanyNameClick(View view) {
        Intent intent = new Intent(this, CompanySelection.class);
        startActivity(intent);
        finishAffinity();
    }
}
