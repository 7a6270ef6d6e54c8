/*
 * Sends one form-encoded POST per instance and reports the outcome to a ResponseListner. The
 * constructor checks connectivity, then calls sendRequest when the token is empty and
 * sendTokenRequest otherwise; sendTokenRequest also sets headers. Both methods add a StringRequest
 * to one static queue. A reply body is parsed as a JSONObject and passed to onSuccess. A body that
 * is not a JSON object, a Volley error, or no connectivity goes to onFailure with a message. Each
 * callback returns the caller's process string unchanged, so one listener can tell several calls
 * apart.
 */
package com.vallavik.reliefmonitoring.Network;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.vallavik.reliefmonitoring.Utils.Constant;
import com.vallavik.reliefmonitoring.Utils.Utilss;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class NetworkManager {

    /**
     * Sent as the form body through getParams. The field holds the caller's own map, not a copy.
     */
    private Map parameters;
    private Activity act;
    private ResponseListner volleyJsonRespondsListener;
    private String networkurl, process;
    private JSONObject data = null;
    private Context context;
    String accessToken = "";
    /** One queue, started on the first request, serves every request, so no call starts threads of its own. */
    private static RequestQueue sharedQueue;


    /**
     * accessToken must not be null: an empty string sends without the token header, anything else
     * adds it. Without connectivity nothing is sent, and the listener hears of it through onFailure.
     */
    public NetworkManager(Activity act, ResponseListner volleyJsonRespondsListener, String process, String networkurl, Map parameters, String accessToken) {

        // The fields are set before either send call because the request callbacks, getParams and
        // getHeaders read them later.
        this.act = act;
        this.volleyJsonRespondsListener = volleyJsonRespondsListener;
        this.process = process;
        this.networkurl = networkurl;
        this.parameters = parameters;
        this.accessToken = accessToken;

        if (Utilss.IsInternetAvailable(act)) {

            if (accessToken.equals("")) {
                sendRequest();
                
            } else {
                sendTokenRequest();
            }

        } else {
            // This runs synchronously, before the constructor returns, so the listener must
            // already be able to handle a failure during construction.
            volleyJsonRespondsListener.onFailure(Constant.NoInternet, process);

        }
    }

    private void sendRequest() {

        Log.d("url", "url" + networkurl);

        if (Utilss.IsInternetAvailable(act)) {

            // Volley.newRequestQueue delivers both listeners on the main thread, so they may touch
            // views directly.
            StringRequest sr = new StringRequest(Request.Method.POST, networkurl, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {

                    Log.e("res from Net", response);

                    try {
                        // The whole body must be one JSON object. A JSON array or an HTML error
                        // page throws JSONException, which is reported to onFailure with the
                        // exception's text.
                        JSONObject resObj = new JSONObject(response);
                        volleyJsonRespondsListener.onSuccess(resObj, process);

                    } catch (JSONException e) {
                        e.printStackTrace();

                        volleyJsonRespondsListener.onFailure(e.toString(), process);
                    }

                }

            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    String errorMsg = null;

                    // Each listed error type maps to a user-facing message, and any other
                    // VolleyError to a general one, so the listener always hears of the failure.
                    if ((error instanceof NetworkError) || (error instanceof ServerError)) {
                        errorMsg = "The server could not be found. Please try again after some time!!";
                    } else if (error instanceof AuthFailureError) {
                        errorMsg = "No Internet Connectivity";
                    } else if (error instanceof ParseError) {
                        errorMsg = "Parsing error! Please try again after some time!!";
                    } else if (error instanceof NoConnectionError) {
                        errorMsg = "No or poor Internet Connectivity";
                    } else if (error instanceof TimeoutError) {
                        errorMsg = "Connection TimeOut! Please check your internet connection.";
                    } else
                    {
                        errorMsg = "Something went wrong! Please try again after some time!!";
                    }

                    volleyJsonRespondsListener.onFailure(errorMsg, process);

                }

            }) {
                @Override
                protected Map<String, String> getParams() {
                    // Read when Volley builds the request body after the request leaves the queue.
                    // A null or empty map sends no body.
                    return parameters;
                }
            };

            // Each attempt waits 20000 ms. With Volley's defaults of one retry and a backoff
            // multiplier of 1.0, a silent server gets a second try with a 40000 ms timeout, so
            // onFailure can come about 60 s after sending. A retried POST reaches the server
            // again.
            sr.setRetryPolicy(new DefaultRetryPolicy(20000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));


            // Every request posts to the same URL, so no reply is cached: the shared queue would
            // otherwise hold each request back until the one before it is answered.
            sr.setShouldCache(false);
            // The queue is created from the application context the first time it is used, then
            // reused for every later request.
            RequestQueue requestQueue = sharedQueue(act);
            requestQueue.add(sr);
        } else {
            volleyJsonRespondsListener.onFailure(Constant.NoInternet, process);
        }


    }


    /**
     * Follows sendRequest step for step, differing only in its header map and its error wording.
     * Changes to request setup usually belong in both methods.
     */
    private void sendTokenRequest() {

        Log.d("url", "url" + networkurl);

        if (Utilss.IsInternetAvailable(act)) {

            StringRequest sr = new StringRequest(Request.Method.POST, networkurl, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {

                    Log.e("res from Net Token", response);

                    try {
                        // Uses the same parsing rule as sendRequest: a body that is not a JSON
                        // object goes to onFailure.
                        JSONObject resObj = new JSONObject(response);
                        volleyJsonRespondsListener.onSuccess(resObj, process);

                    } catch (JSONException e) {
                        e.printStackTrace();

                        volleyJsonRespondsListener.onFailure(e.toString(), process);
                    }

                }

            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    String errorMsg = null;

                    // This mapping differs from sendRequest: NetworkError is reported as no
                    // connectivity, timeouts mention connectivity, and a refused token asks for a
                    // new login.
                    if ((error instanceof NetworkError)) {
                        errorMsg = "No Internet Connectivity";
                    } else if ((error instanceof ServerError)) {
                        errorMsg = "The server could not be found. Please try again after some time!!";
                    } else if (error instanceof AuthFailureError) {
                        errorMsg = "Your session has expired! Please log in again.";
                    } else if (error instanceof ParseError) {
                        errorMsg = "Parsing error! Please try again after some time!!";
                    } else if (error instanceof NoConnectionError) {
                        errorMsg = "No or poor internet connectivity";
                    } else if (error instanceof TimeoutError) {
                        errorMsg = "Connection TimeOut! No Internet Connectivity";
                    } else
                    {
                        errorMsg = "Something went wrong! Please try again after some time!!";
                    }

                    volleyJsonRespondsListener.onFailure(errorMsg, process);

                }

            }) {
                @Override
                protected Map<String, String> getParams() {
                    return parameters;
                }

                @Override
                public Map getHeaders() {
                    // Returned in place of Volley's default empty header map. The Content-Type
                    // names the same form encoding that getParams produces, and x-access-token
                    // carries the caller's token as given.
                    Map headerMap = new HashMap();
                    headerMap.put("Content-Type", "application/x-www-form-urlencoded");
                    headerMap.put("x-access-token", accessToken);
                    return headerMap;
                }
            };

            // Uses the same 20-second, one-retry policy as sendRequest.
            sr.setRetryPolicy(new DefaultRetryPolicy(20000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));


            sr.setShouldCache(false);
            RequestQueue requestQueue = sharedQueue(act);
            requestQueue.add(sr);
        } else {
            volleyJsonRespondsListener.onFailure(Constant.NoInternet, process);
        }


    }

    /**
     * Builds the queue lazily, once. Using the application context keeps the static queue from
     * holding on to the Activity that made the first request.
     */
    private static RequestQueue sharedQueue(Context context) {
        if (sharedQueue == null) {
            sharedQueue = Volley.newRequestQueue(context.getApplicationContext());
        }
        return sharedQueue;
    }
}
