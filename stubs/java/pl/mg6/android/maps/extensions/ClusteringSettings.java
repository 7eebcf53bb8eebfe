// Stand-in for the map extension library's ClusteringSettings (Google Play services maps are not available on these machines)
package pl.mg6.android.maps.extensions;

public class ClusteringSettings {

    public interface IconDataProvider {
        MarkerOptions getIconData(int markersCount);
    }

    public ClusteringSettings addMarkersDynamically(boolean addMarkersDynamically) {
        return this;
    }

    public ClusteringSettings iconDataProvider(IconDataProvider iconDataProvider) {
        return this;
    }
}
