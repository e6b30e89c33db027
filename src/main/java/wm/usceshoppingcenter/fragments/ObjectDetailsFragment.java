package wm.usceshoppingcenter.fragments;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.activeandroid.query.Select;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;
import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersDecoration;

import org.json.JSONObject;

import wm.usceshoppingcenter.App;
import wm.usceshoppingcenter.R;
import wm.usceshoppingcenter.adapters.ObjectDetailsAdapter;
import wm.usceshoppingcenter.adapters.PromotionsAdapter;
import wm.usceshoppingcenter.global.Constants;
import wm.usceshoppingcenter.listeners.LoadMoreListener;
import wm.usceshoppingcenter.model.db.DBObject;
import wm.usceshoppingcenter.model.facebook.FacebookPostsPage;

/**
 * An object's details, its promotions and its Facebook posts, page by page.
 */
public class ObjectDetailsFragment extends Fragment implements LoadMoreListener {

    private static final String TAG = "ObjectDetailsFragment";
    private static final String ARG_OBJECT_ID = "object_id";
    private static final String ARG_PROMOTION_INDEX = "promotion_index";

    private RecyclerView listView;
    private ObjectDetailsAdapter detailsAdapter;

    private String nextPageUrl;
    private boolean loading;

    /**
     * promotionIndex is the offset among the object's promotions to scroll to; -1 keeps the top.
     */
    public static ObjectDetailsFragment newInstance(String id, int promotionIndex) {
        Bundle args = new Bundle();
        args.putString(ARG_OBJECT_ID, id);
        args.putInt(ARG_PROMOTION_INDEX, promotionIndex);
        ObjectDetailsFragment fragment = new ObjectDetailsFragment();
        fragment.setArguments(args);
        return fragment;
    }

    public static ObjectDetailsFragment newInstance(DBObject object) {
        return newInstance(object.getIdString(), -1);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_object_details, container, false);
        listView = (RecyclerView) rootView.findViewById(R.id.object_details_list);
        listView.setLayoutManager(new LinearLayoutManager(getActivity()));
        loadObject(getArguments().getString(ARG_OBJECT_ID));
        return rootView;
    }

    private void loadObject(final String id) {
        new AsyncTask<Void, Void, DBObject>() {
            @Override
            protected DBObject doInBackground(Void... params) {
                return new Select().from(DBObject.class).where("id = ?", id).executeSingle();
            }

            @Override
            protected void onPostExecute(DBObject object) {
                if (object == null || getActivity() == null) {
                    return;
                }
                detailsAdapter = new ObjectDetailsAdapter(getActivity(), object, PromotionsAdapter.getPromotionsForObject(object));
                listView.setAdapter(detailsAdapter);
                listView.addItemDecoration(new StickyRecyclerHeadersDecoration(detailsAdapter));

                // Row 0 holds the details, so the object's promotions start at row 1.
                int promotionIndex = getArguments().getInt(ARG_PROMOTION_INDEX);
                if (promotionIndex >= 0) {
                    ((LinearLayoutManager) listView.getLayoutManager()).scrollToPositionWithOffset(promotionIndex + 1, 0);
                }

                if (!TextUtils.isEmpty(object.getFBID())) {
                    loadFacebookPosts(object.getFBID());
                }
            }
        }.execute();
    }

    private void loadFacebookPosts(final String fbid) {
        JsonObjectRequest tokenRequest = new JsonObjectRequest(Constants.FACEBOOK_TOKEN_URL, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                loadPage(String.format(Constants.FACEBOOK_POSTS_URL, fbid, response.optString("access_token")));
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(TAG, "Facebook token could not be loaded", error);
            }
        });
        App.getInstance().addToRequestQueue(tokenRequest, TAG);
    }

    private void loadPage(String url) {
        loading = true;
        StringRequest request = new StringRequest(url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                FacebookPostsPage page = new Gson().fromJson(response, FacebookPostsPage.class);
                nextPageUrl = page.getNextPageUrl();
                detailsAdapter.addFacebookItems(page.getData());
                detailsAdapter.setLoadMoreListener(nextPageUrl != null ? ObjectDetailsFragment.this : null);
                loading = false;
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(TAG, "Facebook posts could not be loaded", error);
                loading = false;
            }
        });
        App.getInstance().addToRequestQueue(request, TAG);
    }

    @Override
    public void loadMore() {
        // The footer asks on every bind; one page is fetched at a time.
        if (!loading && nextPageUrl != null) {
            loadPage(nextPageUrl);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        App.getInstance().cancelPendingRequests(TAG);
    }
}
