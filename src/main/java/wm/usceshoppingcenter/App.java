package wm.usceshoppingcenter;

import android.app.Application;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.query.Select;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import wm.usceshoppingcenter.global.Constants;
import wm.usceshoppingcenter.model.db.DBVersion;

public class App extends Application {

    private static final String TAG = "App";

    private static App instance;

    private static DisplayImageOptions imageOptions;

    private static DisplayImageOptions imageOptionsSmall;

    private RequestQueue requestQueue;

    private final List<DatabaseUpdateListener> databaseUpdateListeners = new ArrayList<>();

    public interface DatabaseUpdateListener {
        void onDatabaseUpdated();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;

        ActiveAndroid.initialize(this);

        imageOptions = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .displayer(new FadeInBitmapDisplayer(300))
                .build();
        imageOptionsSmall = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .imageScaleType(ImageScaleType.EXACTLY)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
        ImageLoader.getInstance().init(new ImageLoaderConfiguration.Builder(this)
                .defaultDisplayImageOptions(imageOptions)
                .build());

        checkDatabaseVersion();
    }

    public static App getInstance() {
        return instance;
    }

    public static SharedPreferences getDefaultSharedPreference() {
        return PreferenceManager.getDefaultSharedPreferences(instance);
    }

    public static ImageLoader getImageLoader() {
        return ImageLoader.getInstance();
    }

    public static DisplayImageOptions getImageOptions() {
        return imageOptions;
    }

    public static DisplayImageOptions getImageOptionsSmall() {
        return imageOptionsSmall;
    }

    public static void track(String screenName) {
        Log.i("Tracker", screenName);
    }

    private RequestQueue getRequestQueue() {
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(this);
        }
        return requestQueue;
    }

    public <T> void addToRequestQueue(Request<T> request, String tag) {
        request.setTag(TextUtils.isEmpty(tag) ? TAG : tag);
        getRequestQueue().add(request);
    }

    public <T> void addToRequestQueue(Request<T> request) {
        addToRequestQueue(request, TAG);
    }

    public void cancelPendingRequests(Object tag) {
        if (requestQueue != null) {
            requestQueue.cancelAll(tag);
        }
    }

    public void addDatabaseUpdateListener(DatabaseUpdateListener listener) {
        databaseUpdateListeners.add(listener);
    }

    public void removeDatabaseUpdateListener(DatabaseUpdateListener listener) {
        databaseUpdateListeners.remove(listener);
    }

    // Downloads mall.sqlite when the server's db version is newer than the highest local versions row.
    private void checkDatabaseVersion() {
        addToRequestQueue(new StringRequest(Constants.DB_VERSION_URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                DBVersion serverVersion = new Gson().fromJson(response, DBVersion.class);
                DBVersion localVersion = new Select().from(DBVersion.class).orderBy("db DESC").executeSingle();
                if (localVersion == null || serverVersion.getDb() > localVersion.getDb()) {
                    Log.i(TAG, "Downloading database version " + serverVersion.getDb());
                    downloadDatabase();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(TAG, "Database version check failed", error);
            }
        }));
    }

    private void downloadDatabase() {
        final File tempFile = getDatabasePath(ActiveAndroid.DATABASE_NAME + ".download");
        Request<File> request = new Request<File>(Request.Method.GET, Constants.DB_DOWNLOAD_URL, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(TAG, "Database download failed", error);
            }
        }) {
            @Override
            protected Response<File> parseNetworkResponse(NetworkResponse response) {
                // Written on the network thread; the database is swapped on the main thread.
                try (FileOutputStream out = new FileOutputStream(tempFile)) {
                    out.write(response.data);
                } catch (IOException e) {
                    return Response.error(new VolleyError(e));
                }
                return Response.success(tempFile, HttpHeaderParser.parseCacheHeaders(response));
            }

            @Override
            protected void deliverResponse(File file) {
                replaceDatabase(file);
            }
        };
        request.setShouldCache(false);
        addToRequestQueue(request);
    }

    private void replaceDatabase(File downloadedFile) {
        ActiveAndroid.dispose();
        deleteDatabase(ActiveAndroid.DATABASE_NAME);
        if (!downloadedFile.renameTo(getDatabasePath(ActiveAndroid.DATABASE_NAME))) {
            Log.e(TAG, "Could not move the downloaded database into place");
        }
        ActiveAndroid.initialize(this);
        for (DatabaseUpdateListener listener : new ArrayList<>(databaseUpdateListeners)) {
            listener.onDatabaseUpdated();
        }
    }
}
