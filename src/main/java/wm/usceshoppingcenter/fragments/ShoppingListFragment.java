/*
 * Lets the user build a shopping list item by item, name and save it, and browse saved lists. A
 * ViewAnimator switches between an editor page (child 0) and a page of all lists (child 1). Saved
 * lists are loaded from PreferenceUtils when the view is created, and each add, check, dismiss or
 * save writes the whole shoppingLists collection again. shoppingItems is the list the editor
 * currently shows: a fresh list for a new entry, or a saved list's items when one is opened from
 * the second page. Row taps reach the handlers through RecyclerItemClickListener, and swipes
 * through SwipeDismissRecyclerViewTouchListener.
 */
package wm.usceshoppingcenter.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewAnimator;

import java.util.ArrayList;
import java.util.List;

import wm.usceshoppingcenter.R;
import wm.usceshoppingcenter.adapters.ShoppingItemsAdapter;
import wm.usceshoppingcenter.adapters.ShoppingListAdapter;
import wm.usceshoppingcenter.model.ShoppingItem;
import wm.usceshoppingcenter.model.ShoppingList;
import wm.usceshoppingcenter.utils.PreferenceUtils;
import wm.usceshoppingcenter.widget.SwipeDismissRecyclerViewTouchListener;

public class ShoppingListFragment extends Fragment {

    /**
     * Holds the editor page at index 0 and the saved-lists page at index 1; the two tab images are
     * swapped to mark which page is shown.
     */
    private ViewAnimator viewAnimator;
    private ImageView createTab;
    private ImageView allTab;

    /**
     * Disabled while a saved list is open, along with the name field; the create tab enables both
     * again.
     */
    private View saveListView;
    private EditText listNameView;

    private ShoppingListAdapter listAdapter;
    private ShoppingItemsAdapter itemAdapter;

    /**
     * Loaded in onCreateView and backs listAdapter; it is saved in full after each change made on
     * this screen.
     */
    private List<ShoppingList> shoppingLists;
    /**
     * The editor's working list. It is reassigned rather than cleared, and handed to itemAdapter
     * each time it is replaced.
     */
    private List<ShoppingItem> shoppingItems;

