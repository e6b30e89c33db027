/*
 * Routing helper for the map that passes every collaborator unchanged to the library base class.
 * Both overrides delegate straight to the parent, so behaviour is currently identical to it.
 * Changing either override alters place-to-position or position-to-layer lookup for all routing
 * that uses this class.
 */
package wm.usceshoppingcenter.map;

import com.renlevex.VisioSample.Blocks.VgMyRoutingHelper;
import com.renlevex.VisioSample.Interfaces.VgMyLayerAndCameraHandler;
import com.renlevex.VisioSample.VgMyGeometryManager;
import com.renlevex.VisioSample.VgMySurfaceView;
import com.renlevex.VisioSample.VgMyTextureLoader;
import com.renlevex.libVisioMove.VgIRouteCallbackRefPtr;
import com.renlevex.libVisioMove.VgPosition;

public class MapRoutingHelper extends VgMyRoutingHelper
{

	public MapRoutingHelper(VgMySurfaceView pSurfaceView, VgMyTextureLoader pTextureLoader, VgMyGeometryManager pGeometryManager, VgIRouteCallbackRefPtr pRouteCallback,
			VgMyLayerAndCameraHandler pLayerAndCameraHandler)
	{
		super(pSurfaceView, pTextureLoader, pGeometryManager, pRouteCallback, pLayerAndCameraHandler);
	}

	/**
	 * Returns exactly what the base class returns for the place id, including whatever it yields
	 * for an unknown place.
	 */
	@Override
	public VgPosition getPositionOfPlace(String pPlaceId)
	{
		return super.getPositionOfPlace(pPlaceId);
	}

	@Override
	public String getLayerNameForPosition(VgPosition pPosition)
	{
		return super.getLayerNameForPosition(pPosition);
	}
}
