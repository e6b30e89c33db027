/*
 * Shows promotions in a RecyclerView with sticky section headers, where each promotion's tag picks
 * its header, and handles share and detail clicks. The promotion list is a static field. So
 * setData on any instance replaces the list read by the static lookups getPromotionsForObject and
 * isPromotionObject, which other adapters call without an instance. Header ids 0 to 2 index the
 * titles array built in the constructor. Click handlers reach MainActivity through a weak
 * reference and do nothing once it is gone.
 */
package wm.usceshoppingcenter.adapters;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersAdapter;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import wm.usceshoppingcenter.App;
import wm.usceshoppingcenter.MainActivity;
import wm.usceshoppingcenter.R;
import wm.usceshoppingcenter.fragments.ObjectDetailsFragment;
import wm.usceshoppingcenter.model.Promotion;
import wm.usceshoppingcenter.model.ViewTypeAware;
import wm.usceshoppingcenter.model.db.DBObject;

public class PromotionsAdapter extends RecyclerView.Adapter<PromotionsAdapter.ViewHolder>

        implements StickyRecyclerHeadersAdapter<PromotionsAdapter.HeaderViewHolder> {

    private static final String MAIN_OBJECT_TAG = "usce";

    private static final String OBJECT_TAG = "object";

    private static final String FAVORITE_TAG = "favorite";

    /**
     * Static and shared by every instance and by the static helpers below. It starts empty, so
     * those helpers find nothing until setData runs.
     */
    private static List<Promotion> promotions = new ArrayList<>();

    /**
     * Held weakly so the adapter does not keep the activity alive. Every click handler checks
     * get() for null first.
     */
    private WeakReference<MainActivity> activityReference;

    private LayoutInflater inflater;

    private String[] titles;

    public PromotionsAdapter(Context context) {

        // The context must be a MainActivity; any other context fails this cast with a
        // ClassCastException.
        this.activityReference = new WeakReference<MainActivity>((MainActivity) context);
        this.inflater = LayoutInflater.from(context);

        // Array order must match getHeaderId: 0 for the main-object tag, 1 for the object tag, 2
        // for the favorite tag.
        titles = new String[]{
                context.getString(R.string.promotion_header_usce),
                context.getString(R.string.promotion_header_all),
                context.getString(R.string.promotion_header_favorite)
        };
    }

    public void setData(List<Promotion> promotions) {

        // Writes the static field, so the new list is what all instances and the static lookups
        // see from now on.
        this.promotions = promotions;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // A null list shows as zero rows, so the bind and header methods are not called with it.
        return promotions == null ? 0 : promotions.size();
    }

    @Override
    public void onBindViewHolder(PromotionsAdapter.ViewHolder holder, int position) {

        Promotion promotion = promotions.get(position);

        // Visibility is set in both branches because holders are recycled. Without resetting to
        // VISIBLE, a row first used for a main-object promotion would keep its logo and name
        // hidden.
        if (!promotion.getTag().equals(MAIN_OBJECT_TAG)) {

            App.getImageLoader().displayImage(promotion.getLogo(), holder.logo);
            holder.objectName.setText(promotion.getObjectName());
            holder.logo.setVisibility(View.VISIBLE);
            holder.objectName.setVisibility(View.VISIBLE);
        }
        else {

            holder.logo.setVisibility(View.GONE);
            holder.objectName.setVisibility(View.GONE);
        }

        if (!TextUtils.isEmpty(promotion.getText())) {

            holder.text.setText(promotion.getText());
            holder.text.setVisibility(View.VISIBLE);
        }
        else {

            holder.text.setVisibility(View.GONE);
        }

        // The share control only appears when there is a share URL, so the share click handler
        // never runs for an empty one.
        holder.shareView.setVisibility(!TextUtils.isEmpty(promotion.getShareUrl()) ? View.VISIBLE : View.GONE);
        App.getImageLoader().displayImage(promotion.getImage(), holder.image, App.getImageOptions());
    }

    @Override
    public PromotionsAdapter.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int type) {
        return new ViewHolder(inflater.inflate(R.layout.item_promotion, viewGroup, false));
    }

    @Override
    public HeaderViewHolder onCreateHeaderViewHolder(ViewGroup parent) {

        return new HeaderViewHolder((ViewGroup) inflater.inflate(R.layout.layout_sticky_header, parent, false));
    }

    @Override
    public void onBindHeaderViewHolder(HeaderViewHolder holder, int position) {

        // Casts the header id back to an index into titles.
        int id = (int) getHeaderId(position);
        holder.text.setText(titles[id]);
    }

    @Override
    public long getHeaderId(int position) {

        // Consecutive promotions with the same tag get the same id, so the sticky-header library
        // shows one header over that run.
        String tag = promotions.get(position).getTag();

        if (tag.equals(MAIN_OBJECT_TAG)) return 0;
        if (tag.equals(OBJECT_TAG)) return 1;
        if (tag.equals(FAVORITE_TAG)) return 2;

        return -1;
    }

    /**
     * Returns how many promotions with this object id come before position, which is the clicked
     * promotion's index in getPromotionsForObject. For object ids [A, B, C, B], objectId B and
     * position 3, one B comes before, giving 1. If position is never reached, the number of
     * matches less one comes back (-1 for none).
     */
    private int getPromotionIndexForObject(String objectId, int position) {

        int foundIndex = -1;

        for (int i = 0; i < promotions.size(); ++i) {

            if (promotions.get(i).getObjectId().equals(objectId)) {
                foundIndex++;
            }

            if (position == i) {

                break;
            }
        }

        return foundIndex;
    }

    public static List<ViewTypeAware> getPromotionsForObject(DBObject object) {

        // Keeps the order of the main list. The index from getPromotionIndexForObject therefore
        // points at the clicked promotion within this list.
        List<ViewTypeAware> objectPromotions = new ArrayList<>();
        String id = object.getIdString();

        for (Promotion promotion : promotions) {

            if (promotion.getObjectId().equals(id)) {
                objectPromotions.add(promotion);
            }
        }

        return objectPromotions;
    }

    /**
     * Object ids are stored as strings in promotions, so the numeric id is converted with
     * Long.toString before comparing. The loop stops at the first match.
     */
    public static boolean isPromotionObject(Long objectId) {

        boolean isPromotionObject = false;

        for (Promotion promotion : promotions) {

            if (promotion.getObjectId().equals(Long.toString(objectId))) {

                isPromotionObject = true;
                break;
            }
        }

        return isPromotionObject;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        public ImageView logo;

        public ImageView image;

        public TextView objectName;

        public TextView text;

        public View shareView;

        public ViewHolder(View itemView) {

            super(itemView);

            logo = (ImageView) itemView.findViewById(R.id.promotion_logo);
            image = (ImageView) itemView.findViewById(R.id.promotion_image);
            objectName = (TextView) itemView.findViewById(R.id.promotion_object_name);
            text = (TextView) itemView.findViewById(R.id.promotion_text);
            shareView = itemView.findViewById(R.id.promotion_share);

            shareView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    if (activityReference.get() != null) {

                        String shareUrl = promotions.get(getPosition()).getShareUrl();

                        if (!shareUrl.startsWith("http")) {
                            shareUrl = "http://" + shareUrl;
                        }

                        Intent sendIntent = new Intent();
                        sendIntent.setAction(Intent.ACTION_SEND);
                        sendIntent.putExtra(Intent.EXTRA_TEXT, shareUrl);
                        sendIntent.setType("text/plain");

                        Intent chooser = Intent.createChooser(sendIntent, v.getContext().getString(R.string.promotion_share));

                        // Starts the chooser only if some activity can resolve it, which avoids
                        // ActivityNotFoundException.
                        if (chooser.resolveActivity(activityReference.get().getPackageManager()) != null) {
                            activityReference.get().startActivity(chooser);
                        }
                    }
                }
            });

            itemView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    if (activityReference.get() != null) {

                        // Finds the clicked promotion's object and its rank among that object's
                        // promotions, then passes both to the details fragment. For object ids [A,
                        // B, C, B], clicking position 3 opens B with index 1.
                        String id = promotions.get(getPosition()).getObjectId();
                        int promotionIndex = getPromotionIndexForObject(id, getPosition());

                        activityReference.get().replaceMainContent(ObjectDetailsFragment.newInstance(id, promotionIndex));
                    }
                }
            });
        }
    }

    public class HeaderViewHolder extends RecyclerView.ViewHolder {

        public TextView text;

        public HeaderViewHolder(ViewGroup viewGroup) {

            super(viewGroup);

            text = (TextView) viewGroup.findViewById(R.id.sticky_header_text);
            // Colours promotion headers orange.
            text.setBackgroundResource(R.color.main_orange);
        }
    }
}
