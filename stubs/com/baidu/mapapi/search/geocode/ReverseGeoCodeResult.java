package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.search.core.SearchResult;

/**
 * Stand-in for the Baidu map SDK's ReverseGeoCodeResult (named by OnGetGeoCoderResultListener only).
 */
public class ReverseGeoCodeResult extends SearchResult {
}
