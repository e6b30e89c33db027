// Stands in for the VisioMove engine's VgLayerVector (the map's layers, lowest first).
package com.renlevex.libVisioMove;

import java.util.ArrayList;

public class VgLayerVector extends ArrayList<VgILayer> {
}
