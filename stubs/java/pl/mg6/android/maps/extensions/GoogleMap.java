// Stand-in for the map extension library's GoogleMap (Google Play services maps are not available on these machines)
package pl.mg6.android.maps.extensions;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;

/** Draws nothing: keeps what is added so that callers can read it back. */
public class GoogleMap {
    public static final int MAP_TYPE_NORMAL = 1;
    public static final int MAP_TYPE_SATELLITE = 2;
    public static final int MAP_TYPE_TERRAIN = 3;
    public static final int MAP_TYPE_HYBRID = 4;

    public interface OnMapClickListener {
        void onMapClick(LatLng point);
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    private final List<Marker> markers = new ArrayList<Marker>();
    private final List<List<LatLng>> polylines = new ArrayList<List<LatLng>>();
    private final List<CircleOptions> circles = new ArrayList<CircleOptions>();
    private final UiSettings uiSettings = new UiSettings();
    private CameraPosition cameraPosition = new CameraPosition(new LatLng(0, 0), 2);
    private int mapType = MAP_TYPE_NORMAL;
    private OnMapClickListener onMapClickListener;
    private OnMarkerClickListener onMarkerClickListener;

    GoogleMap() {
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(this, options);
        markers.add(marker);
        return marker;
    }

    /**
     * Keeps a copy of the points, so later changes to the options do not show; the real method
     * returns a Polyline handle, and this one returns nothing.
     */
    public void addPolyline(PolylineOptions options) {
        polylines.add(new ArrayList<LatLng>(options.points));
    }

    public void addCircle(CircleOptions options) {
        circles.add(options);
    }

    public void clear() {
        markers.clear();
        polylines.clear();
        circles.clear();
    }

    /**
     * Ignored: nothing is clustered here.
     */
    public void setClustering(ClusteringSettings clusteringSettings) {
    }

    public void moveCamera(CameraUpdate update) {
        cameraPosition = update.applyTo(cameraPosition);
    }

    public void animateCamera(CameraUpdate update) {
        // Jumps at once, like moveCamera; the real call animates over time.
        moveCamera(update);
    }

    public CameraPosition getCameraPosition() {
        return cameraPosition;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    /**
     * Ignored here; the real map shows the device's location layer.
     */
    public void setMyLocationEnabled(boolean enabled) {
    }

    public void setMapType(int mapType) {
        this.mapType = mapType;
    }

    public int getMapType() {
        return mapType;
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        onMapClickListener = listener;
    }

    public OnMapClickListener getOnMapClickListener() {
        return onMapClickListener;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        onMarkerClickListener = listener;
    }

    public OnMarkerClickListener getOnMarkerClickListener() {
        return onMarkerClickListener;
    }

    public List<Marker> getMarkers() {
        return markers;
    }

    public List<List<LatLng>> getPolylines() {
        return polylines;
    }

    public List<CircleOptions> getCircles() {
        return circles;
    }
}
