// Stand-in for the map extension library's MarkerOptions (Google Play services maps are not available on these machines)
package pl.mg6.android.maps.extensions;

import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.LatLng;

public class MarkerOptions {
    LatLng position;
    BitmapDescriptor icon;
    float rotation;
    Object data;

    public MarkerOptions position(LatLng position) {
        this.position = position;
        return this;
    }

    public MarkerOptions icon(BitmapDescriptor icon) {
        this.icon = icon;
        return this;
    }

    public MarkerOptions rotation(float rotation) {
        this.rotation = rotation;
        return this;
    }

    public MarkerOptions data(Object data) {
        this.data = data;
        return this;
    }

    public LatLng getPosition() {
        return position;
    }

    public Object getData() {
        return data;
    }
}
