// Stand-in for the AMap search SDK's PoiItemDetail (place details, which the stand-in never answers).
package com.amap.api.services.poisearch;

public class PoiItemDetail {
}
