/*
 * Shows a dialog with two spinner wheels, for parking section and row, that saves, removes or
 * looks up a parking spot on the map. The section's index parity selects how many rows the row
 * wheel offers. The last row chosen in each section is remembered while the dialog is open. The
 * saved spot is kept in the default shared preferences, and MapFragment is asked to show or search
 * it. The constructor sets the layout; init must then be called before the wheels and buttons
 * work.
 */
package wm.usceshoppingcenter.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.Toast;

import antistatic.spinnerwheel.AbstractWheel;
import antistatic.spinnerwheel.OnWheelChangedListener;
import antistatic.spinnerwheel.OnWheelScrollListener;
import antistatic.spinnerwheel.adapters.AbstractWheelTextAdapter;

import wm.usceshoppingcenter.App;
import wm.usceshoppingcenter.R;
import wm.usceshoppingcenter.fragments.MapFragment;
import wm.usceshoppingcenter.global.Constants;
import wm.usceshoppingcenter.global.PreferenceKeys;

public class ParkingDialog extends Dialog implements android.view.View.OnClickListener {

	/**
	 * Even-indexed sections have 10 rows and odd-indexed ones 18, e.g. section index 0 gives 10
	 * and index 1 gives 18.
	 */
	private static final int ROW_COUNT_EVEN = 10;
	private static final int ROW_COUNT_ODD = 18;

	private MapFragment mapFragment;
	private AbstractWheel sectionWheel;
	private AbstractWheel rowWheel;
	private RowAdapter rowAdapter;
	private boolean scrolling;
	private boolean parkingSpotSaved;
	/**
	 * Last row index picked for each section, indexed by section wheel position; it holds four
	 * entries.
	 */
	private int[] activeRowIndex = { 0, 0, 0, 0 };
	private int savedSectionIndex;
	private int savedRowIndex;
	private Activity context;

	public ParkingDialog(Activity context) {
		super(context);
		this.context = context;

		// Android requires window features to be requested before setContentView adds the content.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.map_parking_dialog);
	}

	/**
	 * Reads the saved spot from preferences and sets the wheels to it; findViewById works here
	 * because the constructor already set the layout.
	 */
	public void init(Activity context, MapFragment mapFragment) {
		this.mapFragment = mapFragment;
		Button buttonSaveParkingSpot = (Button) findViewById(R.id.parking_save_button);
		Button buttonGoToParkingSpot = (Button) findViewById(R.id.parking_go_to_button);

		buttonSaveParkingSpot.setOnClickListener(this);
		buttonGoToParkingSpot.setOnClickListener(this);
		// Whether a spot is saved depends only on the section key being present, not on its value.
		parkingSpotSaved = App.getDefaultSharedPreference().contains(PreferenceKeys.PARKING_SPOT_SECTION);
		savedSectionIndex = App.getDefaultSharedPreference().getInt(PreferenceKeys.PARKING_SPOT_SECTION, 0);
		savedRowIndex = App.getDefaultSharedPreference().getInt(PreferenceKeys.PARKING_SPOT_ROW, 0);
		// The saved row is stored as that section's remembered row, so returning to the section
		// restores it.
		activeRowIndex[savedSectionIndex] = savedRowIndex;

		if (parkingSpotSaved) {
			buttonSaveParkingSpot.setText(context.getResources().getString(R.string.parking_location_remove));
		}

		sectionWheel = (AbstractWheel) findViewById(R.id.letter);
		sectionWheel.setVisibleItems(3);

		rowWheel = (AbstractWheel) findViewById(R.id.number);
		rowWheel.setVisibleItems(3);

		SectionAdapter sectionAdapter = new SectionAdapter(context);

		sectionWheel.setViewAdapter(sectionAdapter);

		rowAdapter = new RowAdapter(context);

		rowWheel.setViewAdapter(rowAdapter);

		sectionWheel.setCurrentItem(savedSectionIndex);
		// The row count is set for the saved section before the row is selected, so an index such
		// as 15 exists when the section is odd.
		rowAdapter.setEven(savedSectionIndex % 2 == 0);
		rowWheel.setCurrentItem(savedRowIndex);

		rowWheel.addChangingListener(new OnWheelChangedListener() {

			@Override
			public void onChanged(AbstractWheel wheel, int oldValue, int newValue) {
				// Row changes are not recorded while the section wheel is being scrolled.
				if (!scrolling) {
					activeRowIndex[sectionWheel.getCurrentItem()] = newValue;
				}
			}
		});

		sectionWheel.addChangingListener(new OnWheelChangedListener() {

			@Override
			public void onChanged(AbstractWheel wheel, int oldValue, int newValue) {
				if (!scrolling) {
					updateRowWheel(newValue);
				}
			}
		});

		// While the section wheel scrolls, its change events are ignored; the row wheel is updated
		// once, when scrolling finishes.
		sectionWheel.addScrollingListener(new OnWheelScrollListener() {

			@Override
			public void onScrollingStarted(AbstractWheel wheel) {
				scrolling = true;
			}

			@Override
			public void onScrollingFinished(AbstractWheel wheel) {
				scrolling = false;

				updateRowWheel(sectionWheel.getCurrentItem());
			}
		});
	}

