/*
 * Configures map places when the surface is ready. The constructor registers a "place" image with
 * the texture loader. configurePlaces() pauses rendering, looks up the Map module and walks every
 * place ID. The one place matching a fixed ID gets that image as its icon and an empty name. Any
 * other place with no current name is named after its own ID. Rendering then resumes. release()
 * drops the three references.
 */
package com.renlevex.VisioSample.Blocks;

import android.app.Activity;

import com.renlevex.VisioSample.R;
import com.renlevex.VisioSample.VgMySurfaceView;
import com.renlevex.VisioSample.VgMyTextureLoader;
import com.renlevex.libVisioMove.VgIMapModule;
import com.renlevex.libVisioMove.VgIModule;
import com.renlevex.libVisioMove.VgIModuleManager;
import com.renlevex.libVisioMove.VgITextureRefPtr;
import com.renlevex.libVisioMove.VgPlaceIconDescriptor;
import com.renlevex.libVisioMove.VgStringVector;
import com.renlevex.libVisioMove.libVisioMove;

public class VgMyPlaceConfigurationSetter {

	/*
	 * Constructors
	 */
	// ---------------------------------------------------------------------------------
	public VgMyPlaceConfigurationSetter(VgMySurfaceView pSurfaceView, VgMyTextureLoader pTextureLoader, Activity pActivity) {
		this.mSurfaceView = pSurfaceView;
		this.mTextureLoader = pTextureLoader;
		this.mActivity = pActivity;

		// Registering the "place" image here lets configurePlaces() find it through
		// isImageSet("place").
		this.loadTextures();
	}

	/*
	 *  Public Methods
	 */
	public void configurePlaces ()
	{
		// Rendering resumes at the end of this method on every path, including when there is no
		// module manager, no Map module or a failed cast.
		mSurfaceView.pauseRendering();

		VgIModuleManager lModuleManager = mSurfaceView.getApplication().editModuleManager();
		if (lModuleManager != null) {
			VgIModule lModule = lModuleManager.queryModule("Map");
			if (lModule != null) {
				VgIMapModule lMapModule = libVisioMove.castToIMapModule(lModule);
				if (lMapModule != null) {
					VgStringVector lPlaceIDs = new VgStringVector();
					lMapModule.queryAllPlaceIDs(lPlaceIDs);

					boolean lDisplayArabicLabel = false;
					String lArabicString = "";
					if(lDisplayArabicLabel)
					{
						lArabicString = mActivity.getResources().getString(R.string.arabicSample);
					}
					
					// One descriptor is reused for every iteration, but it is only filled and
					// applied for the matching ID.
					VgPlaceIconDescriptor lPlaceIconDescriptor = new VgPlaceIconDescriptor();
					for (int i=0; i < lPlaceIDs.size(); i++) {
						String lID =  lPlaceIDs.get(i);
						String lPlaceIdWithLogo = "UL0-ID0067";
						
						if(lPlaceIdWithLogo.contentEquals(lID)) {
							//Add this block to specify new place icon
							//Attach the icon to the place by providing its id
							if(mTextureLoader.isImageSet("place"))
							{
								VgITextureRefPtr lTexture = mTextureLoader.getTextureBuffer("place");
								// If the image isn't set or the texture is invalid, the place
								// keeps its default icon and name.
								if (lTexture.isValid()) {
									lPlaceIconDescriptor.setMIcon(lTexture);
									lPlaceIconDescriptor.setMScale(5.0);
									lMapModule.setPlaceIcon(lPlaceIdWithLogo, lPlaceIconDescriptor);
									//Display icon instead of place name
									lMapModule.setPlaceName(lPlaceIdWithLogo,"");
								}
							}
						}
						else {

							String lNewPlaceName = lID;
							String[] lCurrentPlaceName = new String[2];

							// The name is returned through a two-element array, and only element 0
							// is read.
							lMapModule.getPlaceName(lID, lCurrentPlaceName);
		
							// Places that already have a name keep it. For example, an unnamed
							// place with ID "A12" is given the name "A12".
							if (lCurrentPlaceName[0].length() <= 0) {
								// Add some Arabic
								if(lDisplayArabicLabel) {
									// With the flag set, indices 0, 4, 8 and so on would show the
									// Arabic string instead of their ID.
									if (i % 4 == 0)
										lNewPlaceName = lArabicString;
								}
		
								lMapModule.setPlaceName(lID, lNewPlaceName);
							}
						} 
					}
				}
			}
		}

		mSurfaceView.resumeRendering();
	}

	/*
	 *  Protected/Private Methods
	 */
	private void loadTextures() {
		mTextureLoader.setImage("place", R.drawable.place_icon);
	}
	
	public void release()
	{
		// After this call, configurePlaces() must not run, because it dereferences these fields.
		mActivity = null;
		mSurfaceView = null;
		mTextureLoader = null;
	}

	/*
	 * Attributes
	 */
	private VgMySurfaceView mSurfaceView;
	private VgMyTextureLoader mTextureLoader;
	private Activity mActivity;

}
