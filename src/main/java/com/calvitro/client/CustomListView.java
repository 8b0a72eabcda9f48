/*
 * Adapter that shows ride history rows, each supplied as one pipe-delimited string, using the
 * custom_list_view layout. getCount reports the length given to the constructor. getView splits
 * the string at that position into sixteen fields, reuses the row's Holder when it gets a recycled
 * view, and fills the text views with units appended. The parsed values are kept in adapter fields
 * that every getView call overwrites, so they only ever hold the most recently bound row.
 */
package com.calvitro.client;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.google.firebase.crash.FirebaseCrash;

import java.util.regex.Pattern;

public class CustomListView extends BaseAdapter {
    String className = "CustomListView";
    /**
     * One pipe-delimited record per row. Lenght must not exceed userdata.length, because getView
     * indexes userdata by position for every position below getCount.
     */
    String[] userdata = null;
    String[] Column;
    Context context;
    int Lenght;
    private LayoutInflater inflater = null;
    String JobID;
    String ClientID;
    String ride_Starting_Lat;
    String ride_Starting_Lon;
    String ride_Starting_Address;
    String ride_End_Lat;
    String ride_End_Lon;
    String ride_End_Address;
    String waiting_Time;
    String ride_Time  ;
    String ride_Distance;
    String starting_Price;
    String moving_Price;
    String waiting_Price;
    String totalPrice;
    String time_Stamp;

    /**
     * Stores the records, the row count and the inflater. An error is logged and leaves the
     * inflater null.
     */
    public CustomListView(Context con, String[] user, int length) {

        try {
            context = con;
            Lenght = length;
            userdata = user;
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        } catch (Exception e) {
            String errorText = e.toString();
            String module = className + "|CustomListView";
            String params = user.toString() + "|" + String.valueOf(length);
            FirebaseCrash.log(module + params + errorText);
            FirebaseCrash.report(e);
            ErrorLog.errorLog( module,params, errorText);
            e.printStackTrace();
        }
    }

    /**
     * Returns the length passed to the constructor, not userdata.length.
     */
    @Override
    public int getCount() {
        try {
            if (userdata.equals(null)) {
                return 0;
            } else {
                return Lenght;
            }
        } catch (Exception e) {
            String errorText = e.toString();
            String module = className + "|getCount";
            String params = " ";
            FirebaseCrash.log(module + params + errorText);
            FirebaseCrash.report(e);
            ErrorLog.errorLog( module,params, errorText);
            e.printStackTrace();
            return 0;
        }

    }

    /**
     * There is no separate item object or id: both getItem and getItemId return the row position.
     */
    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Pattern.quote is needed because a bare "|" is regex alternation. The limit of -1 keeps
        // trailing empty fields, so "a|b||" gives four entries. A record with fewer than sixteen
        // fields throws here, outside any try block, so the exception leaves getView.
        String[] row_data = userdata[position].split(Pattern.quote("|"), -1);

        JobID = row_data[0];                      // 0
        ClientID = row_data[1];                   // 1
        ride_Starting_Lat = row_data[2];          // 2
        ride_Starting_Lon = row_data[3];          // 3
        ride_Starting_Address = row_data[4];      // 4
        ride_End_Lat = row_data[5];               // 5
        ride_End_Lon = row_data[6];               // 6
        ride_End_Address = row_data[7];           // 7
        waiting_Time = row_data[8];               // 8
        ride_Time  = row_data[9];                 // 9
        ride_Distance = row_data[10];             // 10
        starting_Price = row_data[11];            // 11
        moving_Price = row_data[12];              // 12
        waiting_Price = row_data[13];             // 13
        totalPrice = row_data[14];                // 14
        time_Stamp = row_data[15];                // 15

        // A new Holder is created on every call, but for a recycled view it is replaced by the one
        // stored in the view's tag.
        Holder holder = new Holder();

