/*
 * Shows a dialog for picking the other end of a map route: one text field is locked to a given
 * object, and the other searches the objects table as the user types. init must run after
 * construction and before use, because it creates the adapter and attaches the text listener that
 * drives findByName. Each keystroke starts a background query through loadObjects, and its result
 * replaces the adapter's list. Tapping a result closes the dialog and hands both locations to the
 * MapBubbleView. isDestination is shared by the click handler and the swap button, and it decides
 * which field is typed in and the order of the route ends.
 */
package wm.usceshoppingcenter.map;

import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.activeandroid.query.Select;

import java.util.List;

import wm.usceshoppingcenter.R;
import wm.usceshoppingcenter.adapters.SearchObjectsAdapter;
import wm.usceshoppingcenter.model.db.DBObject;
import wm.usceshoppingcenter.model.db.DBObjectSubtype;

public class MapSearchDialog extends Dialog implements TextWatcher {

    private SearchObjectsAdapter adapter;
    private EditText searchStart;
    private EditText searchEnd;
    /**
     * True when the fixed object is the route's destination, so the user types the start; the swap
     * button flips it.
     */
    private boolean isDestination;
    /**
     * Location of the fixed object, which is left out of search results and passed as the fixed
     * end of the route.
     */
    private String objectLocation;

    public MapSearchDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.map_search_dialog);
        getWindow().getAttributes().gravity = Gravity.CENTER;
    }

    public void init(final MapBubbleView bubble, String objectName,
                     final String objLocation, boolean setDestination) {
        getWindow().getAttributes().gravity = Gravity.CENTER;
        isDestination = setDestination;
        objectLocation = objLocation;
        RecyclerView objectsListView = (RecyclerView) findViewById(R.id.map_search_objects_list);
        objectsListView.setHasFixedSize(true);
        objectsListView.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter = new SearchObjectsAdapter(getContext(),
                new SearchObjectsAdapter.ObjectActionListener() {
                    @Override
                    public void onObjectClicked(DBObject object) {
                        dismiss();
                        // There is no bubble to route with while no map has loaded.
                        if (bubble == null) {
                            return;
                        }
                        // The picked object fills the typed end: it is the start when the fixed
                        // object is the destination, giving setRoute(picked, fixed), and the
                        // destination otherwise.
                        if (isDestination) {
                            bubble.setRoute(object.getLocation(), objectLocation);
                        } else {
                            bubble.setRoute(objectLocation, object.getLocation());
                        }
                    }

                    @Override
                    public void navigateToObject(DBObject object, boolean fromMap) {
                        InputMethodManager inputManager = (InputMethodManager) getContext()
                                .getSystemService(Context.INPUT_METHOD_SERVICE);
                        // Both fields share the dialog window, so the start field's token hides
                        // the keyboard whichever field has focus.
                        inputManager.hideSoftInputFromWindow(searchStart.getWindowToken(),
                                InputMethodManager.HIDE_NOT_ALWAYS);
                        onObjectClicked(object);
                    }
                });
        objectsListView.setAdapter(adapter);

        searchStart = (EditText) findViewById(R.id.map_search_objects_start);
        searchEnd = (EditText) findViewById(R.id.map_search_objects_destination);

        if (isDestination) {
            searchEnd.setEnabled(false);
            searchEnd.setText(objectName);
            // The listener is attached before the text is cleared, so setText runs a first search
            // with an empty name, and the resulting %% pattern matches every name.
            searchStart.addTextChangedListener(this);
            searchStart.setText("");
        } else {
            searchStart.setEnabled(false);
            searchStart.setText(objectName);
            searchEnd.addTextChangedListener(this);
            searchEnd.setText("");
        }

        View swapInputsButton = findViewById(R.id.map_search_object_swap);
        swapInputsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both enabled flags are computed from the old isDestination before it flips: the
                // field that was editable becomes locked and the other one opens.
                searchStart.setEnabled(!isDestination);
                searchEnd.setEnabled(isDestination);
                isDestination = !isDestination;
                // Both listeners are removed first so that swapping the texts starts no search for
                // either value; only the newly editable field gets the listener back.
                searchStart.removeTextChangedListener(MapSearchDialog.this);
                searchEnd.removeTextChangedListener(MapSearchDialog.this);

                String textFirst = searchStart.getText().toString();
                searchStart.setText(searchEnd.getText().toString());
                searchEnd.setText(textFirst);

                if (isDestination) {
                    searchStart.addTextChangedListener(MapSearchDialog.this);
                } else {
                    searchEnd.addTextChangedListener(MapSearchDialog.this);
                }
            }
        });
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        // Not used
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Runs on every edit, so each keystroke launches its own background query.
        findByName(s);
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Not used
    }

    private void findByName(final CharSequence name) {
        // Matches names that contain the typed text, leaves out the fixed object by its location,
        // and drops objects whose subtype_id is 29 or 27; typing sh binds %sh%.
        final String whereQuery = "objects.name like ? and objects.lokacija != ?"
                + " AND subtype_id NOT IN (29,27)";
        loadObjects(whereQuery, "%" + name + "%", String.valueOf(objectLocation));
    }

    private void loadObjects(final String whereQuery, final Object... whereArgs) {
        new AsyncTask<Void, Void, List<DBObject>>() {
            @Override
            protected List<DBObject> doInBackground(Void... params) {
                // The join on object_subtype can yield one row per subtype, so distinct collapses
                // the repeats over the selected columns.
                return new Select(DBObject.SELECT_COLUMNS).distinct().from(DBObject.class)
                        .join(DBObjectSubtype.class).on("id = object_id")
                        .where(whereQuery, whereArgs).execute();
            }

            @Override
            protected void onPostExecute(List<DBObject> result) {
                // Runs on the main thread and replaces the adapter's list with this query's rows.
                adapter.setData(result);
            }
        }.execute();
    }
}
