// Stand-in for the Baidu search SDK's GeoCodeResult: the answer to a forward geocode (never asked here).
package com.baidu.mapapi.search.geocode;

public class GeoCodeResult {
}