        View rowView = convertView;
        try {
            // View lookups happen only once per inflated row. The Holder is stored as the tag so
            // that later calls with this convertView skip findViewById.
            if (convertView == null) {
                rowView = inflater.inflate(R.layout.custom_list_view, null);

                holder.txtDateTime = (TextView) rowView.findViewById(R.id.txtDateTime);
                holder.txtStartingAddress = (TextView) rowView.findViewById(R.id.txtStartingAddress);
                holder.txtEndingAddress = (TextView) rowView.findViewById(R.id.txtEndingAddress);
                holder.txtTotalFare = (TextView) rowView.findViewById(R.id.txtTotalFare);
                holder.txtBookingStatus = (TextView) rowView.findViewById(R.id.txtBookingStatus);
                holder.txtWaitingTime = (TextView) rowView.findViewById(R.id.txtWaitingTime);
                holder.txtRideTime  = (TextView) rowView.findViewById(R.id.txtRideTime );
                holder.txtStartingPrice = (TextView) rowView.findViewById(R.id.txtStartingPrice);
                holder.txtMovingPrice = (TextView) rowView.findViewById(R.id.txtMovingPrice);
                holder.txtWaitingPrice = (TextView) rowView.findViewById(R.id.txtWaitingPrice);
                holder.txtRideDistance = (TextView) rowView.findViewById(R.id.txtRideDistance);
                rowView.setTag(holder);
            } else {
                holder = (Holder) rowView.getTag();
            }
        } catch (Exception e) {
            String errorText = e.toString();
            String module = className + "|getView";
            String params = " ";
            FirebaseCrash.log(module + params + errorText);
            FirebaseCrash.report(e);
            ErrorLog.errorLog( module,params, errorText);
            e.printStackTrace();
        }
        try {

            if (!userdata.equals(null)) {
                // Appends units to the raw values. Prices get " PKR", waiting and ride time get "
                // sec", and distance gets " K/ms", so a totalPrice of "350" is shown as "350 PKR".
                holder.txtStartingAddress.setText(ride_Starting_Address);
                holder.txtEndingAddress.setText(ride_End_Address);
                holder.txtDateTime.setText(time_Stamp);
                holder.txtTotalFare.setText(totalPrice + " PKR");
                holder.txtWaitingTime.setText(waiting_Time + " sec");
                holder.txtRideTime.setText(ride_Time + " sec");
                holder.txtRideDistance.setText(ride_Distance + " K/ms");
                holder.txtStartingPrice.setText(starting_Price + " PKR");
                holder.txtMovingPrice.setText(moving_Price + " PKR");
                holder.txtWaitingPrice.setText(waiting_Price + " PKR");
            }
        } catch (Exception e) {
            String errorText = e.toString();
            String module = className + "|getView";
            // The log parameters are the first eight parsed fields, joined by "|".
            String params = JobID.toString() + "|" + ClientID.toString() + "|" + ride_Starting_Lat.toString() + "|" + ride_Starting_Lon.toString() + "|" + ride_Starting_Address.toString() + "|" + ride_End_Lat.toString() + "|" + ride_End_Lon.toString() + "|" + ride_End_Address.toString();
            FirebaseCrash.log(module + params + errorText);
            FirebaseCrash.report(e);
            ErrorLog.errorLog( module,params, errorText);
            e.printStackTrace();
        }
        return rowView;
    }

    /**
     * Caches the text views of one inflated row so that recycled rows can be refilled without
     * looking the views up again.
     */
    public class Holder {
        TextView txtStartingAddress ;
        TextView txtEndingAddress ;
        TextView txtDateTime;
        TextView txtWaitingTime ;
        TextView txtRideTime ;
        TextView txtRideDistance ;
        TextView txtStartingPrice ;
        TextView txtMovingPrice ;
        TextView txtWaitingPrice;
        TextView txtTotalFare ;
        TextView txtBookingStatus ;
    }
}
