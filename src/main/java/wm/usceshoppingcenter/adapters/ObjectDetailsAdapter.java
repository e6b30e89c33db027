/*
 * Shows one object in a RecyclerView: a first row with the object's details, then promotion rows
 * and Facebook wall-post rows, each group under its own sticky header. Rows are identified by the
 * view type each item reports (0 for info, 1 for a promotion, 2 for a post), and the same number
 * serves as the header id and as the key for the header text. When a LoadMoreListener is set, one
 * extra row follows the items; binding it asks the listener for more posts, which arrive through
 * addFacebookItems. Activity actions from the info row and from post links go through a weakly
 * held MainActivity.
 */
package wm.usceshoppingcenter.adapters;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersAdapter;

import java.lang.ref.WeakReference;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import wm.usceshoppingcenter.App;
import wm.usceshoppingcenter.MainActivity;
import wm.usceshoppingcenter.R;
import wm.usceshoppingcenter.adapters.holder.ObjectInfoViewHolder;
import wm.usceshoppingcenter.global.Constants;
import wm.usceshoppingcenter.listeners.LoadMoreListener;
import wm.usceshoppingcenter.model.Promotion;
import wm.usceshoppingcenter.model.ViewTypeAware;
import wm.usceshoppingcenter.model.db.DBObject;
import wm.usceshoppingcenter.model.facebook.FacebookPost;

