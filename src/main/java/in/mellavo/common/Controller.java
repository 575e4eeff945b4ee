/*
 * Sends form-encoded POST requests to the URL given at construction and hands each successful
 * response body to GameSpecific.processResponse. The Volley queue and the context it is built from
 * are static and shared by all instances, so setContext must be called before the first request.
 * Failed requests are only logged; nothing is retried or reported back to the caller.
 */
package in.mellavo.common;

import android.content.Context;
import android.util.Log;

import com.android.volley.Request.Method;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.crashlytics.android.Crashlytics;

import in.mellavo.GameSpecific;

import java.util.HashMap;
import java.util.Map;

public class Controller {
  private String uri = null;
  private static Context context;
  private static RequestQueue requestQueue;
  
  public Controller(String url)
  {
      uri = url;
  }
  
  public static void setContext(Context c)
  {
      context = c;
  }
  
  /**
   * The map is returned as the request parameters, which Volley encodes as the form body.
   * controller and action only label the log lines and are not sent.
   */
  public void sendHttpRequest(final String controller, final String action, final HashMap<String, String> map)
  {
      try
      {
          // One queue, created on the first request, serves every later one.
          if (requestQueue == null)
              requestQueue = Volley.newRequestQueue(context);
          StringRequest sr = new StringRequest(
              Method.POST,
              uri,
              new Response.Listener<String>() {
                   @Override
                   public void onResponse(String response) 
                   {
                       Log.i("WordTrip", "Controller:" + controller + ";Action:" + action + " success response" + response);
                       processResponse(response);
                   }
              },
              new Response.ErrorListener() {

                  @Override
                  public void onErrorResponse(VolleyError error) 
                  {
                      Log.i("WordTrip", "Controller:" + controller + ";Action:" + action + " error response:" + error.getMessage());
                  }
              }
          ) {
              @Override
              protected Map<String, String> getParams() 
              { 
                  return map; 
              }

              @Override
              public Map<String, String> getHeaders() 
              {
                  Map<String,String> headers = new HashMap<>();
                  headers.put("Content-Type", "application/x-www-form-urlencoded");
                  return headers;
              }
          };
          requestQueue.add(sr);
      }
      catch(Exception e)
      {
          // Errors raised while building or queuing the request go to Crashlytics rather than to
          // the caller.
          Crashlytics.logException(e);
      }
  }
  
  public void processResponse(String response)
  {
      GameSpecific.processResponse(response);
  }
}
