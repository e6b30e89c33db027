// Stands in for the VisioMove engine's VgStringVector (a list of strings).
package com.renlevex.libVisioMove;

import java.util.ArrayList;

public class VgStringVector extends ArrayList<String> {
}
