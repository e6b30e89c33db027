package wm.usceshoppingcenter.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.renlevex.VisioSample.Blocks.VgMyMapManagerListParser;
import com.renlevex.VisioSample.Blocks.VgMyPlaceConfigurationSetter;
import com.renlevex.VisioSample.Blocks.VgMyRemoteMapManagerImpl;
import com.renlevex.VisioSample.Blocks.VgMyStackedLayerAndCameraHandler;
import com.renlevex.VisioSample.Interfaces.VgMyLayerAndCameraHandler;
import com.renlevex.VisioSample.Interfaces.VgMyLayerAndCameraListener;
import com.renlevex.VisioSample.Interfaces.VgMyRemoteMapManager;
import com.renlevex.VisioSample.Utils.InstallActivity;
import com.renlevex.VisioSample.VgMyBasicApplicationController;
import com.renlevex.VisioSample.VgMyConfigPreferences;
import com.renlevex.VisioSample.VgMyGeometryManager;
import com.renlevex.VisioSample.VgMySurfaceView;
import com.renlevex.VisioSample.VgMyTextureLoader;
import com.renlevex.libVisioMove.VgErrorCode;
import com.renlevex.libVisioMove.VgICamera;
import com.renlevex.libVisioMove.VgIDatabase;
import com.renlevex.libVisioMove.VgIMapModule;
import com.renlevex.libVisioMove.VgIModule;
import com.renlevex.libVisioMove.VgIModuleManager;
import com.renlevex.libVisioMove.VgITextureRefPtr;
import com.renlevex.libVisioMove.VgLayerVector;
import com.renlevex.libVisioMove.VgPlaceIconDescriptor;
import com.renlevex.libVisioMove.VgPosition;
import com.renlevex.libVisioMove.libVisioMove;

import java.io.File;
import java.util.concurrent.FutureTask;

import javax.microedition.khronos.opengles.GL10;

import wm.usceshoppingcenter.App;
import wm.usceshoppingcenter.R;
import wm.usceshoppingcenter.dialogs.ParkingDialog;
import wm.usceshoppingcenter.global.Constants;
import wm.usceshoppingcenter.global.PreferenceKeys;
import wm.usceshoppingcenter.map.MapBubbleView;
import wm.usceshoppingcenter.map.MapRoutingHelper;
import wm.usceshoppingcenter.map.MapSearchDialog;
import wm.usceshoppingcenter.model.db.DBObject;

public class MapFragment extends Fragment implements VgMySurfaceView.VgMySurfaceViewListener, VgMyLayerAndCameraListener
{
	public static MapFragment newInstance()
	{
		return new MapFragment();
	}

	public VgMyBasicApplicationController mBasicAppController;
	private static final String STARTING_POINT_ID = "0.29";
	private View rootView;
	/*
	 * Surface view and its listener
	 */
	private VgMySurfaceView mSurfaceView;

	private ImageView switchViewButton;

	private ViewGroup buttonContainer;
	/*
	 * Blocks and their configuration
	 */
	private VgMyConfigPreferences mConfigPreferences;
	private VgMyGeometryManager mGeometryManager;
	private VgMyStackedLayerAndCameraHandler mLayerAndCameraHandler;

	// A remoteMapManager object for network operations
	private VgMyRemoteMapManagerImpl remoteMapManager;

	private final static int INSTALL_MAP_BUNDLE_REQUEST = 205; // Request code
																// to start the
																// InstallActivity

	private boolean isInitialised = false;

	// Display for map bubbles
	private MapBubbleView mBubbleView;

	private String currentLocation = STARTING_POINT_ID;

	// Handle to the textures to display
	private VgMyTextureLoader mTextureLoader;

	// Helper for computing path
	private MapRoutingHelper mRoutingHelper;
	private ImageButton buttonClearRoute;

