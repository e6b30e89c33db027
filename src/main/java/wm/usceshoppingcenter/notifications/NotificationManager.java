/*
 * Registers the device with Google Cloud Messaging, reports the registration id to the backend,
 * and uses that id to switch per-object notifications and favorites on the server. register checks
 * Play Services and reuses an id cached in shared preferences unless the app version changed.
 * Otherwise it fetches a new id on a background task and posts it to the backend, and only a
 * non-empty backend reply persists it. The id is held in a static field that every method shares,
 * and while it is null the toggle methods fail at once through ResponseListener. Results arrive
 * later, through Volley callbacks or AsyncTask.
 */
package wm.usceshoppingcenter.notifications;

import android.app.Activity;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

import wm.usceshoppingcenter.App;
import wm.usceshoppingcenter.global.Constants;
import wm.usceshoppingcenter.global.PreferenceKeys;
import wm.usceshoppingcenter.http.HttpDeleteWithBody;

public class NotificationManager {

    private static final String TAG = "NotificationManager";
    private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;
    /**
     * Form field names and the platform value sent to the backend; the registration id is sent
     * under the "application" field.
     */
    private static final String REG_ID_PARAM = "application";
    private static final String OBJECT_PARAM = "object";
    private static final String PLATFORM_PARAM = "platform";
    private static final String PLATFORM_VALUE = "android";

    /**
     * Static state shared by all calls: the GCM client, the registration id and the last version
     * code read. The id is null until it is found or fetched, and is reset to null if the backend
     * call fails.
     */
    private static GoogleCloudMessaging gcm;
    private static String registrationId;
    private static int appVersion;

    /**
     * Needs a live activity because a recoverable Play Services problem shows a dialog over it. A
     * cached, still-valid id is only loaded into memory and is not sent to the backend again; a
     * missing one starts a fresh background registration.
     */
    public static void register(final Activity activity) {
        if (checkPlayServices(activity)) {
            gcm = GoogleCloudMessaging.getInstance(activity);
            registrationId = getRegistrationId();
            Log.d(TAG, "Registration id found in preference: " + !TextUtils.isEmpty(registrationId));
            if (TextUtils.isEmpty(registrationId)) {
                registerInBackground();
            }
        } else {
            Log.i(TAG, "No valid Google Play Services APK found.");
        }
    }

