/*
 * Fills the map library's popup bubble for a tapped place and wires its buttons. updateBubbleView
 * looks up the database object whose location matches the place id, plus that object's subtype
 * row. It then either builds the bubble or removes it when no object matches. Two child layouts,
 * one for ordinary objects and one for parking spots, are inflated once and switched by
 * visibility. View work is posted to the UI thread, and map engine calls go through the surface
 * view's event queue. Rendering is paused while the search dialog is open and resumed in onDismiss
 * and setRoute.
 */
package wm.usceshoppingcenter.map;

import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.support.v4.app.FragmentActivity;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.activeandroid.query.Select;
import com.renlevex.VisioSample.Blocks.VgMyBubbleView;
import com.renlevex.VisioSample.Interfaces.VgMyRouteCreator;
import com.renlevex.VisioSample.VgMySurfaceView;

import wm.usceshoppingcenter.App;
import wm.usceshoppingcenter.MainActivity;
import wm.usceshoppingcenter.R;
import wm.usceshoppingcenter.adapters.PromotionsAdapter;
import wm.usceshoppingcenter.fragments.MapFragment;
import wm.usceshoppingcenter.fragments.ObjectDetailsFragment;
import wm.usceshoppingcenter.listeners.AddToFavoriteClickListener;
import wm.usceshoppingcenter.listeners.AddToShoppingTourClickListener;
import wm.usceshoppingcenter.model.db.DBObject;
import wm.usceshoppingcenter.model.db.DBObjectSubtype;
import wm.usceshoppingcenter.utils.PreferenceUtils;

public class MapBubbleView extends VgMyBubbleView implements OnDismissListener
{
	/**
	 * dbObject, dbObjectSubtype and placeId are overwritten on each update and read by the click
	 * handlers when they run, so a handler acts on the most recently loaded object.
	 */
	private MapFragment mapFragment;
	/**
	 * Both layouts are inflated lazily into mBubbleView and reused across updates; they are reset
	 * to null when the bubble is removed.
	 */
	private RelativeLayout objectLayout, parkingLayout;
	private DBObject dbObject;
	private DBObjectSubtype dbObjectSubtype;
	private String placeId;

	public MapBubbleView(FragmentActivity pActivity, VgMyRouteCreator pRouteCreator, VgMySurfaceView pSurfaceView, ViewGroup surfaceViewGroup, MapFragment fragment)
	{
		super(pActivity, pRouteCreator, pSurfaceView, surfaceViewGroup);
		this.mapFragment = fragment;
	}

	@Override
	protected void updateBubbleView(String placeId)
	{
		this.placeId = placeId;

		// executeSingle yields the first matching row, or null when no object has this location.
		dbObject = new Select().from(DBObject.class).where("lokacija = ?", placeId).executeSingle();

		if (dbObject != null)
		{
			// initBubbleObject calls getSubtypeId on this without a null check, so a subtype row
			// is expected for every object found.
			dbObjectSubtype = new Select().from(DBObjectSubtype.class).where("object_id = ?", dbObject.getId()).executeSingle();
			initBubbleObject();
		}
		else if (mBubbleView != null)
			mActivity.runOnUiThread(new Runnable()
			{
				@Override
				public void run()
				{
					((ViewGroup) mBubbleView.getParent()).removeView(mBubbleView);
					// Clearing the layouts together with the bubble forces fresh inflation into
					// the next bubble, rather than adding views that belong to a detached parent.
					mBubbleView = null;
					objectLayout = null;
					parkingLayout = null;
				}
			});
	}