    public ShoppingListFragment() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_shopping_list, container, false);

        viewAnimator = (ViewAnimator) rootView.findViewById(R.id.shopping_list_animator);
        createTab = (ImageView) rootView.findViewById(R.id.shopping_list_create_tab);
        allTab = (ImageView) rootView.findViewById(R.id.shopping_list_all_tab);

        // Re-read from preferences each time the view is created.
        shoppingLists = PreferenceUtils.getShoppingLists();
        shoppingItems = new ArrayList<>();

        // Every page change slides the new page in from the left and the old one out to the right,
        // whichever tab was tapped.
        viewAnimator.setInAnimation(getActivity(), R.anim.slide_in_left);
        viewAnimator.setOutAnimation(getActivity(), R.anim.slide_out_right);

        // Set listeners for both tabs
        createTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new ArrayList is assigned instead of clearing the old one, so whatever list
                // the editor showed before is left as it was.
                shoppingItems = new ArrayList<ShoppingItem>();
                itemAdapter.setShoppingItems(shoppingItems);

                // Undoes the read-only state set when a saved list was opened from the second
                // page.
                saveListView.setEnabled(true);
                listNameView.setEnabled(true);
                listNameView.setText(null);

                // When the editor is already shown, the tab images and page stay as they are, but
                // the reset above still runs.
                if (viewAnimator.getDisplayedChild() != 0) {
                    createTab.setImageResource(R.drawable.shopping_list_new_active);
                    allTab.setImageResource(R.drawable.shopping_list_all);
                    viewAnimator.setDisplayedChild(0);
                }
            }
        });

        allTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (viewAnimator.getDisplayedChild() != 1) {
                    createTab.setImageResource(R.drawable.shopping_list_new);
                    allTab.setImageResource(R.drawable.shopping_list_all_active);
                    viewAnimator.setDisplayedChild(1);
                }
            }
        });

        // Both adapters are created here, before any click can reach the listeners that use
        // itemAdapter and listAdapter.
        initItemListView(rootView);
        initListView(rootView);

        View addItemView = rootView.findViewById(R.id.shopping_list_add_item);
        final TextView itemInput = (TextView) rootView.findViewById(R.id.shopping_list_item_input);
        addItemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String text = itemInput.getText().toString();
                if (!TextUtils.isEmpty(text)) {
                    itemAdapter.addItem(new ShoppingItem(text));
                    itemInput.setText(null);

                    // Persists the whole collection after the item is added. When the editor shows
                    // a list opened from the second page, shoppingItems is the list that its
                    // getItems returned.
                    PreferenceUtils.saveShoppingLists(shoppingLists);
                }
            }
        });

        // Assigned after the tab listeners are registered; those listeners read these fields only
        // on a later click, by which time both are set.
        listNameView = (EditText) rootView.findViewById(R.id.shopping_list_name);
        // Save the list
        saveListView = rootView.findViewById(R.id.shopping_list_save);
        saveListView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // At least one item is required; an empty name is turned away without a toast.
                if (shoppingItems.size() > 0) {
                    String listName = listNameView.getText().toString();
                    if (!TextUtils.isEmpty(listName)) {
                        listAdapter.addItem(new ShoppingList(listName, shoppingItems));
                        // After the items go into the new ShoppingList, the editor switches to a
                        // fresh list, so further additions do not land in the one just saved.
                        shoppingItems = new ArrayList<ShoppingItem>();
                        itemAdapter.setShoppingItems(shoppingItems);
                        listNameView.setText(null);

                        PreferenceUtils.saveShoppingLists(shoppingLists);
                        Toast.makeText(getActivity(), R.string.shopping_list_saved, Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(getActivity(), R.string.shopping_list_one_required,
                            Toast.LENGTH_SHORT).show();
                }
            }
        });

        return rootView;
    }

    private void initItemListView(View rootView) {
        // Item list
        final RecyclerView itemListView = (RecyclerView)
                rootView.findViewById(R.id.shopping_item_list_view);

        // The RecyclerView is told that item changes do not change its own size, and the null item
        // animator makes checks and removals redraw without animation.
        itemListView.setHasFixedSize(true);
        itemListView.setLayoutManager(new LinearLayoutManager(getActivity()));
        itemListView.setItemAnimator(null);

        itemAdapter = new ShoppingItemsAdapter(getActivity(), shoppingItems);
        itemListView.setAdapter(itemAdapter);

        SwipeDismissRecyclerViewTouchListener itemListTouchListener =
                new SwipeDismissRecyclerViewTouchListener(
                        itemListView,
                        new SwipeDismissRecyclerViewTouchListener.DismissCallbacks() {
                            @Override
                            public boolean canDismiss(int position) {
                                // Every row may be swiped away.
                                return true;
                            }

                            @Override
                            public void onDismiss(RecyclerView recyclerView, int[] reverseSortedPositions) {
                                // Positions arrive highest first, so each removal leaves the lower
                                // positions still pointing at the same rows. For {5, 2}, removing
                                // 2 first would shift row 5 to index 4.
                                for (int position : reverseSortedPositions) {
                                    itemAdapter.removeItem(position);
                                }

                                // A full refresh runs once after the whole batch, then all lists
                                // are saved.
                                itemAdapter.notifyDataSetChanged();
                                PreferenceUtils.saveShoppingLists(shoppingLists);
                            }
                        });
        // The same swipe helper supplies the scroll listener and handles the raw touches for this
        // view.
        itemListView.setOnScrollListener(itemListTouchListener.makeScrollListener());
        itemListView.setOnTouchListener(itemListTouchListener);
        itemListView.addOnItemTouchListener(
                new RecyclerItemClickListener(getActivity(),
                        new OnItemClickListener() {
                            @Override
                            public void onItemClick(View view, int position) {
                                // A tap passes the row view and position to checkItem, then all
                                // lists are saved.
                                itemAdapter.checkItem(view, position);
                                PreferenceUtils.saveShoppingLists(shoppingLists);
                            }
                        })
        );
    }

    private void initListView(View rootView) {
        final RecyclerView shoppingListView = (RecyclerView)
                rootView.findViewById(R.id.shopping_list_view);
        shoppingListView.setLayoutManager(new LinearLayoutManager(getActivity()));
        shoppingListView.setHasFixedSize(true);

        // Built around shoppingLists, the same collection that is passed to saveShoppingLists
        // after each change.
        listAdapter = new ShoppingListAdapter(getActivity(), shoppingLists);
        shoppingListView.setAdapter(listAdapter);

        SwipeDismissRecyclerViewTouchListener listTouchListener =
                new SwipeDismissRecyclerViewTouchListener(
                        shoppingListView,
                        new SwipeDismissRecyclerViewTouchListener.DismissCallbacks() {
                            @Override
                            public boolean canDismiss(int position) {
                                return true;
                            }

                            @Override
                            public void onDismiss(RecyclerView recyclerView, int[] reverseSortedPositions) {
                                for (int position : reverseSortedPositions) {
                                    listAdapter.removeItem(position);
                                }

                                listAdapter.notifyDataSetChanged();
                                PreferenceUtils.saveShoppingLists(shoppingLists);
                            }
                        });

        shoppingListView.setOnScrollListener(listTouchListener.makeScrollListener());
        shoppingListView.setOnTouchListener(listTouchListener);
        shoppingListView.addOnItemTouchListener(
                new RecyclerItemClickListener(getActivity(),
                        new OnItemClickListener() {
                            @Override
                            public void onItemClick(View view, int position) {
                                // Opening a saved list shows its items in the editor, makes the
                                // name and save button read-only, and switches straight to the
                                // editor page without the create tab's reset.
                                shoppingItems = shoppingLists.get(position).getItems();
                                itemAdapter.setShoppingItems(shoppingItems);

                                saveListView.setEnabled(false);
                                listNameView.setText(shoppingLists.get(position).getName());
                                listNameView.setEnabled(false);

                                createTab.setImageResource(R.drawable.shopping_list_new_active);
                                allTab.setImageResource(R.drawable.shopping_list_all);
                                viewAnimator.setDisplayedChild(0);
                            }
                        })
                );
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Drops references to views of the destroyed hierarchy; the adapters and data lists are
        // kept until onCreateView builds new ones.
        viewAnimator = null;
        createTab = null;
        allTab = null;

        saveListView = null;
        listNameView = null;
    }

    /**
     * Callback for a single tap on a RecyclerView row, given the row view and its position.
     */
    public static interface OnItemClickListener {
        public void onItemClick(View view, int position);
    }

    /**
     * Turns single taps on rows into OnItemClickListener calls without consuming any touch events.
     */
    public class RecyclerItemClickListener implements RecyclerView.OnItemTouchListener {
        private OnItemClickListener mListener;
        private GestureDetector mGestureDetector;

        public RecyclerItemClickListener(Context context, OnItemClickListener listener) {
            mListener = listener;
            // Returning true from onSingleTapUp makes the detector report true only on the up
            // event of a single tap, so drags and swipes do not count as clicks.
            mGestureDetector = new GestureDetector(
                    context, new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onSingleTapUp(MotionEvent e) {
                    return true;
                }
            });
        }

        @Override
        public boolean onInterceptTouchEvent(RecyclerView view, MotionEvent e) {
            // Finds the row under the touch point; touches between rows or past the last row give
            // null and are ignored.
            View childView = view.findChildViewUnder(e.getX(), e.getY());
            if (childView != null && mListener != null && mGestureDetector.onTouchEvent(e)) {
                mListener.onItemClick(childView, view.getChildPosition(childView));
            }
            // Never intercepts, so the rows and the swipe-dismiss listener still receive the whole
            // gesture.
            return false;
        }

        @Override
        public void onTouchEvent(RecyclerView view, MotionEvent e) {
        }

        @Override
        public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
        }

    }}