    /**
     * Check the device to make sure it has the Google Play Services APK. If
     * it doesn't, display a dialog that allows users to download the APK from
     * the Google Play Store or enable it in the device's system settings.
     */
    private static boolean checkPlayServices(Activity activity) {
        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(activity);
        boolean result = true;
        // Any result other than SUCCESS returns false. A problem the user can fix also shows the
        // resolution dialog; other problems are only logged.
        if (resultCode != ConnectionResult.SUCCESS) {
            if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
                GooglePlayServicesUtil.getErrorDialog(resultCode, activity,
                        PLAY_SERVICES_RESOLUTION_REQUEST).show();
            } else {
                Log.i(TAG, "This device is not supported.");
            }
            result = false;
        }
        return result;
    }

    /**
     * Gets the current registration id for application on GCM service, if there is one.
     *
     * @return registration id, or null if there is none or the app version has changed.
     */
    private static String getRegistrationId() {
        final SharedPreferences prefs = App.getDefaultSharedPreference();
        String registrationId = prefs.getString(PreferenceKeys.NOTIFICATIONS_REG_ID, null);
        if (TextUtils.isEmpty(registrationId)) {
            Log.i(TAG, "Registration not found.");
            return null;
        }
        // Check if app was updated; if so, it must clear the registration id
        // since the existing regID is not guaranteed to work with the new
        // app version.
        int registeredVersion = prefs.getInt(PreferenceKeys.NOTIFICATIONS_APP_VERSION, Integer.MIN_VALUE);
        // Also caches the current version code in appVersion as a side effect.
        appVersion = getAppVersion();
        if (registeredVersion != appVersion) {
            Log.i(TAG, "App version changed.");
            return null;
        }
        return registrationId;
    }

    /**
     * Registers the application with GCM servers asynchronously and sends
     * the obtained registration id to the backend.
     */
    private static void registerInBackground() {
        // Runs off the main thread because gcm.register blocks on the network. An IOException is
        // only logged, which leaves registrationId null.
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                try {
                    // Falls back to the application context if no client was created yet.
                    if (gcm == null) {
                        gcm = GoogleCloudMessaging.getInstance(App.getInstance());
                    }
                    // The id is assigned before the backend confirms it, so isRegistered and the
                    // toggle methods already see it while the backend request is pending.
                    registrationId = gcm.register("YOUR_GCM_SENDER_ID");
                    Log.d(TAG, "Got registration id");

                    sendRegistrationIdToBackend();

                } catch (IOException ex) {
                    Log.e(TAG, "Error while getting registration id from gcm: ", ex);
                }
                return null;
            }
        }.execute(null, null, null);
    }

    /**
     * Returns the installed versionCode, or 1 if the package manager cannot find this app's own
     * package.
     */
    private static int getAppVersion() {
        try {
            PackageInfo packageInfo = App.getInstance().getPackageManager()
                    .getPackageInfo(App.getInstance().getPackageName(), 0);
            return packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 1;
        }
    }

    /**
     * Sends the registration Id to our server, using a simple POST request.
     */
    private static void sendRegistrationIdToBackend() {
        String url = "http://app.mall-backend.example/mall_service/api/access/activate";
        Log.v(TAG, "Registering user on: " + url);
        // Volley POST whose form body comes from getParams; its listeners run later on the main
        // thread.
        StringRequest registrationRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // Only a non-empty reply saves the id and version. An empty reply keeps
                        // the id in memory for this process but does not store it, so the next
                        // launch registers again.
                        if (!TextUtils.isEmpty(response)) {
                            Log.d(TAG, "Got response: " + response);
                            storeRegistrationInfo();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (error.networkResponse != null) {
                    Log.e(TAG, "Error while registering user on backend. Status code: " + error.networkResponse.statusCode
                            + " content: " + new String(error.networkResponse.data));
                }
                // Clearing the id makes isRegistered false and makes both toggle methods fail
                // until register succeeds again.
                registrationId = null;
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // Volley calls this when it builds the body, so it sends whatever registrationId
                // holds at that moment.
                Map<String, String> params = new HashMap<String, String>();
                params.put(REG_ID_PARAM, registrationId);
                params.put(PLATFORM_PARAM, PLATFORM_VALUE);
                Log.v(TAG, "Sending parameters: " + params.keySet());
                return params;
            }
        };

        // Queued on the app's shared request queue, so this method returns before any response
        // arrives.
        App.getInstance().addToRequestQueue(registrationRequest);
    }

    /**
     * Stores the registration id and app versionCode in the application's
     * {@code SharedPreferences}.
     */
    private static void storeRegistrationInfo() {
        SharedPreferences prefs = App.getDefaultSharedPreference();
        // The version is read again here so that getRegistrationId accepts this id until the next
        // update; apply writes the values asynchronously.
        appVersion = getAppVersion();
        Log.i(TAG, "Saving registration info: appVersion: " + appVersion);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(PreferenceKeys.NOTIFICATIONS_REG_ID, registrationId);
        editor.putInt(PreferenceKeys.NOTIFICATIONS_APP_VERSION, appVersion);
        editor.apply();
    }

    /**
     * enable must not be null because it is unboxed. Without a registration id, onFail is called
     * synchronously and no request is sent. Otherwise the id is sent both as a header and as a
     * form field.
     */
    public static void toggleObjectNotifications(final Boolean enable, final String objectId, final ResponseListener listener) {
        if (registrationId == null) {
            listener.onFail();
        } else {
            String url;
            if (enable) {
                url = "http://app.mall-backend.example/mall_service/api/notifications/activate";
            } else {
                url = "http://app.mall-backend.example/mall_service/api/notifications/deactivate";
            }

            Log.v(TAG, "Toggling notification for object on: " + url);

            StringRequest toggleRequest = new StringRequest(Request.Method.POST, url,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            // Any successful response counts, whatever its body.
                            listener.onSuccess();
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    if (error.networkResponse != null) {
                        Log.e(TAG, "Error while toggling notification for object. Status code: " + error.networkResponse.statusCode
                                + " content: " + new String(error.networkResponse.data));
                    }
                    // Every Volley error reports failure, including errors that carry no
                    // networkResponse, such as timeouts.
                    listener.onFail();
                }
            }) {

                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    return Collections.singletonMap(Constants.NOTIFICATION_REG_ID_HEADER, registrationId);
                }

                @Override
                protected Map<String, String> getParams() throws AuthFailureError {
                    Map<String, String> params = new HashMap<String, String>();
                    params.put(REG_ID_PARAM, registrationId);
                    params.put(OBJECT_PARAM, objectId);
                    Log.d(TAG, "Object notifications toggle params: " + params.keySet());
                    return params;
                }
            };

            App.getInstance().addToRequestQueue(toggleRequest);
        }
    }

    /**
     * Uses Apache HttpClient on an AsyncTask. Adding sends a PUT and removing sends an
     * HttpDeleteWithBody request; both carry the id header and a form-encoded body with the
     * registration id and the object id. A null id fails at once, and add must not be null.
     */
    public static void toggleFavorite(final Boolean add, final String objectId, final ResponseListener listener) {
        if (registrationId == null) {
            listener.onFail();
        } else {
            new AsyncTask<Void, Void, Boolean>() {

                @Override
                protected Boolean doInBackground(Void... params) {
                    String url;
                    if (add) {
                        url = "http://app.mall-backend.example/mall_service/api/favorites/add";
                    } else {
                        url = "http://app.mall-backend.example/mall_service/api/favorites/remove";
                    }

                    Log.v(TAG, "Toggling favorite on: " + url);
                    HttpClient client = new DefaultHttpClient();
                    try {
                        HttpEntityEnclosingRequestBase request;
                        if (add) {
                            request = new HttpPut(url);
                        } else {
                            request = new HttpDeleteWithBody(url);
                        }

                        request.addHeader(Constants.NOTIFICATION_REG_ID_HEADER, registrationId);

                        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
                        nameValuePairs.add(new BasicNameValuePair(REG_ID_PARAM, registrationId));
                        nameValuePairs.add(new BasicNameValuePair(OBJECT_PARAM, objectId));
                        request.setEntity(new UrlEncodedFormEntity(nameValuePairs));

                        HttpResponse response = client.execute(request);
                        int statusCode = response.getStatusLine().getStatusCode();
                        Log.d(TAG, "Got response code: " + statusCode);
                        // Status codes up to 205 count as success: 200, 201 and 204 succeed, while
                        // 301, 404 and 500 fail.
                        return statusCode <= 205;
                    } catch (Exception e) {
                        return false;
                    } finally {
                        // Runs on every path, so each call's client releases its connections.
                        client.getConnectionManager().shutdown();
                    }
                }

                @Override
                protected void onPostExecute(Boolean success) {
                    if (success) {
                        listener.onSuccess();
                    } else {
                        listener.onFail();
                    }
                }
            }.execute();
        }
    }

    private static String createDeleteUrl(String objectId) {

        return "http://app.mall-backend.example/mall_service/api/favorites/remove".concat("?").concat(REG_ID_PARAM)
                .concat("=").concat(registrationId).concat("&").concat(OBJECT_PARAM).concat("=").concat(objectId);
    }

    public static String getRegId() {
        return registrationId;
    }

    /**
     * True from the moment GCM returns an id, even before the backend has accepted it.
     */
    public static boolean isRegistered() {
        return registrationId != null;
    }

    /**
     * Callbacks for the toggle methods; each toggle call ends in exactly one of them.
     */
    public interface ResponseListener {
        void onSuccess();

        void onFail();
    }
}
