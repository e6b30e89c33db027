/*
 * Lists DBObjects as rows with a logo, a name, favorite and shopping-tour toggle buttons, two map
 * buttons and a promotion badge. Toggle icons come from PreferenceUtils. The badge comes from the
 * static promotion list in PromotionsAdapter, so it reflects whatever was last given to
 * PromotionsAdapter.setData. Map buttons and row taps are forwarded to an ObjectActionListener,
 * while the toggle buttons get their own listeners bound to each object's id.
 */
package wm.usceshoppingcenter.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import wm.usceshoppingcenter.App;
import wm.usceshoppingcenter.R;
import wm.usceshoppingcenter.listeners.AddToFavoriteClickListener;
import wm.usceshoppingcenter.listeners.AddToShoppingTourClickListener;
import wm.usceshoppingcenter.model.db.DBObject;
import wm.usceshoppingcenter.utils.PreferenceUtils;

public class SearchObjectsAdapter extends RecyclerView.Adapter<SearchObjectsAdapter.ViewHolder> {

    private List<DBObject> objects;

    private LayoutInflater inflater;

    /**
     * May be null; every click handler then does nothing.
     */
    private ObjectActionListener objectActionListener;

    public interface ObjectActionListener {

        void navigateToObject(DBObject object, boolean search);

        void onObjectClicked(DBObject object);
    }

    public SearchObjectsAdapter(Context context, ObjectActionListener listener) {

        objectActionListener = listener;
        inflater = LayoutInflater.from(context);
    }

    public void setData(List<DBObject> objects) {

        this.objects = objects;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return objects == null ? 0 : objects.size();
    }

    @Override
    public void onBindViewHolder(SearchObjectsAdapter.ViewHolder holder, int position) {

        DBObject object = objects.get(position);

        holder.objectName.setText(object.getName());

        // Icons show the saved state at bind time for this object's id.
        holder.addToFavoriteButton.setImageResource(
                PreferenceUtils.isFavorite(object.getId()) ?
                        R.drawable.favorite_active : R.drawable.favorite);

        holder.addToShoppingTourButton.setImageResource(
                PreferenceUtils.isInShoppingTour(object.getId()) ?
                        R.drawable.shopping_tour_active : R.drawable.shopping_tour);

        // New listeners are set on each bind so a recycled holder acts on the object it currently
        // shows, not the one it showed before.
        holder.addToFavoriteButton.setOnClickListener(new AddToFavoriteClickListener(object.getId()));
        holder.addToShoppingTourButton.setOnClickListener(new AddToShoppingTourClickListener(object.getId()));

        // The badge shows only if some promotion in PromotionsAdapter's static list refers to this
        // object's id.
        holder.promotionImage.setVisibility(PromotionsAdapter.isPromotionObject(object.getId()) ?
                View.VISIBLE : View.GONE);

        App.getImageLoader().displayImage(object.getImage(), holder.logo, App.getImageOptionsSmall());
    }

    @Override
    public SearchObjectsAdapter.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return new ViewHolder(inflater.inflate(R.layout.item_object, viewGroup, false));
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public ImageView logo;

        public TextView objectName;

        public ImageView showOnMapButton;

        public ImageView pinOnMapButton;

        public ImageView addToFavoriteButton;

        public ImageView addToShoppingTourButton;

        public View promotionImage;

        public ViewHolder(View view) {

            super(view);

            logo = (ImageView) view.findViewById(R.id.object_logo);
            objectName = (TextView) view.findViewById(R.id.object_name);
            showOnMapButton = (ImageView) view.findViewById(R.id.object_show_on_map);
            pinOnMapButton = (ImageView) view.findViewById(R.id.object_search_on_map);
            addToFavoriteButton = (ImageView) view.findViewById(R.id.object_add_to_favorite);
            addToShoppingTourButton = (ImageView) view.findViewById(R.id.object_add_to_shopping_tour);
            promotionImage = view.findViewById(R.id.object_promotion_image);

            showOnMapButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    if (objectActionListener != null) {
                        // The false flag marks the plain show-on-map button; the pin button below
                        // passes true.
                        objectActionListener.navigateToObject(objects.get(getPosition()), false);
                    }
                }
            });

            pinOnMapButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    if (objectActionListener != null) {
                        objectActionListener.navigateToObject(objects.get(getPosition()), true);
                    }
                }
            });

            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {

            if (objectActionListener != null) {
                // A tap on the row outside the buttons reports the object at the holder's current
                // position.
                objectActionListener.onObjectClicked(objects.get(getPosition()));
            }
        }
    }
}