	public MapFragment()
	{
		super();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState)
	{
		rootView = inflater.inflate(R.layout.fragment_map, container, false);
		mSurfaceView = (VgMySurfaceView) rootView
				.findViewById(R.id.map_surface_view);
		switchViewButton = (ImageView) rootView
				.findViewById(R.id.switch_view_button);
		switchViewButton.setOnClickListener(new SwitchViewOnClickListener());
		switchViewButton.setVisibility(View.INVISIBLE);

		// Map avoid stairs button
		Button avoidStairsButton = (Button) rootView
				.findViewById(R.id.avoid_stairs_button);
		avoidStairsButton.setOnClickListener(new AvoidStairsOnClickListener());

		// Setup the task bar buttons
		buttonContainer = (ViewGroup) rootView
				.findViewById(R.id.floor_button_holder);
		buttonContainer.getChildAt(3).setSelected(true);

		for (int i = 0; i < buttonContainer.getChildCount(); i++)
		{
			buttonContainer.getChildAt(i).setOnClickListener(
					new View.OnClickListener()
					{
						@Override
						public void onClick(View v)
						{
							// Buttons are listed bottom to top, so button index b maps to layer
							// count - b - 1; with 5 buttons, b = 0 selects layer 4 and b = 4
							// selects layer 0.
							final int buttonIndex = buttonContainer.indexOfChild(v);
							// "-buttonIndex" because they are listed bottom to top
							final int layer = buttonContainer
									.getChildCount()
									- buttonIndex
									- 1;
							setButtonSelection(buttonIndex);

							// The layer name is read here on the UI thread; only the layer change
							// itself is queued to the GL thread.
							final VgLayerVector lLayers = mSurfaceView
									.getApplication().editEngine()
									.editLayerManager().editLayers();
							// Before the map has loaded there are no layers and no controller.
							if (layer >= lLayers.size())
								return;
							final String lLayerName = lLayers.get(layer)
									.getName();
							mSurfaceView.queueEvent(new Runnable()
							{
								@Override
								public void run()
								{
									if (mBasicAppController != null)
										mBasicAppController.gotoLayer(lLayerName,
												true);
								}
							});

						}
					});
		}

		/*
		 * Setup the clear route button launch clearing of route in GL thread
		 */
		buttonClearRoute = (ImageButton) rootView
				.findViewById(R.id.clear_route_button);
		// On a first inflate the controller is still null, so the button starts hidden.
		buttonClearRoute.setVisibility(mBasicAppController != null
				&& mBasicAppController.isVisible() ? View.VISIBLE : View.GONE);
		buttonClearRoute.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				mSurfaceView.queueEvent(new Runnable()
				{
					@Override
					public void run()
					{
						mBasicAppController.clearRouteDisplay();
					}
				});
				// Hidden at once on the UI thread, while the route is cleared later on the GL
				// thread.
				buttonClearRoute.setVisibility(View.GONE);
			}
		});

		/*
		 * Recreate or create the configuration preferences
		 */
		mConfigPreferences = VgMyConfigPreferences.getFromPreferences(
				getActivity());
		// No saved preferences, so start from these defaults. mConfigurationFile keeps whatever
		// the constructor gives it.
		if (mConfigPreferences == null)
		{
			mConfigPreferences = new VgMyConfigPreferences();
			mConfigPreferences.mSecret = 0L;
			mConfigPreferences.mLicenseURL = "http://license.renlevex.com/renew/";
			mConfigPreferences.mVersion =
				"20130830130827";
		}

		return rootView;
	}

	/*
	 * Checks the map version on the map server once
	 */
	public void initMap()
	{
		// The flag is set as soon as the asynchronous list request starts, so later calls never
		// list again, whatever the outcome.
		if (!isInitialised)
		{
			checkMapVersion();
			isInitialised = true;
		}
	}

	private void setButtonSelection(int position)
	{
		for (int i = 0; i < buttonContainer.getChildCount(); i++)
		{
			View view = buttonContainer.getChildAt(i);
			view.setSelected(i == position);
		}
	}

	/*
	 * Verifies if the map is up to date from the map server: fetches the list
	 * of available maps, handled by VgMyControllerRemoteMapManagerCallback
	 */
	private void checkMapVersion()
	{

		VgMyRemoteMapManager.VgMyRemoteMapManagerConfig config = new VgMyRemoteMapManager.VgMyRemoteMapManagerConfig();

		config.mUsername = "YOUR_USERNAME";
		config.mPassword = "YOUR_PASSWORD";
		config.mServerURL = "https://mapmanager.renlevex.com/public/";

		// The client must implement the VgMyRemoteMapManagerCallback interface
		// object
		config.mCallback = new VgMyControllerRemoteMapManagerCallback(
				"rs.wirelessmedia/prod/serbiausce");

		// Start the list of downloaded map
		remoteMapManager = new VgMyRemoteMapManagerImpl(this,
				mSurfaceView.getApplication(), config, getPathStorage(),
				getPathTemp());
		remoteMapManager.list();
	}

	/*
	 * Handles the map list and map download results from the map server
	 */
	private class VgMyControllerRemoteMapManagerCallback
			implements
				VgMyRemoteMapManager.VgMyRemoteMapManagerCallback
	{

		private String mMapName;

		public VgMyControllerRemoteMapManagerCallback(String pMapName)
		{
			mMapName = pMapName;
		}

		@Override
		public void listFinished(final VgMyRemoteMapManager pRemoteMapManager,
				VgMyRemoteMapManager.VgMyRemoteMapManagerCallback.ErrorCode pErrorCode,
				VgMyMapManagerListParser pListParser)
		{
			if ((VgMyRemoteMapManager.VgMyRemoteMapManagerCallback.ErrorCode.eSuccess == pErrorCode)
					&& (pListParser.isValid()))
			{
				// Every entry whose name matches is handled; the loop does not stop at the first
				// match.
				while (!pListParser.finished())
				{
					VgMyMapManagerListParser.Entry lEntry = pListParser.getNext();
					if (lEntry.mName.contentEquals(mMapName))
					{
						// mapDownloadFinished reads this entry's license ID, secret code and
						// version, so it must be set before a download starts.
						mEntry = lEntry; // Keep about the Entry found
						/*
						 * The map on server is newer, inform the user, and show
						 * a dialog box
						 */
						if ((mConfigPreferences.mVersion.length() == 0)
								|| !mEntry.mVersion
										.contentEquals(
												mConfigPreferences.mVersion))
						{
							AlertDialog.Builder builder = new AlertDialog.Builder(
									getActivity());
							builder.setMessage(R.string.map_download_prompt);
							builder.setPositiveButton("Yes",
									new DialogInterface.OnClickListener()
							{
										public void onClick(
												DialogInterface dialog,
												int which)
										{
											// Begin asynchronous download of
											// map
											pRemoteMapManager.downloadMap(
													mEntry.mID);
										}
									});
							builder.setNegativeButton("No",
									new DialogInterface.OnClickListener()
									{
										public void onClick(
												DialogInterface dialog,
												int which)
										{
											loadLocalMap(
													mConfigPreferences);
										}
									});
							builder.show();
						}
						else
						{
							/*
							 * The version from server is the same as the one
							 * that we currently have, going with local
							 */
							Toast.makeText(getActivity(),
									R.string.map_up_to_date, Toast.LENGTH_LONG)
									.show();
							loadLocalMap(mConfigPreferences);
						}
					}
				}
				if (mEntry == null)
				{
					/*
					 * The list returned by the server does not contain the map
					 */
					Log.e("MapFragment",
							"List downloaded from map server does not contain map: "
									+ mMapName);
					loadLocalMap(mConfigPreferences);
				}
			}
			else
			{
				/*
				 * Something is wrong with the list provided (eFailure)
				 * continuing with the local one
				 */
				loadLocalMap(mConfigPreferences);
			}
		}

		@Override
		public void mapDownloadFinished(
				VgMyRemoteMapManager pRemoteMapManager,
				VgMyRemoteMapManager.VgMyRemoteMapManagerCallback.ErrorCode pErrorCode, long pMapID)
		{
			if (VgMyRemoteMapManager.VgMyRemoteMapManagerCallback.ErrorCode.eSuccess == pErrorCode)
			{
				VgMyConfigPreferences lPreferences = new VgMyConfigPreferences();
				lPreferences.mConfigurationFile = pRemoteMapManager
						.getLocalConfigPathForMap(pMapID);
				// The license URL is the renew base URL with the entry's license ID appended.
				lPreferences.mLicenseURL = "http://license.renlevex.com/renew/"
						+ mEntry.mLicenseID;
				lPreferences.mSecret = mEntry.mSecretCode;
				lPreferences.mVersion = mEntry.mVersion;
				// The new preferences are saved and adopted only if the downloaded map loads.
				// Otherwise the previous preferences stay and no map is loaded.
				if (verifyMyMap(lPreferences))
				{
					lPreferences.save(getActivity());
					mConfigPreferences = lPreferences;
					loadMap(mConfigPreferences);
				}
			}
			else
			{
				/* If the download failed, load the local map */
				loadLocalMap(mConfigPreferences);
			}
		}

		private VgMyMapManagerListParser.Entry mEntry;
	}

	/*
	 * Handles the result of the install activity and of the remote map manager
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode)
		{
			case INSTALL_MAP_BUNDLE_REQUEST : // InstallActivity finished, with
												// return value
				if (resultCode == Activity.RESULT_OK)
				{
					// InstallActivity stores the installed configuration path in this preference
					// file. The file name must match the "preferenceID" extra passed in
					// loadLocalMap. "vg_config.xml" is used when no path was stored.
					SharedPreferences lPrefs = getActivity()
							.getSharedPreferences(
									"preferenceFile",
									Activity.MODE_PRIVATE);
					mConfigPreferences.mConfigurationFile = lPrefs.getString(
							"vg_config_xml", "vg_config.xml");
					if (verifyMyMap(mConfigPreferences))
					{
						mConfigPreferences.save(getActivity());
						loadMap(mConfigPreferences);
					}
				}
				break;
			default :
				// Any other request code goes to the remote map manager, which may have started
				// its own activities.
				if (remoteMapManager != null)
				{
					remoteMapManager.onActivityResult(requestCode, resultCode,
							data);
				}
		}
	}

	@Override
	public void onResume()
	{
		super.onResume();
		// mSurfaceView is null after destroy().
		if (mSurfaceView != null)
		{
			// This launch asynchronous call on render thread side
			mSurfaceView.resumeRendering();
			mSurfaceView.onResume();
		}
	}

	@Override
	public void onPause()
	{
		super.onPause();
		if (mSurfaceView != null)
		{
			// This launch asynchronous call on render thread side
			mSurfaceView.pauseRendering();
			mSurfaceView.onPause();
		}
	}

	/*
	 * Create Local objects (Controller) Associate it to the RenderThread
	 */
	public void createLocalObjects()
	{
		// TextureLoader
		mTextureLoader = new VgMyTextureLoader(getActivity(),
				mSurfaceView);
		mTextureLoader.setImage("sacuvaj_prking", R.drawable.map_save_parking);
		mTextureLoader.setImage("obrisi_prking", R.drawable.transparent_pin);

		// GeometryManager
		mGeometryManager = new VgMyGeometryManager(mSurfaceView);
		// Controller
		mBasicAppController = new VgMyBasicApplicationController( getActivity(), 
				mSurfaceView);
	}

	/*
	 * Check if the map is valid in a GL Thread scope
	 */
	public boolean verifyMyMap(final VgMyConfigPreferences pConfig)
	{
		// We need a surface. Perhaps this function is called outside of a GL
		// thread. We create a
		// "virtual" surface that will be used to do the GL operation
		final VgMySurfaceView lSurfaceView = new VgMySurfaceView(getActivity());

		// Get the result in the GL thread and store it to this array
		final boolean[] lResultStore = new boolean[1];

		// This object wraps my callback in a future object. We'll be able to
		// get the return value
		// of the callback using this object.
		FutureTask<boolean[]> lRetrieveResultFromGLThread = new FutureTask<boolean[]>(
				new Runnable()
				{
					@Override
					public void run()
					{
						// Attempt to load the map.
						VgIDatabase lDatabase = lSurfaceView.getApplication()
								.editEngine().editDatabase();
						boolean lIsValid = false;
						if (lDatabase.loadConfiguration(
								pConfig.mConfigurationFile, pConfig.mSecret,
								pConfig.mLicenseURL))
						{
							lIsValid = true;
						}
						else
						{
							VgErrorCode lErrorCode = lSurfaceView
									.getApplication().editEngine()
									.getLastError();
							String lErrorStr = lSurfaceView
									.getApplication().editEngine()
									.getErrorString(lErrorCode);
							final String lError = "loadConfiguration failed: "
									+ lErrorStr;
							// This runs on the GL thread, so the Toast is posted to the UI thread.
							getActivity().runOnUiThread(new Runnable()
							{
								@Override
								public void run()
								{
									Toast.makeText(getActivity(), lError,
											Toast.LENGTH_LONG).show();
								}
							});
						}
						lResultStore[0] = lIsValid;
					}
				}, lResultStore);
		// Queue the callback on the GL thread
		lSurfaceView.queueEvent(lRetrieveResultFromGLThread);

		// All that remains is to wait for the result
		boolean lResultReturn[] = new boolean[1];
		try
		{
			// get() blocks the calling thread until the queued task has run on the GL thread.
			lResultReturn = lRetrieveResultFromGLThread.get();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		// If get() throws, lResultReturn is still the fresh array, so the result is false.
		return lResultReturn[0];
	}

	/*
	 * Checks if the main config file is available if so call load map if not
	 * will install the main bundle
	 */
	public void loadLocalMap(final VgMyConfigPreferences pConfig)
	{
		// If a configuration file exists, then load it, otherwise, install it
		if (pConfig.mConfigurationFile.length() > 0)
			loadMap(pConfig);
		else
		{
			Intent lIntent = new Intent(getActivity(),
					InstallActivity.class);
			lIntent.putExtra("preferenceID", "preferenceFile");
			getActivity().startActivityForResult(lIntent,
					INSTALL_MAP_BUNDLE_REQUEST);
		}
	}

	/*
	 * Sets up the controller and the app blocks on the GL thread, then moves
	 * the camera to the current location
	 */
	public void loadMap(final VgMyConfigPreferences pConfig)
	{
		mSurfaceView.addSurfaceViewListener(this);
		mSurfaceView.setVisibility(View.VISIBLE);
		// Order matters here. The controller must exist and be configured before setup(), and
		// setupAppBlocks() creates mRoutingHelper and mLayerAndCameraHandler, which the following
		// lines use.
		mSurfaceView.queueEvent(new Runnable()
		{
			public void run()
			{
				createLocalObjects();
				mBasicAppController.setConfigurationFile(pConfig.mConfigurationFile);
				mBasicAppController.setLicenseUrl(pConfig.mLicenseURL);
				mBasicAppController.setSecretCode(pConfig.mSecret);
				if (mBasicAppController.setup())
				{
					mSurfaceView.resumeRendering();
					// This creates the layerAndCamera handler and the map
					// module, if existing.
					setupAppBlocks();
					// Without layers or a routing module there is no place to go to.
					if (mRoutingHelper == null)
						return;

					VgPosition vgPosition = mRoutingHelper
							.getPositionOfPlace(currentLocation);
					String targetLayerName = mRoutingHelper
							.getLayerNameForPosition(vgPosition);
					mBasicAppController.gotoLayer(targetLayerName,
							false);
					// Show the bubble view from the start
					if (!STARTING_POINT_ID.equals(currentLocation))
					{
						getBubbleView().setAnchorPosition(currentLocation,
								vgPosition);
						getBubbleView().show();
					}

					mLayerAndCameraHandler.switchToDetailedView(true);

					VgPosition cameraPos = new VgPosition(vgPosition);
					// The camera is placed 135 units up at the target before the look-at move, the
					// same height zoomToCurrentPosition uses.
					cameraPos.setMZOrAltitude(135.0);
					mSurfaceView.getApplication().editEngine()
							.editCamera().setPosition(cameraPos);
					mLayerAndCameraHandler.gotoLookAtPosition(
							vgPosition, targetLayerName,
							true);
				}
			}
		});
		// This part runs on the calling thread. The parking icon event is queued behind the setup
		// event above.
		SharedPreferences sharedPreference = App
				.getDefaultSharedPreference();
		int section = sharedPreference.getInt(PreferenceKeys.PARKING_SPOT_SECTION,
				-1);
		int spot = sharedPreference.getInt(PreferenceKeys.PARKING_SPOT_ROW,
				0);
		// A saved spot is one whose section is stored; section A and row 1 are index 0.
		if (section != -1)
			setParkingIcon(getParkingLocation(section, spot), false);
	}

	/*
	 * Constructs the layer and camera handler and the modules
	 */
	public void setupAppBlocks()
	{
		// With no layers, nothing is built and mLayerAndCameraHandler stays null.
		if (mBasicAppController.isVisioMoveValid())
		{
			VgLayerVector lLayers = mSurfaceView.getApplication()
					.editEngine().editLayerManager().editLayers();
			if (lLayers.size() > 0)
			{
				// Layer change notifications are only wanted when there is more than one floor to
				// switch between.
				if (lLayers.size() > 1)
				{
					// Register to the controller
					mBasicAppController.addLayerAndCameraListener(this);
				}

				mLayerAndCameraHandler = new VgMyStackedLayerAndCameraHandler(
						mSurfaceView, mBasicAppController,
						mSurfaceView.getWidth(), mSurfaceView.getHeight());
				// The handler is given to the controller before it is configured and before the
				// map and routing modules are set up.
				mBasicAppController.setLayerAndCameraHandler(
						mLayerAndCameraHandler);
				// Sets default parameter configuration
				configureStackedLayerAndCameraHandler();
				// Init map module
				initMapModule();
				// Init routing module
				initRoutingModule();
			}
		}
	}

	/*
	 * Launch the routing module configuration and interface
	 */
	private void initRoutingModule()
	{
		// createLocalObjects always sets the controller, so the nested setupAppBlocks call does
		// not come back here with it null.
		if (mBasicAppController == null)
		{
			createLocalObjects();
			setupAppBlocks();
		}

		if (mBasicAppController.hasRoutingModule())
		{
			// mRoutingHelper is only created when a routing module exists; every user of it
			// depends on this.
			mRoutingHelper = new MapRoutingHelper(mSurfaceView,
					mTextureLoader, mGeometryManager,
					mBasicAppController.mRouteCallback,
					mBasicAppController);
			mBasicAppController.setRouteCreator(mRoutingHelper);
			mBasicAppController.addRouteDisplay(mRoutingHelper);
		}
	}

	/*
	 * Launch the map module configuration and interface
	 */
	private void initMapModule()
	{
		if (mBasicAppController == null)
		{
			createLocalObjects();
			setupAppBlocks();
		}

		if (mBasicAppController.hasMapModule())
		{
			// The bubble view is added to the activity's surface container, so this needs the
			// fragment attached.
			ViewGroup lViewGroup = (ViewGroup) getActivity().findViewById(
					R.id.map_surface_container);
			// Creates the bubble view
			mBubbleView = new MapBubbleView(getActivity(),
					mBasicAppController, mSurfaceView, lViewGroup, this);
			mBasicAppController.setAnchoredDisplay(mBubbleView);
			mBasicAppController.addLayerAndCameraListener(mBubbleView);
			// Configure Places' icons
			VgMyPlaceConfigurationSetter lPlaceConfigSetter = new VgMyPlaceConfigurationSetter(
					mSurfaceView, mTextureLoader, getActivity());
			lPlaceConfigSetter.configurePlaces();
		}
	}

	/*
	 * Applies the layer and camera handler parameters
	 */
	public void configureStackedLayerAndCameraHandler()
	{
		// Does nothing before setupAppBlocks has created the handler, so onSurfaceChanged may call
		// it early.
		if (mLayerAndCameraHandler != null)
		{
			// Sets default parameter configuration, that one may override.
			mLayerAndCameraHandler.setParam(
					VgMyStackedLayerAndCameraHandler.VgMyConfigurableParam.eLayerMaxSize, 700.0);
			mLayerAndCameraHandler.setParam(
					VgMyStackedLayerAndCameraHandler.VgMyConfigurableParam.eLayerDistance, 30.0);
			mLayerAndCameraHandler.setParam(
					VgMyStackedLayerAndCameraHandler.VgMyConfigurableParam.eLayerDistanceFromCurrent, 170.0);

			// The new parameters take effect only after the stack view is refreshed.
			mLayerAndCameraHandler.refreshStackView();
		}
	}

	/*
	 * Gets the path external storage files Used when
	 * downloading and storing bundle from internet
	 */
	private String getPathStorage()
	{
		File dir = getActivity().getExternalFilesDir(null);
		// Returns an empty string when external storage is unavailable.
		return dir != null ? dir.toString() : "";
	}

	private String getPathTemp()
	{
		File dir = getActivity().getExternalCacheDir();
		return dir != null ? dir.toString() : "";

	}

	/*
	 * Implementation of VgMySurfaceViewListener
	 */
	@Override
	public void onSurfaceChanged(GL10 gl, int pWidth, int pHeight)
	{
		// Resize the handler to the new surface first, then apply the parameters again.
		if (mLayerAndCameraHandler != null)
		{
			mLayerAndCameraHandler
					.refreshParameters(pWidth, pHeight);
		}
		configureStackedLayerAndCameraHandler();
	}

	@Override
	public void onSurfaceDestroyed()
	{
	}

	/*
	 * End VgMySurfaceViewListener Implementation
	 */

	/*
	 * Start VgMyLayerAndCameraListener Implementation
	 */
	@Override
	public void layerWillChangeFrom(VgMyLayerAndCameraHandler pSender,
			String pLayerFrom, final String pLayerTo)
	{
		getActivity().runOnUiThread(new Runnable()
		{
			public void run()
			{
				// The layer name must parse as an integer, or NumberFormatException is thrown on
				// the UI thread. The button index is count - (n + 3); with 5 buttons, layer "0"
				// selects index 2 and layer "-1" selects index 3.
				final int buttonIndex = buttonContainer.getChildCount()
						- (Integer.parseInt(pLayerTo) + 3);
				setButtonSelection(buttonIndex);
			}
		});
	}

	@Override
	public void layerChangedTo(VgMyLayerAndCameraHandler pSender,
			String pFloorFrom, String pFloorTo)
	{
	}

	@Override
	public void viewWillChange(VgMyLayerAndCameraHandler pSender,
			final boolean pDoesChangeFromGlobalToDetailed)
	{
		getActivity().runOnUiThread(new Runnable()
		{
			public void run()
			{
				// Both branches leave the button hidden; only its enabled state follows the view
				// change.
				if (pDoesChangeFromGlobalToDetailed)
				{
					switchViewButton.setEnabled(true);
					switchViewButton.setVisibility(View.GONE);
				}
				else
				{
					switchViewButton.setEnabled(false);
					switchViewButton.setVisibility(View.GONE);
				}
			}
		});
	}

	@Override
	public void viewDidChange(VgMyLayerAndCameraHandler pSender,
			boolean pDoesChangeFromGlobalToDetailed)
	{
	}

	/* End VgMyLayerAndCameraListener Implementation */

	/*
	 * Creates the bubble view on first use
	 */
	public MapBubbleView getBubbleView()
	{
		// This creates the bubble view lazily. It can still return null when the controller has no
		// map module.
		if (mBubbleView == null)
		{
			initMapModule();
		}
		return mBubbleView;
	}

	/* Listeners for the interface */
	private class AvoidStairsOnClickListener implements View.OnClickListener
	{
		@Override
		public void onClick(View v)
		{
			ToggleButton lAvoidStairsButton = (ToggleButton) v;
			// This is done in the UI thread
			final boolean lSetAvoidStairs = lAvoidStairsButton.isChecked();
			// Call on the GL thread
			mSurfaceView.queueEvent(new Runnable()
			{
				@Override
				public void run()
				{
					// Pass to the routing module
					if (mBasicAppController != null)
					{
						mBasicAppController
								.setAvoidStairs(lSetAvoidStairs);
					}
				}
			});
		}
	}

	public class SwitchViewOnClickListener implements View.OnClickListener
	{
		@Override
		public void onClick(View v)
		{
			// Call on the GL thread
			mSurfaceView.queueEvent(new Runnable()
			{
				@Override
				public void run()
				{
					// Toggle between global and detailed view
					if (mBasicAppController != null)
					{
						if (mBasicAppController.isGlobalView())
						{
							mBasicAppController.switchToDetailedView(true);
						}
						else
						{
							mBasicAppController.switchToGlobalView(true);
						}
					}
				}
			});
		}
	}

	public void navigateToObject(final DBObject dbObject,
			final boolean openSearchDialog)
	{
		if (dbObject != null)
		{
			// The current location is updated even when no routing helper exists yet.
			currentLocation = dbObject.getLocation();

			if (mRoutingHelper != null)
			{
				VgPosition vgPosition = mRoutingHelper
						.getPositionOfPlace(dbObject.getLocation());
				final String layerName = mRoutingHelper
						.getLayerNameForPosition(vgPosition);
				mSurfaceView.queueEvent(new Runnable()
				{
					@Override
					public void run()
					{
						mBasicAppController.gotoLayer(layerName, true);
					}
				});
				if (!openSearchDialog)
				{
					// Anchoring and showing the bubble is queued after the layer change.
					mSurfaceView.queueEvent(new Runnable()
					{
						@Override
						public void run()
						{
							getBubbleView().setAnchorPosition(
									dbObject.getLocation(), vgPosition);
							getBubbleView().show();
						}
					});
				}
			}

			if (openSearchDialog)
			{
				// Rendering pauses while the search dialog is open and resumes when it is
				// dismissed. The dialog opens 350 ms later.
				mSurfaceView.queueEvent(new Runnable()
				{
					@Override
					public void run()
					{
						// No controller and no bubble exist before the map has loaded.
						if (mBasicAppController != null)
							mBasicAppController.clearRouteDisplay();
						mSurfaceView.pauseRendering();
					}
				});
				if (mBubbleView != null)
					mBubbleView.hide();
				mSurfaceView.postDelayed(new Runnable()
				{
					@Override
					public void run()
					{
						MapSearchDialog dialog = new MapSearchDialog(
								getActivity());
						dialog.setOnDismissListener(new DialogInterface.OnDismissListener()
						{
							@Override
							public void onDismiss(DialogInterface dialog)
							{
								mSurfaceView.resumeRendering();
							}
						});
						dialog.init(getBubbleView(), dbObject.getName(),
								dbObject.getLocation(), false);
						dialog.show();
					}
				}, 350L);
			}
		}
	}

	public void setCurrentLocation(String currentLocation)
	{
		this.currentLocation = currentLocation;
	}

	public void showParkingDialog()
	{
		ParkingDialog parkingDialog = new ParkingDialog(getActivity());
		parkingDialog.init(getActivity(), this);
		Window window = parkingDialog.getWindow();
		window.getAttributes().gravity = Gravity.BOTTOM;
		parkingDialog.show();
	}

	public void zoomToCurrentPosition()
	{
		VgPosition vgPosition = mRoutingHelper
				.getPositionOfPlace(currentLocation);
		String layerName = mRoutingHelper.getLayerNameForPosition(vgPosition);

		VgPosition lCameraPosition = new VgPosition(vgPosition);
		VgICamera lCamera = mSurfaceView.getApplication()
				.editEngine().editCamera();

		lCameraPosition.setMZOrAltitude(135.0);
		lCamera.setPosition(lCameraPosition);
		mLayerAndCameraHandler.gotoLookAtPosition(vgPosition, layerName, true);
	}

	public void goToMapSpot(String location, boolean parkingIcon)
	{
		// Does nothing when there is no routing helper or the location is empty.
		if (mRoutingHelper != null && !TextUtils.isEmpty(location))
		{
			VgPosition vgPosition = mRoutingHelper
					.getPositionOfPlace(location);
			final String layerName = mRoutingHelper
					.getLayerNameForPosition(vgPosition);
			mSurfaceView.queueEvent(new Runnable()
			{
				@Override
				public void run()
				{
					mBasicAppController.gotoLayer(layerName, true);
					if (parkingIcon)
						setParkingIcon(location, false);
				}
			});
		}
	}

	/**
	 * section indexes Constants.PARKING_SECTIONS and spot is zero-based. Section 2, spot 4 gives
	 * PARKING_SECTIONS[2] + "5". An out-of-range section throws ArrayIndexOutOfBoundsException.
	 */
	public static String getParkingLocation(int section, int spot)
	{
		return Constants.PARKING_SECTIONS[section] + (spot + 1);
	}

	/**
	 * Same pause, 350 ms delay and resume-on-dismiss pattern as navigateToObject, with the parking
	 * location used as both name and place.
	 */
	public void searchParkingSpot(final String parkingLocation)
	{
		mSurfaceView.queueEvent(new Runnable()
		{
			@Override
			public void run()
			{
				if (mBasicAppController != null)
					mBasicAppController.clearRouteDisplay();
				mSurfaceView.pauseRendering();
			}
		});
		if (mBubbleView != null)
			mBubbleView.hide();
		mSurfaceView.postDelayed(new Runnable()
		{
			@Override
			public void run()
			{
				MapSearchDialog dialog = new MapSearchDialog(getActivity());
				dialog.setOnDismissListener(new DialogInterface.OnDismissListener()
				{
					@Override
					public void onDismiss(DialogInterface dialog)
					{
						mSurfaceView.resumeRendering();
					}
				});
				dialog.init(getBubbleView(), parkingLocation, parkingLocation,
						true);
				dialog.show();
			}
		}, 350L);
	}

	public void setParkingIcon(final String location, final boolean remove)
	{
		if (!TextUtils.isEmpty(location))
		{
			mSurfaceView.queueEvent(new Runnable()
			{
				@Override
				public void run()
				{
					// The place is looked up through the module named "Map". If any step yields
					// null, nothing changes.
					VgIModuleManager lModuleManager = mSurfaceView
							.getApplication().editModuleManager();
					if (lModuleManager != null)
					{
						VgIModule lModule = lModuleManager
								.queryModule("Map");
						if (lModule != null)
						{
							VgIMapModule lMapModule = libVisioMove
									.castToIMapModule(lModule);
							if (lMapModule != null)
							{
								VgPlaceIconDescriptor lPlaceIconDescriptor = new VgPlaceIconDescriptor();
								// Removing uses the "obrisi_prking" texture at scale 2 and puts
								// the place name back. Setting uses the "sacuvaj_prking" texture
								// at scale 10 and blanks the name so only the icon shows.
								if (remove)
								{
									VgITextureRefPtr lTexture = mTextureLoader
											.getTextureBuffer("obrisi_prking");
									if (lTexture != null)
									{
										lPlaceIconDescriptor
												.setMIcon(lTexture);
									}
									lPlaceIconDescriptor.setMScale(2.0);
								}
								else
								{
									VgITextureRefPtr lTexture = mTextureLoader
											.getTextureBuffer("sacuvaj_prking");
									if (lTexture != null)
									{
										lPlaceIconDescriptor
												.setMIcon(lTexture);
									}
									lPlaceIconDescriptor.setMScale(10.0);
								}

								if (remove)
								{
									lMapModule.setPlaceIcon(location,
											lPlaceIconDescriptor);
									lMapModule
											.setPlaceName(location, location);
								}
								else
								{
									lMapModule.setPlaceIcon(location,
											lPlaceIconDescriptor);
									lMapModule.setPlaceName(location, "");
								}

							}
						}
					}
				}
			});
		}
	}

	public boolean isInitialised()
	{
		return isInitialised;
	}

	public ImageButton getButtonClearRoute()
	{
		return buttonClearRoute;
	}

	@Override
	public void onDestroy()
	{
		// destroy() checks for null and clears each field, so running it after onDestroyView has
		// already run does nothing twice.
		destroy();
		super.onDestroy();
	}

	@Override
	public void onDestroyView()
	{
		super.onDestroyView();

		// Before Honeycomb everything is released together with the view. On later versions
		// release waits for onDestroy.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB)
		{
			destroy();
			mSurfaceView = null;
			rootView = null;
			mBasicAppController = null;
			mTextureLoader = null;
			mGeometryManager = null;
			mLayerAndCameraHandler = null;
			remoteMapManager = null;
			mBubbleView = null;
			mRoutingHelper = null;
		}

	}

	private void destroy()
	{
		// The blocks are released before the database configuration is unloaded below.
		if (mBasicAppController != null)
		{
			mBasicAppController.release();
			mBasicAppController = null;
		}
		if (mTextureLoader != null)
		{
			mTextureLoader.release();
			mTextureLoader = null;
		}
		if (mGeometryManager != null)
		{
			mGeometryManager.release();
			mGeometryManager = null;
		}
		if (mLayerAndCameraHandler != null)
		{
			mLayerAndCameraHandler.release();
			mLayerAndCameraHandler = null;
		}
		if (remoteMapManager != null)
		{
			remoteMapManager.release();
			remoteMapManager = null;
		}

		// The surface view may already be released by onDestroyView
		if (mSurfaceView != null)
		{
			mSurfaceView.getApplication().editEngine().editDatabase()
					.unloadConfiguration();
			((ViewGroup) mSurfaceView.getParent()).removeView(mSurfaceView);
		}
		mSurfaceView = null;
		switchViewButton = null;
		mConfigPreferences = null;
	}
}
