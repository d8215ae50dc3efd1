// Stand-in for the AMap search SDK's GeocodeResult (forward geocoding, which the stand-in never answers).
package com.amap.api.services.geocoder;

public class GeocodeResult {
}
