/*
 * Reads carrier and connection details from the Android telephony and connectivity services and
 * turns them into short labels. The SIM operator name comes back as "-1" when empty, and the
 * connection type is "Wifi" whenever Wi-Fi is connected, else a 2G, 3G or 4G bucket taken from the
 * mobile network type.
 */
package com.evberen.analytics.plugin.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

public class NetworkUtils {

    public static String getSimOperatorName(Context context) {

       String operatorName =
               ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getSimOperatorName();

        // An empty name becomes "-1", while null is passed through unchanged, so callers must
        // handle both.
        if(operatorName!=null)
            return operatorName.length() == 0 ? "-1" : operatorName;
        else
            return operatorName;
    }

   public static final String getConnectionType(Context context ) {

       TelephonyManager mTelephonyManager=(TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);

       ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
       NetworkInfo mWifi = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

       int networkType=mTelephonyManager.getNetworkType();
       // A connected Wi-Fi network wins even when mobile data is also up, so the mobile type is
       // then ignored.
       if (mWifi != null && mWifi.isConnected()) {
           return  "Wifi";
       }else{

           // Any mobile type not listed, such as a newer radio technology, returns "Unknown".
           switch (networkType)  {

               case TelephonyManager.NETWORK_TYPE_EDGE:
               case TelephonyManager.NETWORK_TYPE_GPRS:
               case TelephonyManager.NETWORK_TYPE_CDMA:
               case TelephonyManager.NETWORK_TYPE_IDEN:
               case TelephonyManager.NETWORK_TYPE_1xRTT:
                   return "2G";

               case TelephonyManager.NETWORK_TYPE_UMTS:
               case TelephonyManager.NETWORK_TYPE_HSDPA:
               case TelephonyManager.NETWORK_TYPE_HSPA:
               case TelephonyManager.NETWORK_TYPE_EVDO_0:
               case TelephonyManager.NETWORK_TYPE_EVDO_A:
               case TelephonyManager.NETWORK_TYPE_EVDO_B:
               case TelephonyManager.NETWORK_TYPE_EHRPD:
               case TelephonyManager.NETWORK_TYPE_HSUPA:
               case TelephonyManager.NETWORK_TYPE_HSPAP:
                   return "3G";

               case TelephonyManager.NETWORK_TYPE_LTE:
                   return "4G";

               default:
                   return "Unknown";
           }

       }

    }
}
