/*
 * Builds a search screen in one RecyclerView. Position 0 is a fixed grid of category tiles, and
 * every later position is one subtype from the list given to setData. Because of that extra first
 * row, each subtype lookup subtracts one from the adapter position. Sticky headers group subtypes
 * by their parent type's id, and the grid gets a header of its own. Taps go through a weak
 * reference to the owning SearchFragment, which runs the matching search.
 */
package wm.usceshoppingcenter.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersAdapter;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Locale;

import wm.usceshoppingcenter.App;
import wm.usceshoppingcenter.R;
import wm.usceshoppingcenter.fragments.SearchFragment;
import wm.usceshoppingcenter.model.db.DBSubtype;

public class SearchCategoriesAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>

        implements StickyRecyclerHeadersAdapter<SearchCategoriesAdapter.HeaderViewHolder> {

    /**
     * Used only for the single grid row at position 0.
     */
    private static final int VIEW_TYPE_CATEGORIES = 0;

    private static final int VIEW_TYPE_SUBCATEGORIES = 1;

    /**
     * Weak so the adapter does not hold the fragment. Taps are ignored once it has been collected.
     */
    private WeakReference<SearchFragment> fragmentReference;

    private LayoutInflater inflater;

    private List<DBSubtype> subtypes;

    public SearchCategoriesAdapter(SearchFragment fragment) {

        fragmentReference = new WeakReference<SearchFragment>(fragment);
        inflater = LayoutInflater.from(fragment.getActivity());
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Subtype rows and the category grid each inflate their own layout, matching the types
        // returned by getItemViewType.
        return viewType == VIEW_TYPE_SUBCATEGORIES ?
                new ViewHolder(inflater.inflate(R.layout.item_subcategory, parent, false)) :
                (viewType == VIEW_TYPE_CATEGORIES ? new CategoriesViewHolder(inflater.inflate(R.layout.layout_category_grid, parent, false)) : null);
    }

    @Override
    public int getItemViewType(int position) {
        // Only position 0 is the grid; every other position is a subtype row.
        return position == 0 ? VIEW_TYPE_CATEGORIES : VIEW_TYPE_SUBCATEGORIES;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        int viewType = getItemViewType(position);

        if (viewType == VIEW_TYPE_SUBCATEGORIES) {

            ViewHolder viewHolder = (ViewHolder) holder;
            // Shifts past the grid row: position 3 reads subtypes[2].
            DBSubtype subtype = subtypes.get(position - 1);

            viewHolder.nameText.setText(subtype.getName());
            App.getImageLoader().displayImage(subtype.getImage(), viewHolder.imageView, App.getImageOptionsSmall());
        }
    }

    @Override
    public int getItemCount() {
        // The extra one is the grid row, so even with null or empty subtypes the categories still
        // show.
        return (subtypes == null ? 0 : subtypes.size()) + 1;
    }

    @Override
    public long getHeaderId(int position) {
        // The grid uses id 0. Subtypes use their type's id, so neighbouring subtypes of one type
        // share a header.
        return position == 0 ? 0 : subtypes.get(position - 1).getType().getId();
    }

    @Override
    public HeaderViewHolder onCreateHeaderViewHolder(ViewGroup viewGroup) {
        return new HeaderViewHolder((ViewGroup) inflater.inflate(R.layout.layout_sticky_header, viewGroup, false));
    }

    @Override
    public void onBindHeaderViewHolder(HeaderViewHolder viewHolder, int position) {

        if (position == 0) {

            viewHolder.text.setText(App.getInstance().getString(R.string.search_categories));
        }
        else {

            DBSubtype subtype = subtypes.get(position - 1);
            // Type names are upper-cased with the device's default locale.
            viewHolder.text.setText(subtype.getType().getName().toUpperCase(Locale.getDefault()));
        }
    }

    public void setData(List<DBSubtype> subtypes) {

        this.subtypes = subtypes;
        notifyDataSetChanged();
    }

    public class CategoriesViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public CategoriesViewHolder(View itemView) {

            super(itemView);

            ViewGroup grid = (ViewGroup) itemView;

            int margin = App.getInstance().getResources().getDimensionPixelSize(R.dimen.card_margin);
            // Sizes three square tiles across with four margin gaps. With width 1080 and margin
            // 12, that is 360 minus 48/3 = 16, giving 344. Three tiles use 1032 pixels, leaving 48
            // for the four gaps of 12.
            int size = App.getInstance().getResources().getDisplayMetrics().widthPixels / 3 - 4 * margin / 3;

            for (int index = 0; index < grid.getChildCount(); ++index) {

                View gridItem = grid.getChildAt(index);
                gridItem.getLayoutParams().width = size;
                gridItem.getLayoutParams().height = size;

                // One listener serves every tile, and onClick tells them apart by view id.
                gridItem.setOnClickListener(this);
            }
        }

        @Override
        public void onClick(View v) {

            if (fragmentReference.get() != null) {

                // Some tiles call a dedicated search method, others call findByType with a fixed
                // type key string, and the cinema tile calls showCinema. A tile whose id is not
                // listed does nothing.
                switch (v.getId()) {

                    case R.id.search_category_all:

                        fragmentReference.get().findAll();
                        break;

                    case R.id.search_category_favorite:

                        fragmentReference.get().findFavoriteObjects();
                        break;

                    case R.id.search_category_tour:

                        fragmentReference.get().findShoppingTourObjects();
                        break;

                    case R.id.search_category_shopping:

                        fragmentReference.get().findByType("kupovina");
                        break;

                    case R.id.search_category_fun:

                        fragmentReference.get().findByType("zabava");
                        break;

                    case R.id.search_category_cinema:

                        fragmentReference.get().showCinema();
                        break;

                    case R.id.search_category_food_drink:

                        fragmentReference.get().findByType("hrana_i_pice");
                        break;

                    case R.id.search_category_info:

                        fragmentReference.get().findByType("info");
                        break;

                    case R.id.search_category_services:

                        fragmentReference.get().findByType("usluge");
                        break;
                }
            }
        }
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private ImageView imageView;

        private TextView nameText;

        public ViewHolder(View itemView) {

            super(itemView);

            imageView = (ImageView) itemView.findViewById(R.id.subcategory_image);
            nameText = (TextView) itemView.findViewById(R.id.subcategory_name);

            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {

            if (fragmentReference.get()!= null) {

                // Subtracts one for the grid row, as in onBindViewHolder.
                Long subtypeId = subtypes.get(getPosition() - 1).getId();
                fragmentReference.get().findBySubtype(subtypeId);
            }
        }
    }

    public class HeaderViewHolder extends RecyclerView.ViewHolder {

        public TextView text;

        public HeaderViewHolder(ViewGroup itemView) {

            super(itemView);

            text = (TextView) itemView.findViewById(R.id.sticky_header_text);
            // Colours search headers red.
            text.setBackgroundResource(R.color.main_red);
        }
    }
}