	/**
	 * Switches the row adapter to the section's row count, then restores that section's last
	 * selected row.
	 */
	private void updateRowWheel(int index) {
		rowAdapter.setEven(index % 2 == 0);
		rowWheel.setCurrentItem(activeRowIndex[index]);
	}

	@Override
	public void onClick(View view) {
		// The save button toggles: it saves the current selection and moves the map there, or it
		// clears the stored keys and shows a toast.
		if (view.getId() == R.id.parking_save_button) {
			if (!parkingSpotSaved) {
				savedSectionIndex = sectionWheel.getCurrentItem();
				savedRowIndex = rowWheel.getCurrentItem();

				SharedPreferences.Editor editor = App.getDefaultSharedPreference().edit();

				editor.putInt(PreferenceKeys.PARKING_SPOT_SECTION, savedSectionIndex);
				editor.putInt(PreferenceKeys.PARKING_SPOT_ROW, savedRowIndex);
				editor.commit();

				mapFragment.goToMapSpot(MapFragment.getParkingLocation(savedSectionIndex, savedRowIndex), true);
			} else {
				SharedPreferences.Editor editor = App.getDefaultSharedPreference().edit();

				editor.remove(PreferenceKeys.PARKING_SPOT_SECTION);
				editor.remove(PreferenceKeys.PARKING_SPOT_ROW);
				editor.commit();

				mapFragment.setParkingIcon(MapFragment.getParkingLocation(savedSectionIndex, savedRowIndex), true);

				Toast.makeText(getContext(), context.getResources().getString(R.string.parking_location_removed), Toast.LENGTH_LONG).show();
			}

			parkingSpotSaved = !parkingSpotSaved;
		} else {
			if (!parkingSpotSaved) {
				// With no saved spot the search text is the section name followed by the one-based
				// row, e.g. row index 4 adds "5".
				String searchString = Constants.PARKING_SECTIONS[sectionWheel.getCurrentItem()] + (rowWheel.getCurrentItem() + 1);

				mapFragment.searchParkingSpot(searchString);
			} else {
				mapFragment.searchParkingSpot(MapFragment.getParkingLocation(savedSectionIndex, savedRowIndex));
			}
		}

		// Every click, whether saving, removing or searching, closes the dialog.
		dismiss();
	}

	private class SectionAdapter extends AbstractWheelTextAdapter {

		private static final String SECTION_TEXT = "Sekcija ";

		protected SectionAdapter(Context context) {
			super(context, R.layout.map_parking_list_item, NO_RESOURCE);

			setItemTextResource(R.id.parking_name);
		}

		@Override
		public int getItemsCount() {
			return Constants.PARKING_SECTIONS.length;
		}

		@Override
		protected CharSequence getItemText(int index) {
			return SECTION_TEXT.concat(Constants.PARKING_SECTIONS[index]);
		}
	}

	private class RowAdapter extends AbstractWheelTextAdapter {

		private static final String ROW_TEXT = "Red ";

		private boolean even = true;

		protected RowAdapter(Context context) {
			super(context);

			setTextSize(22);
		}

		public void setEven(boolean even) {
			this.even = even;
		}

		@Override
		public int getItemsCount() {
			return even ? ROW_COUNT_EVEN : ROW_COUNT_ODD;
		}

		@Override
		protected CharSequence getItemText(int index) {
			// Rows are shown one-based and zero-padded to two digits, e.g. index 4 is shown as
			// "Red 05".
			return ROW_TEXT.concat(String.format("%02d", index + 1));
		}
	}
}
