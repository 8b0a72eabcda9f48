/*
 * Appends error records to a text file in an ASC_Log folder on external storage, with one file per
 * day and device ID. Each call opens the file in append mode, writes labelled lines for the time,
 * module, parameters and error text followed by a separator, and then closes it. Device_ID is only
 * part of the file name, so while it is left empty the name ends in "_.txt".
 */
package com.calvitro.client;

import android.os.Environment;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;

public class ErrorLog {
    public static String Device_ID = "";
    public static void errorLog(String Module,String Params,String ErrorText){
        BufferedWriter bw = null;
        FileWriter fw = null;
        Calendar cal = Calendar.getInstance();
        try{
            String DD = String.valueOf(cal.get(Calendar.DATE));
            // Calendar.MONTH counts from zero, hence the +1. No zero padding is added, so day 5 of
            // month 3 gives "5-3-" followed by the year.
            String MM = String.valueOf(cal.get(Calendar.MONTH)+1);
            String YY = String.valueOf(cal.get(Calendar.YEAR));
            String date = DD + "-" + MM + "-" + YY;
            String DateTime = DateFormat.getDateTimeInstance().format(new Date());

            File file = new File(Environment.getExternalStorageDirectory(),"ASC_Log");

            if(!file.exists()){
                file.mkdir();
            }
            File filepath = new File(file,"ERR_"+ date + "_" + Device_ID +".txt");

            // The true argument opens the file in append mode, so records logged on the same day
            // pile up in one file.
            fw = new FileWriter(filepath.getAbsoluteFile(),true);
            bw = new BufferedWriter(fw);
            bw.write("Date: " + DateTime);
            bw.newLine();
            bw.write("Module: " + Module);
            bw.newLine();
            bw.write("Params: "+Params);
            bw.newLine();
            bw.write("ErrorText: " + ErrorText);
            bw.newLine();
            bw.write("-----------------------------");
            bw.newLine();

            System.out.println("Done");
        }
        catch(IOException ex){
            ex.printStackTrace();
        }
        finally {
            // Closing the BufferedWriter flushes its buffer. Without that close, the last record
            // could stay unwritten.
            try {
                if (bw != null) {
                    bw.close();
                }
                if (fw != null) {
                    fw.close();
                }
            }
            catch(IOException ex){
                ex.printStackTrace();
            }
        }
    }
}
