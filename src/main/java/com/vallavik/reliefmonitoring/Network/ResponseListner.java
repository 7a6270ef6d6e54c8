/*
 * Receives NetworkManager results: parsed JSON or an error message, each tagged with process.
 */
package com.vallavik.reliefmonitoring.Network;

import org.json.JSONObject;

public interface ResponseListner {

    void onSuccess(JSONObject result, String process);

    void onFailure(String message, String process);
}
