/*
 * Builds a route object from one keyed entry of a JSON string, copying that entry's optional
 * action and value fields.
 */
package com.evromex.model;

import org.json.JSONException;
import org.json.JSONObject;

public class CallWaiterRoute {
    public int code;
    public String action;
    public String value;

    /**
     * Returns null when the JSON fails to parse or has no entry for key; code is never filled
     * here, so it keeps its default 0, and action or value stay null when absent.
     */
    public static CallWaiterRoute getCallWaiterRouterMatchedReferrerId(String sessionParams, String key){
        try {
            JSONObject json = new JSONObject(sessionParams);
            JSONObject jsonRef = null;
            if (json.has(key)) {
                jsonRef = json.getJSONObject(key);
                CallWaiterRoute callWaiterRoute = new CallWaiterRoute();
                if(jsonRef.has("action")){
                    callWaiterRoute.action = jsonRef.getString("action");
                }
                if(jsonRef.has("value")){
                    callWaiterRoute.value = jsonRef.getString("value");
                }
                return callWaiterRoute;
            }
        } catch (JSONException ignore) {
        }
        return null;
    }
}
