/*
 * Robolectric test of the position tracker on a surface created directly from the application
 * context, with the shipped configuration loaded under a temporarily granted licence. A handler
 * built over that surface and the tracker move the camera, and the camera's destination is
 * compared after each notification. The checks cover positions reported before and after a floor
 * is known, and a disable/enable cycle.
 */
package wm.usceshoppingcenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.renlevex.VisioSample.Blocks.VgMyPositionTracker;
import com.renlevex.VisioSample.Blocks.VgMyStackedLayerAndCameraHandler;
import com.renlevex.VisioSample.VgMySurfaceView;
import com.renlevex.libVisioMove.VgICamera;
import com.renlevex.libVisioMove.VgIDatabase;
import com.renlevex.libVisioMove.VgPosition;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** The position tracker over the layer-and-camera handler the map builds, on the shipped map. */
public class PositionTrackerTest extends AppTestBase {

    private static String at(VgICamera camera) {
        return MapTest.xy(camera.getDestination());
    }

    @Test
    public void followsPositionsOnceAFloorIsKnown() throws Exception {
        VgMySurfaceView surface = new VgMySurfaceView(RuntimeEnvironment.getApplication());
        VgIDatabase.setLicenceGrantedForTests(true);
        try {
            // The licence is granted only for the load and revoked in finally, so a failed load
            // does not leave it on.
            assertTrue(surface.getApplication().editEngine().editDatabase().loadConfiguration("src/main/assets/vg_config.txt", 0, ""));
        } finally {
            VgIDatabase.setLicenceGrantedForTests(false);
        }
        VgICamera camera = surface.getApplication().editEngine().editCamera();
        VgMyPositionTracker tracker = new VgMyPositionTracker(surface.getApplication(),
                new VgMyStackedLayerAndCameraHandler(surface, null, 720, 1000));

        // With no floor reported yet, the first position enables tracking but moves the camera to
        // 100,50 rather than to 40,20.
        tracker.notifyPositionDidChange("gps", new VgPosition(40, 20, 0));
        assertTrue(tracker.isEnabled());
        assertEquals("100,50", at(camera));
        // A floor change on its own does not move the camera; the next position on that floor
        // moves it to 70,20.
        tracker.notifyFloorDidChange("gps", "1");
        assertEquals("100,50", at(camera));
        tracker.notifyPositionDidChange("gps", new VgPosition(70, 20, 4));
        assertEquals("70,20", at(camera));

        tracker.disable();
        // While the tracker is disabled, a new position leaves the camera where it was. Enabling
        // it again moves the camera at once to the latest position, 130,20.
        tracker.notifyPositionDidChange("gps", new VgPosition(130, 20, 4));
        assertEquals("70,20 false", at(camera) + " " + tracker.isEnabled());
        tracker.enable();
        assertEquals("130,20 true", at(camera) + " " + tracker.isEnabled());
    }
}
