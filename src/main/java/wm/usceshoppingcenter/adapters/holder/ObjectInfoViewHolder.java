/*
 * Builds the detail card for one shopping-center object, wiring every view once, in the
 * constructor, from a DBObject. The main center object gets social-link buttons and a fixed name
 * string. Every other object gets promotion, favorite and shopping-tour state plus map, call and
 * website actions. Map navigation and intent launches go through the caller's
 * ObjectInfoActionListener, and each is skipped when that listener is null. The only mutable state
 * is the description's collapsed/expanded flag, which the "more" click toggles.
 */
package wm.usceshoppingcenter.adapters.holder;

import android.content.Intent;
import android.net.Uri;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import wm.usceshoppingcenter.App;
import wm.usceshoppingcenter.R;
import wm.usceshoppingcenter.adapters.ImagePagerAdapter;
import wm.usceshoppingcenter.adapters.PromotionsAdapter;
import wm.usceshoppingcenter.global.Constants;
import wm.usceshoppingcenter.listeners.AddToFavoriteClickListener;
import wm.usceshoppingcenter.listeners.AddToShoppingTourClickListener;
import wm.usceshoppingcenter.listeners.SocialClickListener;
import wm.usceshoppingcenter.model.db.DBObject;
import wm.usceshoppingcenter.utils.PreferenceUtils;
import wm.usceshoppingcenter.widget.CirclePageIndicator;

public class ObjectInfoViewHolder extends RecyclerView.ViewHolder {

	/**
	 * True means the description is collapsed to two lines; it starts true, so the first "more"
	 * click expands it.
	 */
	private boolean showMoreToggle = true;

