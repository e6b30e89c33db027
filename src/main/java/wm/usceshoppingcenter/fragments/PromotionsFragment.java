/*
 * Fetches the promotions from the mall service with Volley when the view is created, parses the
 * JSON answer with Gson and hands the list to a PromotionsAdapter shown in a RecyclerView with
 * sticky section headers. onCreateView creates the adapter and the header decoration, and the
 * response callback uses both fields, so loadPromotions must run only after they are set. The
 * request carries a tag so that onDestroyView can cancel it if the view goes away before the
 * answer arrives.
 */
package wm.usceshoppingcenter.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersDecoration;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import wm.usceshoppingcenter.App;
import wm.usceshoppingcenter.R;
import wm.usceshoppingcenter.adapters.PromotionsAdapter;
import wm.usceshoppingcenter.global.Constants;
import wm.usceshoppingcenter.model.Promotion;
import wm.usceshoppingcenter.notifications.NotificationManager;

/**
 * Promotions from the mall service under the mall / all / favourite headers.
 */
public class PromotionsFragment extends Fragment {

    /**
     * The request and its cancellation in onDestroyView must use this same tag.
     */
    private static final String VOLLEY_TAG = "promotions";

    private PromotionsAdapter promotionsAdapter;

    /**
     * Kept so that the cached sticky headers can be invalidated when new data replaces the list.
     */
    private StickyRecyclerHeadersDecoration headersDecoration;

    public static PromotionsFragment newInstance() {
        return new PromotionsFragment();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_promotions, container, false);

        RecyclerView listView = (RecyclerView) rootView.findViewById(R.id.promotions_list);
        listView.setLayoutManager(new LinearLayoutManager(getActivity()));
        promotionsAdapter = new PromotionsAdapter(getActivity());
        listView.setAdapter(promotionsAdapter);
        // The decoration reads header ids and views from the same adapter instance that the list
        // shows.
        headersDecoration = new StickyRecyclerHeadersDecoration(promotionsAdapter);
        listView.addItemDecoration(headersDecoration);

        // Called last, because the response callback dereferences promotionsAdapter and
        // headersDecoration; each new view starts a fresh request.
        loadPromotions();

        return rootView;
    }

    private void loadPromotions() {
        // The three-argument StringRequest issues a GET, and Volley delivers either callback on
        // the main thread, where touching views is allowed.
        StringRequest request = new StringRequest(Constants.PROMOTIONS_URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // The TypeToken subclass keeps the generic List<Promotion> type, which a plain
                // class literal would lose; an empty body makes Gson return null.
                List<Promotion> promotions = new Gson().fromJson(response, new TypeToken<List<Promotion>>() {
                }.getType());
                // Cleared before setData so that headers cached for the old items are rebuilt for
                // the new ones.
                headersDecoration.invalidateHeaders();
                promotionsAdapter.setData(promotions);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("PromotionsFragment", "Promotions could not be loaded", error);
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // A registered app is known to the service, which then tags the promotions of its favourites.
                return NotificationManager.isRegistered()
                        ? Collections.singletonMap(Constants.NOTIFICATION_REG_ID_HEADER, NotificationManager.getRegId())
                        : super.getHeaders();
            }
        };
        App.getInstance().addToRequestQueue(request, VOLLEY_TAG);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cancelling by tag drops the answer of a request that is still pending, so onResponse
        // does not update the adapter of a destroyed view.
        App.getInstance().cancelPendingRequests(VOLLEY_TAG);
    }
}
