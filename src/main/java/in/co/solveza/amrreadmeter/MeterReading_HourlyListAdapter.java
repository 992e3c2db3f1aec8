/*
 * Runs one stored-procedure query over a jTDS JDBC connection while the adapter is being
 * constructed, turns each result row into a list of strings, and keeps those lists in a map keyed
 * by row number that backs a list of meter-summary cards. The intReport value passed in by the
 * caller drives everything else: which procedure and parameters are used, the caption on the host
 * activity, which date fields each card shows, the button label, and which activity a tap opens.
 * getCount and getView only read the map, so every row is loaded before any card view is built.
 */
package in.co.solveza.amrreadmeter;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.CardView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Timestamp;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;

/**
 * Rows are fixed once the constructor returns; nothing in this class refills the map afterwards.
 */
public class MeterReading_HourlyListAdapter extends BaseAdapter {

    private ResultSet rs1 = null;
    /**
     * Keys run 0, 1, 2 and so on in result order, so a list position can be used directly as a
     * key; the linked map also keeps insertion order.
     */
    LinkedHashMap<Integer, ArrayList<String> > mapReading = new LinkedHashMap<Integer,ArrayList<String>>();
    private Activity activity;
    /**
     * Indexes into each row list, matching the order of the add calls in the constructor; P2 and
     * UOM2 (13 and 14) exist only for cumulative rows, whose lists have 15 entries instead of 13.
     */
    int intColDate = 0;
    int intColClosing = 1;
    int intColOpening = 2;
    int intColVolume = 3;
    int intColMin = 4;
    int intColMax = 5;
    int intColAvg = 6;
    int intColStdDev = 7;
    int intColMeterDate = 8;
    int intColMeterTime = 9;
    int intColCumulative = 10;
    int intColP1 = 11;
    int intColUOM1 = 12;
    int intColP2 = 13;
    int intColUOM2 = 14;
    /**
     * Report kind, going by the captions: 1 hourly, 2 last 7 days, 3 last 30 days, 4 this week, 5
     * this month.
     */
    int intReport = 0;
    int intMeter_ID = 0;
    String strMeterName = "";
    /**
     * The activity's progress bar: it is hidden when the adapter is built and shown again when a
     * card button starts the next screen.
     */
    ProgressBar progressbar;