	/**
	 * All binding happens here rather than in a separate bind step, so one holder instance serves
	 * exactly one object.
	 */
	public ObjectInfoViewHolder(final View itemView, final DBObject object, final ObjectInfoActionListener actionListener) {
		super(itemView);

		// The main object and the cinema are recognised only by comparing their id strings with
		// fixed constants.
		boolean isMainObject = Constants.OBJECT_USCE_ID.equals(object.getIdString());
		boolean isCinema = Constants.OBJECT_CINEMA_ID.equals(object.getIdString());

		ImageView logoImage = (ImageView) itemView.findViewById(R.id.object_logo);
		TextView nameText = (TextView) itemView.findViewById(R.id.object_name);
		ViewPager imagePager = (ViewPager) itemView.findViewById(R.id.object_image_pager);
		CirclePageIndicator imagePagerIndicator = (CirclePageIndicator) itemView.findViewById(R.id.object_image_pager_indicator);
		final TextView descriptionText = (TextView) itemView.findViewById(R.id.object_description);
		final ImageView moreArrow = (ImageView) itemView.findViewById(R.id.object_more_arrow);

		if (!isMainObject) {
			View promotionImage = itemView.findViewById(R.id.object_promotion_image);
			ImageView showOnMap = (ImageView) itemView.findViewById(R.id.object_show_on_map);
			ImageView searchOnMap = (ImageView) itemView.findViewById(R.id.object_search_on_map);
			final ImageView addToFavorite = (ImageView) itemView.findViewById(R.id.object_add_to_favorite);
			final ImageView addToShoppingTour = (ImageView) itemView.findViewById(R.id.object_add_to_shopping_tour);
			View callButton = itemView.findViewById(R.id.object_link_call);
			View webLinkButton = itemView.findViewById(R.id.object_link_web);

			// Each indicator reflects state at construction time; the click listeners own later
			// changes to favorite and shopping-tour state.
			promotionImage.setVisibility(PromotionsAdapter.isPromotionObject(object.getId()) ? View.VISIBLE : View.GONE);
			addToFavorite.setImageResource(PreferenceUtils.isFavorite(object.getId()) ? R.drawable.favorite_active : R.drawable.favorite);
			addToFavorite.setOnClickListener(new AddToFavoriteClickListener(object.getId()));
			addToShoppingTour.setImageResource(PreferenceUtils.isInShoppingTour(object.getId()) ? R.drawable.shopping_tour_active : R.drawable.shopping_tour);
			addToShoppingTour.setOnClickListener(new AddToShoppingTourClickListener(object.getId()));

			// The show and search map buttons differ only in the boolean passed to
			// navigateToObjectOnMap: false to show, true to search.
			showOnMap.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					if (actionListener != null) {
						actionListener.navigateToObjectOnMap(object, false);
					}
				}
			});

			searchOnMap.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					if (actionListener != null) {
						actionListener.navigateToObjectOnMap(object, true);
					}
				}
			});

			// The call button gets a listener and is made visible only when a phone number is
			// present.
			if (!TextUtils.isEmpty(object.getPhone())) {
				callButton.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View view) {
						if (actionListener != null) {
							String phone = object.getPhone().trim();
							// Only the text before the first comma is dialled; with no comma the
							// whole string is used, e.g. "0111234,0641234" becomes "111234" and
							// dials "tel:+381111234".
							int separatorIndex = phone.indexOf(",");

							if (separatorIndex == -1) {
								separatorIndex = phone.length();
							}

							// Keep only the first listed number and drop its leading digit before adding the country code
							phone = phone.substring(1, separatorIndex);

							actionListener.startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + "+381" + phone)));
						}
					}
				});

				callButton.setVisibility(View.VISIBLE);
			}

			if (!TextUtils.isEmpty(object.getSite())) {
				webLinkButton.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View view) {
						if (actionListener != null) {
							String site = object.getSite().trim();

							if (!site.startsWith("http")) {
								site = "http://" + site;
							}

							actionListener.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(site)));
						}
					}
				});

				webLinkButton.setVisibility(View.VISIBLE);
			}

			if (isCinema) {
				itemView.findViewById(R.id.object_header_line).setVisibility(View.GONE);
			}
		} else {
			LinearLayout socialItemsHolder = (LinearLayout) itemView.findViewById(R.id.object_link_container);
			ImageView objectBlog = (ImageView) itemView.findViewById(R.id.object_blog);

			// Each child of the link container gets its own SocialClickListener, as does the
			// separate blog icon.
			for (int i = 0; i < socialItemsHolder.getChildCount(); i++) {
				View child = socialItemsHolder.getChildAt(i);

				child.setOnClickListener(new SocialClickListener());
			}

			objectBlog.setOnClickListener(new SocialClickListener());
		}

		// Only ordinary objects load a remote logo; the cinema and the main object both show the
		// bundled logo drawable.
		if (!isCinema && !isMainObject) {
			App.getImageLoader().displayImage(object.getImage(), logoImage, App.getImageOptionsSmall());
		} else {
			logoImage.setImageResource(R.drawable.logo);
		}
		
		nameText.setText(isMainObject ? App.getInstance().getString(R.string.object_name_main) : object.getName());
		descriptionText.setText(object.getDescription());
		imagePager.setAdapter(new ImagePagerAdapter(object.getImagesUrls()));
		imagePagerIndicator.setViewPager(imagePager);

		itemView.findViewById(R.id.object_more_container).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				showMoreToggle = !showMoreToggle;

				// Collapsed shows two lines ending in an ellipsis; expanded removes the line
				// limit, and the arrow turns 180 degrees.
				descriptionText.setMaxLines(showMoreToggle ? 2 : Integer.MAX_VALUE);
				descriptionText.setEllipsize(showMoreToggle ? TextUtils.TruncateAt.END : null);
				ViewCompat.setRotation(moreArrow, showMoreToggle ? 0.f : 180.f);

				if (showMoreToggle) {
					// On collapse the current height is read before the new line limit has been
					// measured, and the posted runnable reads it again afterwards.
					final int startHeight = descriptionText.getMeasuredHeight();

					descriptionText.post(new Runnable() {

						@Override
						public void run() {
							// The difference is negative when the text shrinks, so the list
							// scrolls back by the collapsed amount; this cast needs the item to be
							// attached directly to a RecyclerView.
							int heightDifference = descriptionText.getMeasuredHeight() - startHeight;

							((RecyclerView) itemView.getParent()).smoothScrollBy(0, heightDifference);
						}
					});
				}
			}
		});
	}

	/**
	 * Implemented by the screen that hosts the card, which performs map navigation and activity
	 * launches for it.
	 */
	public static interface ObjectInfoActionListener {
		public void navigateToObjectOnMap(DBObject object, boolean search);

		public void startActivity(Intent intent);
	}
}
