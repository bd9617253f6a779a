/*
 * Map helpers. One builds a static map image URL with two labelled markers, and two turn a
 * geocoder JSON response into lists of YAddress. Both parsers walk response, then
 * GeoObjectCollection, then featureMember, and throw JSONException if any of these keys, or a
 * GeoObject or name, is missing. They return raw Lists whose elements are YAddress objects.
 */
package kz.garravan.util;

import android.content.Context;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;

import kz.garravan.R;
import kz.garravan.domain.model.YAddress;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GeoHelper {
	
	/**
	 * Size, scale and base URL come from resources, and the markers A (start) and B (end) are
	 * appended as "lat,lng". %7C is the URL-encoded "|" that separates marker options. For
	 * example, a 600 by 300 size gives "?size=600x300", followed by the scale, the roadmap type
	 * and the two markers.
	 */
	public static String getStaticMapUrl(Context context, double latStart, double lngStart, double latEnd, double lngEnd) {
		int googleMapWidth = context.getResources().getInteger(R.integer.google_map_static_width);
		int googleMapHeight = context.getResources().getInteger(R.integer.google_map_static_height);
		int googleMapScale = context.getResources().getInteger(R.integer.google_map_static_scale);
		String baseUrl = context.getString(R.string.google_maps_static_url);
		String sizeUrl = "?size=" + googleMapWidth + "x" + googleMapHeight;
		String scaleUrl = "&scale=" + googleMapScale;
		String typeUrl = "&maptype=roadmap&mapsensor=false";
		String startUrl = "&markers=color:red%7Clabel:A%7C" + latStart + "," + lngStart;
		String endUrl = "&markers=color:red%7Clabel:B%7C" + latEnd + "," + lngEnd;
		String mapUrl = baseUrl + sizeUrl + scaleUrl + typeUrl + startUrl + endUrl;
		return mapUrl;
	}

	public static List parseAddresses(JSONObject jResponse) throws JSONException {
		JSONObject jResponseChild = jResponse.getJSONObject("response");
		JSONObject jGeoObjectCollection = jResponseChild.getJSONObject("GeoObjectCollection");
		JSONArray jFeatureMemberChilds = jGeoObjectCollection.getJSONArray("featureMember");
		List yAddresses = new ArrayList();
		for (int i = 0; i < jFeatureMemberChilds.length(); i++) {
			JSONObject jFeatureMemberChild = jFeatureMemberChilds.getJSONObject(i);
			JSONObject jGeoObject = jFeatureMemberChild.getJSONObject("GeoObject");
			// Plain substring replacements, applied in this order to the whole name, shorten the
			// Russian words for city, street, region and district to their abbreviations.
			String name = jGeoObject.getString("name")
					.replace("город", "г.")
					.replace("улица", "ул.")
					.replace("область", "обл.")
					.replace("район", "р-н");
			// No coordinates are parsed here, so each YAddress carries a null position.
			YAddress yAddress = new YAddress(null, name);
			yAddresses.add(yAddress);
		}
		return yAddresses;
	}

	public static List parseAddressesWithCoordinates(JSONObject jResponse) throws JSONException {
		JSONObject jResponseChild = jResponse.getJSONObject("response");
		JSONObject jGeoObjectCollection = jResponseChild.getJSONObject("GeoObjectCollection");
		JSONArray jFeatureMemberChilds = jGeoObjectCollection.getJSONArray("featureMember");
		List yAddresses = new ArrayList();
		for (int i = 0; i < jFeatureMemberChilds.length(); i++) {
			JSONObject jFeatureMemberChild = jFeatureMemberChilds.getJSONObject(i);
			JSONObject jGeoObject = jFeatureMemberChild.getJSONObject("GeoObject");
			String name = jGeoObject.getString("name");
			// The description is joined before abbreviating, so its place words are shortened too.
			if (jGeoObject.has("description")) {
				String description = jGeoObject.getString("description");
				name = name + ", " + description;
			}
			name = name.replace("город", "г.")
					.replace("улица", "ул.")
					.replace("область", "обл.")
					.replace("район", "р-н");
			JSONObject jPoint = jGeoObject.getJSONObject("Point");
			String point = jPoint.getString("pos");
			// "pos" holds longitude first, then latitude
			String[] latLng = point.split(" ");
			double lat = Double.parseDouble(latLng[1]);
			double lng = Double.parseDouble(latLng[0]);
			LatLng latLngObj = new LatLng(lat, lng);
			YAddress yAddress = new YAddress(latLngObj, name);
			yAddresses.add(yAddress);
		}
		return yAddresses;
	}
}