	public void initBubbleObject()
	{
		// The runnable reads the fields when it runs, not when it is posted, so a later update
		// that arrives first wins.
		mActivity.runOnUiThread(new Runnable()
		{

			@Override
			public void run()
			{
				if (mBubbleView == null)
				{
					mBubbleView = (LinearLayout) mActivity.getLayoutInflater().inflate(R.layout.map_bubble_container, mSurfaceViewGroup, false);
					// 200 dp converted to pixels for the current screen: at a density of 2.0 this
					// gives 400 px. The height wraps its content, anchored at the top left.
					int w = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 200.0F,
							mActivity.getResources().getDisplayMetrics());
					FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(w, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.LEFT | Gravity.TOP);
					mSurfaceViewGroup.addView(mBubbleView, layoutParams);
				}

				TextView title;
				ImageView pin;
				ImageView close;
				// subtype 29 is a parking spot
				if (dbObjectSubtype.getSubtypeId() != 29)
				{
					if (objectLayout == null)
					{
						objectLayout = (RelativeLayout) mActivity.getLayoutInflater().inflate(R.layout.map_bubble_object, mBubbleView, false);
						mBubbleView.addView(objectLayout);
					}

					// The other layout is hidden rather than removed, so both stay cached in the
					// bubble.
					if (parkingLayout != null)
						parkingLayout.setVisibility(View.GONE);

					objectLayout.setVisibility(View.VISIBLE);
					title = (TextView) objectLayout.findViewById(R.id.map_bubble_object_name);
					pin = (ImageView) objectLayout.findViewById(R.id.map_bubble_pin);
					close = (ImageView) objectLayout.findViewById(R.id.map_bubble_close);
					ImageView addToFavorite = (ImageView) objectLayout.findViewById(R.id.map_bubble_add_to_favorite);
					ImageView addToShoppingTour = (ImageView) objectLayout.findViewById(R.id.map_bubble_add_to_shopping_tour);
					final ImageView promotionBellImage = (ImageView) objectLayout.findViewById(R.id.map_bubble_action_image);

					title.setOnClickListener(new OnClickListener()
					{
						@Override
						public void onClick(View v)
						{
							// objects of subtype 25 have no details screen
							if (dbObjectSubtype.getSubtypeId() != 25)
							{
								((MainActivity) mapFragment.getActivity()).replaceMainContent(ObjectDetailsFragment.newInstance(dbObject));
							}
						}
					});

					// New listeners are attached on every update, replacing the old ones, so they
					// carry the current object's id.
					addToFavorite.setOnClickListener(new AddToFavoriteClickListener(dbObject.getId()));
					addToShoppingTour.setOnClickListener(new AddToShoppingTourClickListener(dbObject.getId()));
					// Icons are set from stored state here because the listeners only change them
					// after a tap.
					addToFavorite.setImageResource(PreferenceUtils.isFavorite(dbObject.getId()) ? R.drawable.favorite_active : R.drawable.favorite);
                    addToShoppingTour.setImageResource(PreferenceUtils.isInShoppingTour(dbObject.getId()) ? R.drawable.shopping_tour_active : R.drawable.shopping_tour);
					promotionBellImage.setVisibility(PromotionsAdapter.isPromotionObject(dbObject.getId()) ? View.VISIBLE : View.GONE);
				}
				else
				{
					if (parkingLayout == null)
					{
						parkingLayout = (RelativeLayout) mActivity.getLayoutInflater().inflate(R.layout.map_bubble_parking, mBubbleView, false);
						mBubbleView.addView(parkingLayout);
					}

					if (objectLayout != null)
						objectLayout.setVisibility(View.GONE);

					parkingLayout.setVisibility(View.VISIBLE);
					title = (TextView) parkingLayout.findViewById(R.id.map_bubble_object_name);
					pin = (ImageView) parkingLayout.findViewById(R.id.map_bubble_pin);
					close = (ImageView) parkingLayout.findViewById(R.id.map_bubble_close);
					ImageView pinParking = (ImageView) parkingLayout.findViewById(R.id.map_bubble_pin_parking);
					// Computed when the bubble is filled, not at click time; a tap acts on this
					// value, then hides the bubble.
					final boolean parkingSaved = placeId.equals(PreferenceUtils.getParkingSpotString());

					pinParking.setImageResource(parkingSaved ? R.drawable.parking_remove : R.drawable.parking_save);
					pinParking.setOnClickListener(new OnClickListener()
					{
						@Override
						public void onClick(View v)
						{
							if (parkingSaved)
							{
								PreferenceUtils.removeParkingSpot();
								mapFragment.setParkingIcon(placeId, true);
							}
							else
							{
								PreferenceUtils.saveParkingSpot(placeId);
								mapFragment.setParkingIcon(placeId, false);
							}
							hide();
						}
					});
				}

				// title points into whichever layout was made visible above, so the same
				// assignment serves both branches.
				title.setText(dbObject.getName());
				close.setOnClickListener(new OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						// hide runs through the surface view's event queue, like the other map
						// engine calls, instead of directly in the click handler.
						mSurfaceView.queueEvent(new Runnable()
						{
							@Override
							public void run()
							{
								hide();
							}
						});
					}
				});

				pin.setOnClickListener(new OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						// The search dialog opens only for objects with a name.
						if (dbObject.getName() != null)
						{
							mSurfaceView.queueEvent(new Runnable()
							{

								@Override
								public void run()
								{
									// The route is cleared and rendering paused before the dialog
									// appears; onDismiss resumes rendering.
									mapFragment.mBasicAppController.clearRouteDisplay();
									mSurfaceView.pauseRendering();
								}
							});
							hide();
							final MapSearchDialog dialog = new MapSearchDialog(mActivity);
							// Registering this bubble as the dismiss listener pairs every pause
							// above with a resume.
							dialog.setOnDismissListener(MapBubbleView.this);
							// The dialog is initialized and shown 350 ms later on the view's
							// message queue, receiving this bubble plus the object's name and
							// location.
							mSurfaceView.postDelayed(new Runnable()
							{
								@Override
								public void run()
								{
									dialog.init(MapBubbleView.this, dbObject.getName(), dbObject.getLocation(), false);
									dialog.show();
								}
							}, 350);
						}
					}
				});
			}
		});
	}

	/**
	 * Resumes rendering, sets the route's start and end points on the render queue, moves the map
	 * to the start and shows the clear-route button.
	 */
	public void setRoute(final String startLocation, final String endLocation)
	{
		// Undoes the pause made when the search dialog was opened.
		mSurfaceView.resumeRendering();

		// Both points use the same 100 ms delay; messages due at the same time run in posting
		// order, and this one is posted first, so the start point is queued before the end point.
		mSurfaceView.postDelayed(new Runnable()
		{
			@Override
			public void run()
			{
				// mRouteCreator is checked when the delayed task runs, not when setRoute is
				// called.
				if (mRouteCreator != null)
				{
					mSurfaceView.queueEvent(new Runnable()
					{
						@Override
						public void run()
						{
							mRouteCreator.setRoutePoint(VgMyRouteCreator.RoutePoint.eStart, startLocation);
						}
					});
				}
			}
		}, 100);

		mSurfaceView.postDelayed(new Runnable()
		{
			@Override
			public void run()
			{
				if (mRouteCreator != null)
				{
					mSurfaceView.queueEvent(new Runnable()
					{
						@Override
						public void run()
						{
							mRouteCreator.setRoutePoint(VgMyRouteCreator.RoutePoint.eEnd, endLocation);
						}
					});
				}
			}
		}, 100);

		// Runs immediately, before either delayed route point is set.
		mapFragment.goToMapSpot(startLocation, false);

		// The button's visibility is changed on the UI thread.
		mActivity.runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				mapFragment.getButtonClearRoute().setVisibility(View.VISIBLE);
			}
		});
	}

	/**
	 * Resumes the rendering that was paused when the dialog opened from the pin.
	 */
	@Override
	public void onDismiss(DialogInterface dialog)
	{
		mSurfaceView.resumeRendering();
	}

	@Override
	public void show()
	{
		// The base bubble is shown first, then the popup view is recorded with the tracker.
		super.show();
		App.track(App.getInstance().getString(R.string.tracker_popup));
	}
}