    public MeterReading_HourlyListAdapter(Activity activity, String JDBC_URL_FINAL, String UserName_FINAL, String Password_FINAL, int intMeterID, String strMeter, int intRep, String MeterDate) {

        this.activity = activity;
        Connection connect = null;

        try {
            SharedHelper.relaxSecurity();

            // Loading the jTDS driver class makes it available to DriverManager before
            // getConnection is called.
            Class.forName("net.sourceforge.jtds.jdbc.Driver").newInstance();
            intMeter_ID = intMeterID;
            strMeterName = strMeter;
            intReport = intRep;

            String strRep = "";

            progressbar = (ProgressBar) activity.findViewById(R.id.progressBar);
            progressbar.setVisibility(View.GONE);
            TextView textView = (TextView)activity.findViewById(R.id.txtView_Caption);

            connect = DriverManager.getConnection(JDBC_URL_FINAL, UserName_FINAL, Password_FINAL);
            PreparedStatement st;

            // Picks the statement text. Hourly with no date takes three placeholders and hourly
            // with a date takes five. Every other report value shares the daily procedure with
            // three placeholders; which period it covers is decided by parameter 3 further down.
            if (intReport == 1) {
                if (MeterDate.equals("")) {
                    strRep = "EXEC USP_APP_S_00019_SubscriberUsageStatement_Hourly ?,?,?";
                    st = connect.prepareStatement(strRep);
                    textView.setText("Meter Summary");

                }
                else
                {
                    strRep = "EXEC USP_APP_S_00019_SubscriberUsageStatement_Hourly ?,?,?,?,?";
                    st = connect.prepareStatement(strRep);
                    textView.setText("Meter Summary (" + MeterDate + ")");
                }
            } else if (intReport == 2) {
                textView.setText("Meter Summary (Last 7 Days)");
                strRep = "EXEC USP_APP_S_00020_SubscriberUsageStatement_Daily ?,?,?";
                st = connect.prepareStatement(strRep);
            } else {
                textView.setText("Meter Summary (Last 30 Days)");
                strRep = "EXEC USP_APP_S_00020_SubscriberUsageStatement_Daily ?,?,?";
                st = connect.prepareStatement(strRep);
            }

            // Formatting and then parsing with this pattern drops seconds. These computed bounds
            // are bound to the statement only in the hourly-with-date case, and there they are
            // replaced by that day's start and end.
            Calendar calToDate = Calendar.getInstance();
            DateFormat formatter = new SimpleDateFormat("dd-MMM-yyyy hh:mm");
            Date dToDate = formatter.parse(formatter.format(calToDate.getTime()));

            if (intReport == 1) {
                calToDate.add(Calendar.DAY_OF_MONTH, -1); // Current Day -1
            } else {
                calToDate.add(Calendar.DAY_OF_MONTH, -6); // 7 Days
            }

            Date dFromDate = formatter.parse(formatter.format(calToDate.getTime()));

            // Parameters 1 and 2 are common to every report: the subscriber ID held in
            // SharedHelper and the meter ID.
            st.setInt(1, SharedHelper.SubscriberID);
            st.setInt(2, intMeterID);
            if (intReport == 1) {

                st.setInt(3, 1); // Hourly
                // A MeterDate in dd-MMM-yyyy form gets " 00:00" and " 23:59" appended, which gives
                // the first and last minute of that day as parameters 4 and 5.
                if (!MeterDate.equals("")) {
                    dFromDate = formatter.parse(MeterDate + " 00:00");
                    Timestamp sqlDayStart = new java.sql.Timestamp(dFromDate.getTime());
                    dToDate = formatter.parse(MeterDate + " 23:59");
                    Timestamp sqlDayEnd = new java.sql.Timestamp(dToDate.getTime());
                    st.setTimestamp(4, sqlDayStart);
                    st.setTimestamp(5, sqlDayEnd);
                }
            } else if (intReport == 2) {
                textView.setText("Meter Summary (Last 7 Days)");
                st.setInt(3, 1); // Last 7 days
            } else if (intReport == 3) {
                textView.setText("Meter Summary (Last 30 Days)");
                st.setInt(3, 2); // Last 30 days
            } else if (intReport == 4) {
                textView.setText("Meter Summary (This Week)");
                st.setInt(3, 3); // This week
            } else if (intReport == 5) {
                textView.setText("Meter Summary (This Month)");
                st.setInt(3, 4); // This month
            }

            // JDBC query timeouts are in seconds, so the procedure gets one minute before
            // executeQuery throws.
            st.setQueryTimeout(60);
            ResultSet rs1 = st.executeQuery();
            rs1.getMetaData();
            mapReading.clear();

            int intHourlyPosition = -1;
            while (rs1.next()) {
                ArrayList<String> arrStrData = new ArrayList<String>();

                // intHourlyPosition is still -1 only on the first row, so with no date given the
                // hourly caption takes its date from the first row returned.
                if (intHourlyPosition == -1) {
                    if (intReport == 1) {
                        if (MeterDate.equals("")) {
                            textView.setText("Meter Summary (" + rs1.getString("MeterDate") + ")");
                        }
                    }
                }
                arrStrData.add(rs1.getString("MeterDateTime"));
                arrStrData.add(rs1.getString("Closing"));
                arrStrData.add(rs1.getString("Opening"));
                arrStrData.add(rs1.getString("Volume"));
                arrStrData.add(rs1.getString("MinValue"));
                arrStrData.add(rs1.getString("MaxValue"));
                arrStrData.add(rs1.getString("AvgValue"));
                arrStrData.add(rs1.getString("STDEVValue"));
                arrStrData.add(rs1.getString("MeterDate"));
                arrStrData.add(rs1.getString("MeterTime"));
                arrStrData.add(rs1.getString("Cumulative"));
                arrStrData.add(rs1.getString("P1"));
                arrStrData.add(rs1.getString("UOM1"));
                // The Cumulative column decides whether the row list grows to 15 entries; getView
                // reads P2 and UOM2 only when the same column parses as 1.
                int intCumulative = rs1.getInt("Cumulative");
                if (intCumulative == 1) {
                    arrStrData.add(rs1.getString("P2"));
                    arrStrData.add(rs1.getString("UOM2"));
                }
                intHourlyPosition =  intHourlyPosition + 1;
                mapReading.put(intHourlyPosition,arrStrData);

            }

        } catch (Exception e1) {
            e1.printStackTrace();
            Toast.makeText(activity, "Error in Meter Reading List Adapter " + e1.getMessage(), Toast.LENGTH_LONG).show();
        } finally {
            // Runs on success and on failure alike, so the connection is passed to SharedHelper
            // for closing in both cases.
            SharedHelper.closeConnection(connect);
        }
    }

