/*
 * Contact screen with shortcut buttons and a message form. The location button opens the map
 * screen inside MainActivity. The two phone buttons open the dialer with a number filled in, and
 * the web button opens a page in a browser. The form checks its three fields on tap, then
 * sendEmail posts them as form parameters; success clears the fields, and either outcome shows a
 * toast. Pending posts are cancelled by tag when the view is destroyed.
 */
package wm.usceshoppingcenter.fragments;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.util.HashMap;
import java.util.Map;

import wm.usceshoppingcenter.App;
import wm.usceshoppingcenter.MainActivity;
import wm.usceshoppingcenter.R;
import wm.usceshoppingcenter.global.Constants;

public class ContactFragment extends Fragment {

    /**
     * Used when queuing the post and when cancelling it in onDestroyView.
     */
    private static final String REQUEST_TAG = "contact_request";

    /**
     * Kept as fields so the success listener can clear them after the post returns.
     */
    private EditText nameView;
    private EditText emailView;
    private EditText messageView;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_contact, container, false);

        View locationButton = rootView.findViewById(R.id.contact_location_button);
        View phoneButton = rootView.findViewById(R.id.contact_phone_button);
        View infoPhoneButton = rootView.findViewById(R.id.contact_info_phone_button);
        View webButton = rootView.findViewById(R.id.contact_web_button);

        locationButton.setOnClickListener(new View.OnClickListener() {

            // Replaces the main content with a new LocationFragment. The host must be
            // MainActivity, or the cast fails.
            @Override
            public void onClick(View view) {
                ((MainActivity) getActivity()).replaceMainContent(new LocationFragment());
            }

        });

        phoneButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // ACTION_DIAL only opens the dialer with the number filled in. The user still
                // starts the call.
                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:+381110000000"));
                startActivity(intent);
            }

        });

        infoPhoneButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Same as the phone button above, but the number comes from Constants.
                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(Constants.CONTACT_INFO_PHONE));
                startActivity(intent);
            }

        });

        webButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // ACTION_VIEW with a web URI goes to whichever app handles web links.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.mall-center.example"));
                startActivity(intent);
            }

        });

        nameView = (EditText) rootView.findViewById(R.id.contact_form_name);
        emailView = (EditText) rootView.findViewById(R.id.contact_form_email);
        messageView = (EditText) rootView.findViewById(R.id.contact_form_text);
        View submitButton = rootView.findViewById(R.id.contact_form_submit);

        submitButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                // The fields are read at tap time, so any edits made up to the tap are sent.
                String name = nameView.getText().toString();
                String email = emailView.getText().toString();
                String text = messageView.getText().toString();

                // The empty check comes first, so a blank email gets the empty-form message rather
                // than the invalid-email one. Only a non-empty email reaches the pattern check.
                if (TextUtils.isEmpty(name) || TextUtils.isEmpty(text) || TextUtils.isEmpty(email)) {
                    Toast.makeText(getActivity(), R.string.contact_form_empty, Toast.LENGTH_SHORT).show();
                } else if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
                    Toast.makeText(getActivity(), R.string.contact_form_email_invalid, Toast.LENGTH_SHORT).show();
                } else {
                    // Reached only when all three fields are non-empty and the email matches the
                    // platform address pattern.
                    sendEmail(name, email, text);
                }

            }
        });

        return rootView;

    }

    private void sendEmail(final String name, final String email, final String text) {

        // POST with form parameters. The response body is not read; any successful response counts
        // as sent.
        StringRequest request = new StringRequest(Request.Method.POST,
                "https://app.mall-center.example/mall_service/api/mallcontact",
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {

                        Toast.makeText(getActivity(), R.string.contact_form_send_success, Toast.LENGTH_SHORT).show();

                        // Fields are cleared only on success. On failure the typed text stays, so
                        // the user can send again.
                        nameView.setText(null);
                        emailView.setText(null);
                        messageView.setText(null);

                    }
                },
                new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Toast.makeText(getActivity(), R.string.contact_form_send_failed, Toast.LENGTH_SHORT).show();
                    }

                }
        ) {

            // Volley calls getParams while building the POST body and encodes the map as form
            // fields.
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("name", name);
                params.put("email", email);
                params.put("text", text);
                return params;
            }

        };

        App.getInstance().addToRequestQueue(request, REQUEST_TAG);

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // A cancelled request delivers no response, so no toast or field clearing runs after the
        // form views are gone.
        App.getInstance().cancelPendingRequests(REQUEST_TAG);
    }

}
