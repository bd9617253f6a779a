/*
 * Talks to the server's tracking resources: it reads the recent tracking entries of a route or an
 * event, and posts single locations either as event tracking or as route locations. Every method
 * formats a resource with its ids and the account token, logs the URL with the token masked, and
 * runs one exchange through a new RestTemplate with a GSON converter appended. These converters
 * use a bare GsonBuilder, so dates and numbers take Gson's defaults instead of the date pattern
 * and adapters used for routes and searches.
 */
package kz.garravan.domain.remote;

import android.content.Context;
import android.util.Log;

import com.google.gson.GsonBuilder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import kz.garravan.R;
import kz.garravan.domain.model.Result;
import kz.garravan.domain.model.State;
import kz.garravan.domain.model.Tracking;
import kz.garravan.domain.model.TrackingEventLocation;
import kz.garravan.domain.model.TrackingRouteLocation;
import kz.garravan.domain.serialize.GSONHttpMessageConverter;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.web.client.RestTemplate;

public class TrackingApi extends ApiClient {

    public TrackingApi(Context ctx) {
        super(ctx);
    }

    /**
     * Returns the route's latest tracking entries as a new mutable list. The resource takes the
     * route id first and the token second.
     */
    public List fetchLastTracking(long routeId) {
        // The base URI is part of the format pattern, so a literal '%' in it would be read as a
        // format specifier.
        String uri = String.format(getBaseUri() + this.getString(R.string.api_tracking_last), routeId, accountKey);
        // The token is masked so it does not end up in the log
        Log.d(logTag, uri.replace(String.valueOf(accountKey), "***"));

        // The GET carries headers only; the entity has no body.
        RestTemplate template = new RestTemplate(getRequestFactory());
        HttpHeaders requestHeaders = new HttpHeaders();
        requestHeaders.setContentType(MediaType.APPLICATION_JSON);
        requestHeaders.set("X-Requested-With", "XMLHttpRequest");
        HttpEntity<?> requestEntity = new HttpEntity<Object>(requestHeaders);

        GsonBuilder gsonBuilder = new GsonBuilder();
        template.getMessageConverters().add(new GSONHttpMessageConverter(gsonBuilder));
        // A 4xx or 5xx status makes exchange throw before the array is copied; an empty array
        // yields an empty list.
        ResponseEntity<Tracking[]> response = template.exchange(uri, HttpMethod.GET, requestEntity, Tracking[].class);
        List result = new ArrayList();
        result.addAll(Arrays.asList(response.getBody()));
        return result;
    }

    public boolean sendTrackingEvent(TrackingEventLocation location) {
        // Only the token goes into the URL; the location itself is sent as the JSON body.
        String uri = String.format(getBaseUri() + this.getString(R.string.api_events_tracking_send), accountKey);
        Log.d(logTag, location.toString());
        Log.d(logTag, uri.replace(String.valueOf(accountKey), "***"));

        RestTemplate template = new RestTemplate(getRequestFactory());
        HttpHeaders requestHeaders = new HttpHeaders();
        requestHeaders.setContentType(MediaType.APPLICATION_JSON);
        requestHeaders.set("X-Requested-With", "XMLHttpRequest");
        HttpEntity<?> requestEntity = new HttpEntity<Object>(location, requestHeaders);

        GsonBuilder gsonBuilder = new GsonBuilder();
        template.getMessageConverters().add(new GSONHttpMessageConverter(gsonBuilder));
        // The reply's status flag is the return value, so a send is reported as failed either by
        // false from the server or by an exception from exchange.
        ResponseEntity<State> response = template.exchange(uri, HttpMethod.POST, requestEntity, State.class);
        State state = response.getBody();
        return state.getStatus();
    }

    public boolean insertTrackingLocation(TrackingRouteLocation location) {
        String uri = String.format(getBaseUri() + this.getString(R.string.api_location_insert), accountKey);
        Log.d(logTag, location.toString());
        Log.d(logTag, uri.replace(String.valueOf(accountKey), "***"));

        RestTemplate template = new RestTemplate(getRequestFactory());
        HttpHeaders requestHeaders = new HttpHeaders();
        requestHeaders.setContentType(MediaType.APPLICATION_JSON);
        requestHeaders.set("X-Requested-With", "XMLHttpRequest");
        HttpEntity<?> requestEntity = new HttpEntity<Object>(location, requestHeaders);

        GsonBuilder gsonBuilder = new GsonBuilder();
        template.getMessageConverters().add(new GSONHttpMessageConverter(gsonBuilder));
        // Same POST shape as sendTrackingEvent against the location insert resource, reading a
        // Result whose success flag is returned.
        ResponseEntity<Result> response = template.exchange(uri, HttpMethod.POST, requestEntity, Result.class);
        Result state = response.getBody();
        return state.getSuccess();
    }

    /**
     * Returns the latest tracking entries of the event as a new mutable list. The resource takes
     * the event id first and the token second.
     */
    public List fetchAllTrackingEvents(long eventId) {
        String uri = String.format(getBaseUri() + this.getString(R.string.api_events_tracking_all), eventId, accountKey);
        Log.d(logTag, uri.replace(String.valueOf(accountKey), "***"));

        RestTemplate template = new RestTemplate(getRequestFactory());
        HttpHeaders requestHeaders = new HttpHeaders();
        requestHeaders.setContentType(MediaType.APPLICATION_JSON);
        requestHeaders.set("X-Requested-With", "XMLHttpRequest");
        HttpEntity<?> requestEntity = new HttpEntity<Object>(requestHeaders);

        GsonBuilder gsonBuilder = new GsonBuilder();
        template.getMessageConverters().add(new GSONHttpMessageConverter(gsonBuilder));
        // Same GET and copy as fetchLastTracking, so the caller gets a new resizable list.
        ResponseEntity<Tracking[]> response = template.exchange(uri, HttpMethod.GET, requestEntity, Tracking[].class);
        List result = new ArrayList();
        result.addAll(Arrays.asList(response.getBody()));
        return result;
    }


}
