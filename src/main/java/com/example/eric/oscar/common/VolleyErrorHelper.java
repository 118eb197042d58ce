/*
 * Maps a Volley error object to a localized message string from the app resources, chosen by
 * checking the error type in a fixed order.
 */
package com.example.eric.oscar.common;

import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.example.eric.oscar.R;

public class VolleyErrorHelper {

    /**
     * Returns appropriate message which is to be displayed to the user
     * against the specified error object.
     */
    public static String getMessage( Object error, Context context)
    {
        // Order of checks matters: in Volley NoConnectionError extends NetworkError, so it must be
        // tested before isNetworkProblem or it would get the general network message.
        if (error instanceof TimeoutError ) {
            return context.getResources().getString(R.string.TimeoutError);
        } else if ( isServerProblem(error) ) {
            // AuthFailureError is grouped with ServerError and shares its message.
            return context.getResources().getString(R.string.ServerError);
        }else if (isNoConnectProblen(error)){
            return context.getResources().getString(R.string.NoConnectionError);
        } else if ( isNetworkProblem(error) ) {
            return context.getResources().getString(R.string.NetworkError);
        }
        // Unknown error
        return context.getResources().getString(R.string.ServerError);
    }

    private static boolean isNetworkProblem(Object error) {
        return (error instanceof NetworkError);
    }

    private static boolean isNoConnectProblen(Object error) {
        return (error instanceof NoConnectionError );
    }

    private static boolean isServerProblem( Object error) {
        return (error instanceof ServerError || error instanceof AuthFailureError);
    }
}
