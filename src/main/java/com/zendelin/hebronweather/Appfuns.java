/*
 * Gathers small helpers that the screens call with their own Context: a long toast pinned to the
 * top showing an icon and a message, a check for an active network, and a lookup of the device's
 * IPv4 address. No state is kept between calls.
 */
package com.zendelin.hebronweather;

import android.content.Context;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Collections;

/**
 * Helpers shared by the screens: the top toast, the network check and the device's IP address.
 */
public class Appfuns {

    /**
     * Builds the toast's view by hand as a horizontal row, icon first and text second;
     * AppTest.toast reads child 1 as the message, so this order must stay.
     */
    public void showbox(String txt, int imgmsg, Context context) {
        LinearLayout layout = new LinearLayout(context);
        layout.setBackgroundResource(R.color.background_floating_material_dark);
        TextView tv = new TextView(context);
        tv.setTextColor(Color.WHITE);
        tv.setTextSize(15);
        tv.setGravity(Gravity.CENTER_VERTICAL);
        tv.setText(txt);
        ImageView img = new ImageView(context);
        img.setImageResource(imgmsg);
        layout.addView(img);
        layout.addView(tv);
        layout.setGravity(Gravity.CENTER_VERTICAL);
        layout.setPadding(10, 40, 10, 10);
        Toast toast = new Toast(context);
        toast.setView(layout);
        // Gravity.TOP with zero offsets pins the toast to the top edge instead of the default
        // bottom position.
        toast.setGravity(Gravity.TOP, 0, 0);
        toast.setDuration(Toast.LENGTH_LONG);
        toast.show();
    }

    /**
     * True whenever the system reports an active network, even one still connecting; the internet
     * itself is not probed.
     */
    public boolean isInternetAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo ni = cm.getActiveNetworkInfo();
        return ni != null;
    }

    /**
     * The first IPv4 address of the device's network interfaces that is not a loopback one, e.g.
     * "192.168.1.5"; throws when the device has none.
     */
    public String getLocalIpAddress() throws SocketException {
        // Interfaces and their addresses are walked in the order the system lists them, so which
        // address counts as first depends on that order.
        for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
            for (InetAddress address : Collections.list(ni.getInetAddresses())) {
                if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
                    return address.getHostAddress();
                }
            }
        }
        throw new SocketException("no IPv4 address");
    }
}
