/*
 * Parses one JSON text and hands the object to the manager's storeEvent, on whatever thread runs
 * it. Text that fails to parse is dropped without storing anything.
 */
package analytics;

import app.network.NetworkConstants;

import org.json.JSONException;
import org.json.JSONObject;

class SendTask implements Runnable
{
    final String jsonText;
    final AnalyticsManager handler;
    
    SendTask(AnalyticsManager handler, String jsonText)
    {
        this.handler = handler;
        this.jsonText = jsonText;
    }

    @Override
    public void run()
    {
        try {
            handler.storeEvent(new JSONObject(jsonText));
        }
        catch(JSONException e) {
            e.toString();
            int level = NetworkConstants.LOG_LEVEL;
        }
    }
}
