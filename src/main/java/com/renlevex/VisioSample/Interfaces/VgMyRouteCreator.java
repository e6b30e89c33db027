package com.renlevex.VisioSample.Interfaces;

/**
 * Takes the start and end places of a route; the route is computed once both are known.
 */
public interface VgMyRouteCreator {
	enum RoutePoint {
		eStart, eEnd
	}

	void setRoutePoint(RoutePoint pRoutePoint, String pPlaceID);
}