    public int getCount() {
        return mapReading.size();
    }

    /**
     * Returns the position itself, not the row data; callers that need the row must look it up in
     * mapReading.
     */
    public Object getItem(int position) {
        return position;
    }

    public long getItemId(int position) {
        return 0;
    }

    public static ListAdapter adapter;
    public View getView(final int position, View convertView, ViewGroup parent) {

        LayoutInflater inflater = activity.getLayoutInflater();
        View view = convertView;
        // A recycled convertView is reused as it is, so every field below is set again on each
        // call to overwrite the previous row's values.
        if(view == null) {
            view = inflater.inflate(R.layout.list_meterreading_hourly, null);
        }

        CardView cardView = (CardView) view.findViewById(R.id.cardview_MeterSummary);
        final TextView textView_Date = (TextView) view.findViewById(R.id.txtView_Date);
        TextView textView_Closing = (TextView) view.findViewById(R.id.txtView_Closing);
        TextView textView_Opening = (TextView) view.findViewById(R.id.txtView_Opening);
        TextView textView_Volume = (TextView) view.findViewById(R.id.txtView_Volume);
        TextView textView_MinValue = (TextView) view.findViewById(R.id.txtView_MinValue);
        TextView textView_MaxValue = (TextView) view.findViewById(R.id.txtView_MaxValue);
        TextView textView_AvgValue = (TextView) view.findViewById(R.id.txtView_AvgValue);
        TextView textView_StdDev = (TextView) view.findViewById(R.id.txtView_StdDev);
        final TextView textView_MeterDate = (TextView) view.findViewById(R.id.txtView_MeterDate);
        final TextView textView_MeterTime = (TextView) view.findViewById(R.id.txtView_MeterTime);
        TextView textView_Parameter1 = (TextView) view.findViewById(R.id.txtView_Parameter1);
        final LinearLayout  layout_Parameter2 = (LinearLayout) view.findViewById(R.id.Layout_Parameter2);
        TextView textView_Parameter2 = (TextView) view.findViewById(R.id.txtView_Parameter2);
        TextView textView_Parameter2UOM = (TextView) view.findViewById(R.id.txtView_Parameter2UOM);

        Button btnSummary =(Button) view.findViewById(R.id.btn_Summary);

        try {
            ArrayList<String> arrStrData = mapReading.get(position);

            // Hourly cards show separate date and time fields; all other reports show the single
            // combined date field instead.
            if (intReport == 1) { //Hourly
                textView_Date.setVisibility(View.GONE);
                textView_MeterDate.setVisibility(View.VISIBLE);
                textView_MeterTime.setVisibility(View.VISIBLE);
                btnSummary.setText("Statement");
            }
            else { // Daily, Weekly and Monthly
                textView_Date.setVisibility(View.VISIBLE);
                textView_MeterDate.setVisibility(View.GONE);
                textView_MeterTime.setVisibility(View.GONE);
                btnSummary.setText("Summary");
            }

            textView_Date.setText(arrStrData.get(intColDate));
            textView_Closing.setText(arrStrData.get(intColClosing));
            textView_Opening.setText(arrStrData.get(intColOpening));
            textView_Volume.setText(arrStrData.get(intColVolume));
            textView_MinValue.setText(arrStrData.get(intColMin));
            textView_MaxValue.setText(arrStrData.get(intColMax));
            textView_AvgValue.setText(arrStrData.get(intColAvg));
            textView_StdDev.setText(arrStrData.get(intColStdDev));
            textView_MeterDate.setText(arrStrData.get(intColMeterDate));
            textView_MeterTime.setText(arrStrData.get(intColMeterTime));
            textView_Parameter1.setText(arrStrData.get(intColP1) + "  (" + arrStrData.get(intColUOM1) + ")");

            // A null or non-numeric Cumulative value throws here. The catch below only prints it,
            // and the view is returned with just the fields set before that point.
            int intCumulative_NonCumulative = Integer.parseInt(arrStrData.get(intColCumulative));
            if (intCumulative_NonCumulative == 1) {
                layout_Parameter2.setVisibility(View.VISIBLE);
                textView_Parameter2.setVisibility(View.VISIBLE);
                textView_Parameter2.setText(arrStrData.get(intColP2) + "  (" + arrStrData.get(intColUOM2) + ")");
                // The unit is also written to its own field, separate from the combined
                // value-and-unit text above.
                textView_Parameter2UOM.setText(arrStrData.get(intColUOM2));
            }
            else //Non Cumulative
            {
                layout_Parameter2.setVisibility(View.GONE);
                textView_Parameter2.setVisibility(View.GONE);

                // Non-cumulative cards are set to the height given by the
                // MinHeight_NonCumulativeMeter dimension, since their second parameter row is
                // hidden.
                int intMinHeightNonCumulativeCardVew = (int) activity.getResources().getDimension(R.dimen.MinHeight_NonCumulativeMeter);
                RelativeLayout.LayoutParams layoutParamscardView = (RelativeLayout.LayoutParams) cardView.getLayoutParams();
                layoutParamscardView.height = intMinHeightNonCumulativeCardVew;
                cardView.setLayoutParams(layoutParamscardView);
            }

            btnSummary.setOnClickListener(new View.OnClickListener()
            {
                public void onClick(View view)
                {
                    // The listener reads the row's date and time back from the card's text views
                    // at tap time, not from the map.
                    progressbar.setVisibility(View.VISIBLE);
                    if (intReport == 1) //Hourly
                    {
                        // From an hourly card, MeterReading_Minutes is opened with the meter and
                        // that row's separate date and time.
                        Intent intMeterReading_Minutes = new Intent(view.getContext(), MeterReading_Minutes.class);
                        intMeterReading_Minutes.putExtra("MeterID", intMeter_ID);
                        intMeterReading_Minutes.putExtra("Meter", strMeterName);
                        intMeterReading_Minutes.putExtra("Date", textView_MeterDate.getText());
                        intMeterReading_Minutes.putExtra("Time", textView_MeterTime.getText());
                        view.getContext().startActivity(intMeterReading_Minutes);
                    }
                    else // Daily, Weekly and Monthly
                    {
                        // From a daily-type card, MeterReading_Hourly is opened. Period is 1, the
                        // same value that selects the hourly branch in this adapter's constructor,
                        // and Date is the combined date text of the card.
                        Intent intMeterReading_Hourly = new Intent(view.getContext(), MeterReading_Hourly.class);
                        intMeterReading_Hourly.putExtra("MeterID", intMeter_ID);
                        intMeterReading_Hourly.putExtra("Meter", strMeterName);
                        intMeterReading_Hourly.putExtra("Period", 1);
                        intMeterReading_Hourly.putExtra("Date", textView_Date.getText());
                        view.getContext().startActivity(intMeterReading_Hourly);
                    }
                }
            });
        }
        catch (Exception ex) {
            // Errors in building a card are only printed, so a bad row still returns its view
            // instead of failing the whole list.
            ex.printStackTrace();
        }

        return view;
    }
}
