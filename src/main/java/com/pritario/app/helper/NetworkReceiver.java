package com.pritario.app.helper;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.pritario.app.anytable.AnyTableApplication;

/* Network state of the app (connecting counts as connected, as in AnyTableApplication's receiver) */
public class NetworkReceiver {

    public static boolean isConnected() {
        ConnectivityManager cm = (ConnectivityManager) AnyTableApplication.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        return activeNetwork != null && activeNetwork.isConnectedOrConnecting();
    }
}