public class ObjectDetailsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
        implements StickyRecyclerHeadersAdapter<ObjectDetailsAdapter.HeaderViewHolder>, ObjectInfoViewHolder.ObjectInfoActionListener {

    /**
     * Kept apart from the item view types 0, 1 and 2 handled below; it marks only the trailing
     * load-more row.
     */
    private static final int TYPE_LOAD_MORE = 5;

    /**
     * Parses post timestamps that carry a numeric zone offset such as +0000 and reprints them as
     * day.month.year | hours:minutes in the default time zone.
     */
    private static DateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.getDefault());
    private static DateFormat outputFormat = new SimpleDateFormat("dd.MM.yyyy | HH:mm", Locale.getDefault());

    private LayoutInflater inflater;
    private List<ViewTypeAware> items;
    /**
     * True when the object's id string equals Constants.OBJECT_USCE_ID; it selects the info-row
     * layout and the promotion header text.
     */
    private boolean isMainObject;

    private WeakReference<MainActivity> activityReference;

    private LoadMoreListener loadMoreListener;

    /**
     * Keyed by view type: 1 for the promotion header and 2 for the Facebook header.
     */
    private Map<Integer, String> headerNames = new HashMap<Integer, String>();

    public ObjectDetailsAdapter(Context context, DBObject dbObject, List<ViewTypeAware> promotions) {
        activityReference = new WeakReference<MainActivity>((MainActivity) context);
        inflater = LayoutInflater.from(context);
        items = new ArrayList<ViewTypeAware>(promotions.size() + 1);
        // The object must stay at position 0, because onCreateViewHolder builds the info holder
        // from items.get(0) and getHeaderId gives position 0 no header.
        items.add(dbObject);

        items.addAll(promotions);
        isMainObject = Constants.OBJECT_USCE_ID.equals(dbObject.getIdString());

        headerNames.put(1, context.getResources().getString(isMainObject ? R.string.promotion_header_usce : R.string.promotion_header_general));
        headerNames.put(2, context.getResources().getString(R.string.facebook_header));
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        if (viewType == 0) {
            View itemView = inflater.inflate(isMainObject ? R.layout.layout_object_details_usce : R.layout.layout_object_details, parent, false);
            holder = new ObjectInfoViewHolder(itemView, (DBObject) items.get(0), this);
        } else if (viewType == 1) {
            holder = new PromotionViewHolder(inflater.inflate(R.layout.item_object_promotion, parent, false));
        } else if (viewType == 2) {
            holder = new FacebookViewHolder(inflater.inflate(R.layout.item_facebook_wall, parent, false));
        } else if (viewType == TYPE_LOAD_MORE) {
            // The load-more row binds no views. The holder class is abstract, so an empty
            // anonymous subclass wraps the layout.
            holder = new RecyclerView.ViewHolder(inflater.inflate(R.layout.layout_load_more, parent, false)) {
            };
        }
        return holder;
    }

    @Override
    public int getItemViewType(int position) {
        // While a listener is set, position items.size() is the extra row past the list, and it
        // must be recognised before items is indexed, because that index is out of range.
        return loadMoreListener != null && position == items.size() ? TYPE_LOAD_MORE : items.get(position).getViewType();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int itemViewType = getItemViewType(position);
        if (itemViewType == 1) {
            PromotionViewHolder viewHolder = (PromotionViewHolder) holder;
            Promotion promotion = (Promotion) items.get(position);

            // Falls back to the promotion's short text when its body text is null or empty.
            viewHolder.text.setText(TextUtils.isEmpty(promotion.getBodyText()) ? promotion.getText() : promotion.getBodyText());
            App.getImageLoader().displayImage(promotion.getImage(), viewHolder.image, App.getImageOptions());
        } else if (itemViewType == 2) {
            FacebookViewHolder viewHolder = (FacebookViewHolder) holder;
            final FacebookPost wallPost = (FacebookPost) items.get(position);

            viewHolder.nameText.setText(wallPost.getFrom().getName());
            viewHolder.postText.setText(wallPost.getMessage());
            // The counts are the sizes of the embedded like and comment lists; for example, three
            // entries in the like list show as 3 Likes.
            viewHolder.likesText.setText(wallPost.getLikes().getLikesData().size() + " Likes");
            viewHolder.commentsText.setText(wallPost.getComments().getCommentsData().size() + " Comments");

            try {
                Date createdTime = inputFormat.parse(wallPost.getCreatedTime());
                viewHolder.createdTime.setText(outputFormat.format(createdTime));
                viewHolder.createdTime.setVisibility(View.VISIBLE);
            } catch (Exception e) {
                // A time that cannot be parsed hides the field instead of showing stale or wrong
                // text.
                viewHolder.createdTime.setVisibility(View.GONE);
            }

            // Constants.FACEBOOK_IMAGE_URL is a format template, filled here with the author's id
            // to get the profile picture.
            String profileImageUrl = String.format(Constants.FACEBOOK_IMAGE_URL, wallPost.getFrom().getId());
            App.getImageLoader().displayImage(profileImageUrl, viewHolder.logoImage, App.getImageOptionsSmall());

            // The post's object id is preferred for the image when present; otherwise the post's
            // picture URL is used.
            String imageUrl = null;
            if (!TextUtils.isEmpty(wallPost.getObjectId())) {
                imageUrl = String.format(Constants.FACEBOOK_IMAGE_URL, wallPost.getObjectId());
            } else {
                imageUrl = wallPost.getPictureURL();
            }

            if (imageUrl != null) {
                App.getImageLoader().displayImage(imageUrl, viewHolder.postImage, App.getImageOptions());
            } else {
                // Clearing the image here, and the click listener below, keeps a recycled holder
                // from showing or opening a previous post's content.
                viewHolder.postImage.setImageDrawable(null);
            }

            if (wallPost.getType().equals("link") || wallPost.getType().equals("video")) {
                viewHolder.postImage.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Opens the post's link through the guarded startActivity below, so a
                        // missing handler is logged and does not crash.
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(wallPost.getLink())));
                    }
                });
            } else {
                viewHolder.postImage.setOnClickListener(null);
            }

            // The video badge appears only for posts of type video.
            viewHolder.videoIcon.setVisibility(wallPost.getType().equals("video") ? View.VISIBLE : View.GONE);
        } else if (itemViewType == TYPE_LOAD_MORE) {
            // Binding the trailing row is what triggers loading, so the next page is requested as
            // that row is laid out near the end of the list.
            loadMoreListener.loadMore();
        }
    }

    /* ObjectInfoActionListener */

    @Override
    public void startActivity(Intent intent) {
        try {
            if (activityReference.get() != null) {
                activityReference.get().startActivity(intent);
            }
        } catch (Exception e) {
            Log.e("ObjectDetailsAdapter", "Unable to start the activity");
        }
    }

    @Override
    public void navigateToObjectOnMap(DBObject object, boolean showSearchDialog) {
        if (activityReference.get() != null) {
            // The top back-stack entry is popped before the activity navigates, so that entry is
            // gone when the map is shown.
            activityReference.get().getSupportFragmentManager().popBackStack();
            activityReference.get().navigateToObjectOnMap(object, showSearchDialog);
        }
    }

    @Override
    public int getItemCount() {
        // Counts one extra row for load-more while a listener is set.
        return loadMoreListener == null ? items.size() : items.size() + 1;
    }


    /* Header adapter */
    @Override
    public long getHeaderId(int position) {
        // The info row and the load-more row get -1. Other rows use their view type, so
        // consecutive promotions share header 1 and posts share header 2.
        return position == 0 || (loadMoreListener != null && position == items.size()) ? -1 : items.get(position).getViewType();
    }

    @Override
    public ObjectDetailsAdapter.HeaderViewHolder onCreateHeaderViewHolder(ViewGroup viewGroup) {
        return new ObjectDetailsAdapter.HeaderViewHolder((ViewGroup) inflater.inflate(R.layout.layout_sticky_header, viewGroup, false));
    }

    @Override
    public void onBindHeaderViewHolder(ObjectDetailsAdapter.HeaderViewHolder viewHolder, int position) {
        // Header text and colour both come from the row's view type: blue for the Facebook header,
        // orange otherwise.
        viewHolder.text.setText(headerNames.get(getItemViewType(position)));
        viewHolder.text.setBackgroundResource(getItemViewType(position) == 2 ? R.color.main_blue : R.color.main_orange);
    }

    public void setData(List<ViewTypeAware> items) {
        // Keeps the given list itself, and later addFacebookItems calls append into it; item 0
        // must still be the object, for the reasons noted in the constructor.
        this.items = items;
        notifyDataSetChanged();
    }

    public void addFacebookItems(List<FacebookPost> items) {
        int currentCount = this.items.size();

        this.items.addAll(items);
        // Only the new range is announced, starting at the old size, so existing rows are not
        // rebound; if present, the load-more row moves down after the inserted posts.
        notifyItemRangeInserted(currentCount, items.size());
    }

    public void setLoadMoreListener(LoadMoreListener loadMoreListener) {
        this.loadMoreListener = loadMoreListener;
        // Uses a full refresh because both the count and the last row's type change when the
        // listener is set or cleared.
        notifyDataSetChanged();
    }

    public class HeaderViewHolder extends RecyclerView.ViewHolder {
        public TextView text;

        public HeaderViewHolder(ViewGroup itemView) {
            super(itemView);

            text = (TextView) itemView.findViewById(R.id.sticky_header_text);
        }
    }

    private class PromotionViewHolder extends RecyclerView.ViewHolder {
        public ImageView image;
        public TextView text;

        public PromotionViewHolder(View itemView) {
            super(itemView);
            image = (ImageView) itemView.findViewById(R.id.promotion_image);
            text = (TextView) itemView.findViewById(R.id.promotion_text);
        }
    }

    private class FacebookViewHolder extends RecyclerView.ViewHolder {

        private TextView nameText;
        private TextView postText;
        private TextView likesText;
        private TextView createdTime;
        private TextView commentsText;

        private ImageView logoImage;
        private ImageView postImage;

        private View videoIcon;

        public FacebookViewHolder(View itemView) {
            super(itemView);
            logoImage = (ImageView) itemView.findViewById(R.id.facebook_profile_picture);
            nameText = (TextView) itemView.findViewById(R.id.facebook_name);
            postText = (TextView) itemView.findViewById(R.id.facebook_text);
            createdTime = (TextView) itemView.findViewById(R.id.facebook_time);
            likesText = (TextView) itemView.findViewById(R.id.facebook_likes);
            commentsText = (TextView) itemView.findViewById(R.id.facebook_comments);

            postImage = (ImageView) itemView.findViewById(R.id.facebook_post_image);

            videoIcon = itemView.findViewById(R.id.facebook_video_icon);
        }
    }
}
