/*
 * Builds a volume screen that shows the current subscriber's name and logo and a list of volume
 * rows, then turns those rows into a bar chart. The list adapter gets the database connection
 * string and login from string resources and supplies the rows. After the adapter is bound, each
 * row is built again through the adapter's getView, and its total and day text become one bar and
 * its x-axis label. The chart therefore shows only the rows the adapter reports while onCreateView
 * runs.
 */
package in.co.solveza.amrreadmeter;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.formatter.IndexAxisValueFormatter;

import java.util.ArrayList;

public class fragment_Volume extends Fragment {

    ImageView imgView_CompanyLogo;
    TextView txtView_CompanyName;
    volume_principalListAdapter lstAdapter_Volume;
    ListView lstView_Volume;
    BarChart BarChart_Volume;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        int intTotalPeriods;

        View fragview = inflater.inflate(R.layout.fragment_volume, container, false);
        String sqlConnectionString = getResources().getString(R.string.ConnectionString);
        String sqlUserName = getResources().getString(R.string.username);
        String sqlPassword = getResources().getString(R.string.password);
        txtView_CompanyName = (TextView) fragview.findViewById(R.id.txtView_CompanyName);
        imgView_CompanyLogo = (ImageView) fragview.findViewById(R.id.imgView_CompanyLogo);
        // The adapter, not this fragment, uses these credentials to get its rows; the chart loop
        // further down reads whatever it holds at this point.
        lstAdapter_Volume = new volume_principalListAdapter(getActivity(), sqlConnectionString, sqlUserName, sqlPassword);
        lstView_Volume = (ListView) fragview.findViewById(R.id.lstView_Volume);
        lstView_Volume.setAdapter(lstAdapter_Volume);

        BarChart_Volume = (BarChart) fragview.findViewById(R.id.BarChart_Volume);
        txtView_CompanyName.setText(SharedHelper.SubscriberName);
        // SubscriberLogo must already be set, because reading .length on a null array throws. If
        // the bytes are not a decodable image, decodeByteArray returns null and the ImageView is
        // left empty.
        Bitmap bmp = BitmapFactory.decodeByteArray(SharedHelper.SubscriberLogo, 0, SharedHelper.SubscriberLogo.length);
        imgView_CompanyLogo.setImageBitmap(bmp);

        intTotalPeriods = 0;
        ArrayList<BarEntry> entries = new ArrayList<>();
        ArrayList<String> labels = new ArrayList<String>();
        // The list view's count comes from the adapter just attached, so this is the number of
        // bars; with zero rows the loop is skipped and the chart gets an empty data set.
        intTotalPeriods = lstView_Volume.getCount();
        for (int i = 0; i < intTotalPeriods; i++) {
            // Passing null for both convertView and parent makes the adapter inflate a fresh row
            // each time. The row is only read for its text and never added to the screen.
            View cItem = lstView_Volume.getAdapter().getView(i, null, null);
            // The bar's x value is the row index, so it lines up with the label added next. For
            // example, a total text of "12.5" in row 2 becomes a bar of height 12.5 at x = 2. Text
            // that is not a number makes parseFloat throw.
            entries.add(new BarEntry(i, Float.parseFloat(((TextView) cItem.findViewById(R.id.txtView_Total)).getText().toString())));
            labels.add(((TextView) cItem.findViewById(R.id.txtView_Day)).getText().toString());
        }
        BarChart_Volume.setData(new BarData(new BarDataSet(entries, "")));
        // IndexAxisValueFormatter prints labels.get(x) under each bar. For example, three rows
        // with days "Mon", "Tue" and "Wed" give bars at x = 0, 1 and 2 with those captions.
        BarChart_Volume.getXAxis().setValueFormatter(new IndexAxisValueFormatter(labels));
        return fragview;
    }
}
