/*
 * Sends the app's event requests to a remote HTTP server and turns the replies into model objects.
 * Every method follows the same steps: it builds the URL from the base URI plus an endpoint
 * pattern from the string resources, fills the pattern with String.format, builds a new
 * RestTemplate, attaches a body and headers, and makes one blocking call. The only shared state is
 * what each method reads from ApiClient. Each call builds its own template and converters, so
 * calls need no order and leave nothing behind. A non-2xx reply reaches the caller as an exception
 * from RestTemplate's default error handler, not as a return value.
 */
package kz.garravan.domain.remote;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import kz.garravan.R;
import kz.garravan.domain.model.Event;
import kz.garravan.domain.model.EventCategory;
import kz.garravan.domain.model.EventDescription;
import kz.garravan.domain.model.EventFilter;
import kz.garravan.domain.model.EventID;
import kz.garravan.domain.model.EventInsert;
import kz.garravan.domain.model.EventInvite;
import kz.garravan.domain.model.EventInviteState;
import kz.garravan.domain.model.EventJoin;
import kz.garravan.domain.model.EventPhoto;
import kz.garravan.domain.model.EventPhotoID;
import kz.garravan.domain.model.EventSendInvite;
import kz.garravan.domain.model.Result;
import kz.garravan.domain.model.State;
import kz.garravan.domain.serialize.BooleanSerializer;
import kz.garravan.domain.serialize.GSONHttpMessageConverter;

import org.springframework.core.io.FileSystemResource;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.http.client.HttpComponentsClientHttpRequestFactory;
import org.springframework.http.converter.FormHttpMessageConverter;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;
import org.springframework.web.client.RestTemplate;

/**
 * logTag, accountKey, getBaseUri, getRequestFactory, getString and getContext are inherited from
 * ApiClient. Methods here only read them and never assign them.
 */
public class EventApi extends ApiClient{

    public EventApi(Context context) {
        super(context);
    }

    public EventApi(Context context,HttpComponentsClientHttpRequestFactory requestFactory) {
        super(context,requestFactory);
    }

    /**
     * Fetches one event by posting its id rather than putting the id in the URL. The server's JSON
     * reply is read directly into an Event.
     */
    public Event getEvent(long eventId) {
        Log.d(logTag,"getEvent");
        String url = getBaseUri() + getString(R.string.api_events_get);
        // accountKey is the only format argument here, so the endpoint pattern must need at most
        // one. If the pattern has a second placeholder, String.format throws
        // MissingFormatArgumentException before any request is sent.
        url = String.format(url, accountKey);
        Log.d(logTag,url);
        RestTemplate template = new RestTemplate(getRequestFactory());
        HttpHeaders headers = new HttpHeaders();
        headers.setContentType(MediaType.APPLICATION_JSON);
        headers.set("X-Requested-With", "XMLHttpRequest");

        EventID body = new EventID(eventId);
        HttpEntity<EventID> httpEntity = new HttpEntity<EventID>(body, headers);
        // The Gson converter is added after the converters the template already holds.
        // RestTemplate tries converters in list order, so it is used only for types no earlier
        // converter accepts.
        template.getMessageConverters().add(new GSONHttpMessageConverter());
        ResponseEntity<Event> response = template.exchange(url, HttpMethod.POST, httpEntity, Event.class);

        return response.getBody();
    }

    /**
     * Creates an event on the server and copies the id the server assigns into the Event that was
     * passed in. The same object is returned, so the caller's instance is changed in place.
     */
    public Event createEvent(Event event) {

        String url = getBaseUri() + getString(R.string.api_events_new);
        url = String.format(url, accountKey);
        Log.d(logTag,url);
        Log.d(logTag,event.toString());

        RestTemplate template = new RestTemplate(getRequestFactory());
        HttpHeaders headers = new HttpHeaders();
        headers.setContentType(MediaType.APPLICATION_JSON);
        headers.set("X-Requested-With", "XMLHttpRequest");

        // The event is wrapped in EventInsert before sending, so the JSON has the wrapper's shape
        // rather than Event's own shape. editEvent, by contrast, sends the Event unwrapped.
        EventInsert body = new EventInsert(event);
        HttpEntity<EventInsert> httpEntity = new HttpEntity<EventInsert>(body, headers);
        template.getMessageConverters().add(new GSONHttpMessageConverter());
        ResponseEntity<EventID> response = template.exchange(url, HttpMethod.POST, httpEntity, EventID.class);

        Log.d(logTag, "Response " +response.getBody());
        // Only the id is taken from the reply; the caller's other fields are left unchanged.
        event.setEventId(response.getBody().getEventId());
        return event;
    }

    /**
     * Uploads one local image file as multipart form data and returns the photo record the server
     * sends back.
     */
    public EventPhoto uploadPhoto(long eventId,EventPhoto eventPhoto) {

        String url = getBaseUri() + getString(R.string.api_events_photos_upload);
        // Two arguments are filled by position: the account key first, then the event id. For
        // example, key K and event 42 fill the pattern's first and second placeholders in that
        // order.
        url = String.format(url, accountKey, eventId);
        Log.d(logTag, url);

        HttpHeaders headers = new HttpHeaders();
        // Only the multipart content type is set here; this request does not carry the
        // X-Requested-With header that the JSON calls add.
        headers.setContentType(MediaType.MULTIPART_FORM_DATA);

        MultiValueMap<String, Object> parts = new LinkedMultiValueMap<String, Object>();
        // The server reads the file from the form field named uploadfile. getLocalPath must point
        // to a readable file, because the file is opened when the request body is written.
        parts.add("uploadfile", new FileSystemResource(eventPhoto.getLocalPath()));


        // Create the request entity with the multi-part form data
        HttpEntity<MultiValueMap<String, Object>> requestEntity = new HttpEntity<MultiValueMap<String, Object>>(parts, headers);

        // Create a new RestTemplate instance
        RestTemplate template = new RestTemplate(getRequestFactory());
        // Add the form and JSON message converters
        FormHttpMessageConverter formMessageConverter =  new FormHttpMessageConverter();
        // The form converter writes the MultiValueMap as multipart parts, and the Gson converter
        // reads the JSON reply into EventPhoto.
        GSONHttpMessageConverter gsonMessageConverter =  new GSONHttpMessageConverter();
        template.getMessageConverters().add(formMessageConverter);
        template.getMessageConverters().add(gsonMessageConverter);

        // Make the multipart HTTP POST request and read the response as an EventPhoto
        ResponseEntity<EventPhoto> response = template.exchange(url, HttpMethod.POST, requestEntity, EventPhoto.class);
        Log.d(logTag, "Response " +response.getBody());
        return response.getBody();
    }

    /**
     * Attaches a text description to an event and returns the server's State reply unchanged.
     */
    public State addDescription(long eventId,String description) {
        String url = getBaseUri() + getString(R.string.api_events_description_new);
        url = String.format(url, accountKey);
        Log.d(logTag,url);
        RestTemplate template = new RestTemplate(getRequestFactory());

        HttpHeaders headers = new HttpHeaders();
        headers.setContentType(MediaType.APPLICATION_JSON);
        headers.set("X-Requested-With", "XMLHttpRequest");
        EventDescription eventDescription = new EventDescription(eventId,description);
        HttpEntity<EventDescription> entity = new HttpEntity<EventDescription>(eventDescription, headers);

        // A plain GsonBuilder keeps Gson's default settings: no date format, no custom adapters,
        // and null fields are left out.
        GsonBuilder gsonb = new GsonBuilder();

        template.getMessageConverters().add(new GSONHttpMessageConverter(gsonb));
        ResponseEntity<State> response = template.exchange(url, HttpMethod.POST, entity, State.class);

        Log.d(logTag, "Response " + response.getBody());
        return response.getBody();
    }

    /**
     * Removes one photo from an event. The server identifies the photo by both the event id and
     * the photo id in the JSON body.
     */
    public void removePhoto(long eventId,long photoId) {

        EventID body = new EventID(eventId);

        String url = getBaseUri() + getString(R.string.api_events_photos_remove);
        url = String.format(url, accountKey);
        Log.d(logTag,"URL:"+url);
        Log.d(logTag, "eventId =" + eventId + " photoId=" + photoId);

        RestTemplate template = new RestTemplate(getRequestFactory());
        HttpHeaders headers = new HttpHeaders();
        headers.setContentType(MediaType.APPLICATION_JSON);
        headers.set("X-Requested-With", "XMLHttpRequest");

        EventPhotoID eventPhotoID = new EventPhotoID(eventId,photoId);
        HttpEntity<EventPhotoID> httpEntity = new HttpEntity<EventPhotoID>(eventPhotoID,headers);

        GsonBuilder gsonb = new GsonBuilder();
        template.getMessageConverters().add(new GSONHttpMessageConverter(gsonb));


        // The Result reply is read but not passed back, so the caller learns of a failure only
        // through an exception.
        ResponseEntity<Result> response = template.exchange(url, HttpMethod.POST, httpEntity, Result.class);
    }

    /**
     * Sends invitations from one event to every user id in the array.
     */
    public void sendInvites(long eventId,long[] userIds) {
        EventSendInvite sendInvites = new EventSendInvite(eventId,userIds);


        String url = getBaseUri() + getString(R.string.api_events_invites_send);
        url = String.format(url, accountKey);
        Log.d(logTag,"URL:"+url);
        // This Gson instance only turns the body into text for the log line below; the request
        // body itself is written by the template's converters.
        Gson gson = new GsonBuilder().create();
        Log.d(logTag,"BODY:"+ gson.toJson(sendInvites, EventSendInvite.class));

        RestTemplate template = new RestTemplate(getRequestFactory());
        HttpHeaders headers = new HttpHeaders();
        headers.setContentType(MediaType.APPLICATION_JSON);
        headers.set("X-Requested-With", "XMLHttpRequest");

        template.getMessageConverters().add(new GSONHttpMessageConverter());

        // postForLocation takes the EventSendInvite object as the body, picks a converter by its
        // type, and drops the Location header it returns.
        template.postForLocation(url, sendInvites);

    }
    /**
     * Changes the state of one invitation. The status string is sent exactly as given, and the
     * returned boolean is the status flag from the server's State reply.
     */
    public boolean changeInviteState(long inviteId,long eventId,String status) {

        Log.d(logTag, "changeInviteState");

        String url = getBaseUri() + getString(R.string.api_events_invites_state_set);
        url = String.format(url, accountKey);
        Log.d(logTag,url);

        EventInviteState eventInviteState = new EventInviteState(inviteId,eventId,status);
        RestTemplate template = new RestTemplate(getRequestFactory());
        HttpHeaders headers = new HttpHeaders();
        headers.setContentType(MediaType.APPLICATION_JSON);
        headers.set("X-Requested-With", "XMLHttpRequest");
        HttpEntity<EventInviteState> httpEntity = new HttpEntity<EventInviteState>(eventInviteState, headers);
        GsonBuilder gsonb = new GsonBuilder();
        template.getMessageConverters().add(new GSONHttpMessageConverter(gsonb));
        ResponseEntity<State> response = template.exchange(url, HttpMethod.POST, httpEntity, State.class);

        return (response.getBody().getStatus());
    }

    /**
     * Sends the whole Event as the JSON body. The event id the server returns then overwrites the
     * event's own id, and the same instance is returned.
     */
    public Event editEvent(Event event) {
        String url = getBaseUri() + getString(R.string.api_events_edit);
        url = String.format(url, accountKey);
        Log.d(logTag,url);

        RestTemplate template = new RestTemplate(getRequestFactory());
        HttpHeaders headers = new HttpHeaders();
        headers.setContentType(MediaType.APPLICATION_JSON);
        headers.set("X-Requested-With", "XMLHttpRequest");
        HttpEntity<Event> entity = new HttpEntity<Event>(event, headers);

        template.getMessageConverters().add(new GSONHttpMessageConverter());
        ResponseEntity<EventID> response = template.exchange(url, HttpMethod.POST, entity, EventID.class);

        event.setEventId(response.getBody().getEventId());

        return event;
    }
    /**
     * Joins an event through the same endpoint leaveEvent uses; only the direction string in the
     * body differs.
     */
    public boolean joinEvent(long eventId) {

        String url = getBaseUri()+getString(R.string.api_events_join);
        url = String.format(url, accountKey);
        Log.d(logTag,url);

        // IN marks a join. leaveEvent sends OUT in the same field.
        EventJoin body = new EventJoin(eventId,"IN");
        RestTemplate template = new RestTemplate(getRequestFactory());
        HttpHeaders headers = new HttpHeaders();
        headers.setContentType(MediaType.APPLICATION_JSON);
        headers.set("X-Requested-With", "XMLHttpRequest");
        HttpEntity<EventJoin> httpEntity = new HttpEntity<EventJoin>(body, headers);
        GsonBuilder gsonb = new GsonBuilder();
        template.getMessageConverters().add(new GSONHttpMessageConverter(gsonb));
        ResponseEntity<State> response = template.exchange(url, HttpMethod.POST, httpEntity, State.class);


        return (response.getBody().getStatus());

    }

    /**
     * Marks one photo as an event's main photo and returns the success flag from the server's
     * Result reply.
     */
    public boolean setMainPhoto(long eventId,long photoId) {

        String url = getBaseUri()+getString(R.string.api_events_photo_main_set);
        url = String.format(url, accountKey);
        Log.d(logTag,url);


        EventPhotoID eventPhotoID = new EventPhotoID(eventId,photoId);
        RestTemplate template = new RestTemplate(getRequestFactory());
        HttpHeaders headers = new HttpHeaders();
        headers.setContentType(MediaType.APPLICATION_JSON);
        headers.set("X-Requested-With", "XMLHttpRequest");
        HttpEntity<EventPhotoID> httpEntity = new HttpEntity<EventPhotoID>(eventPhotoID, headers);
        GsonBuilder gsonb = new GsonBuilder();
        template.getMessageConverters().add(new GSONHttpMessageConverter(gsonb));
        ResponseEntity<Result> response = template.exchange(url, HttpMethod.POST, httpEntity, Result.class);


        return (response.getBody().getSuccess());

    }

    /**
     * Leaves an event by posting OUT to the join endpoint. The returned boolean is the status flag
     * from the server's reply.
     */
    public boolean leaveEvent(long eventId) {
        String url = getBaseUri()+getString(R.string.api_events_join);
        url = String.format(url, accountKey);
        Log.d(logTag,url);

        EventJoin body = new EventJoin(eventId,"OUT");
        RestTemplate template = new RestTemplate(getRequestFactory());
        HttpHeaders headers = new HttpHeaders();
        headers.setContentType(MediaType.APPLICATION_JSON);
        headers.set("X-Requested-With", "XMLHttpRequest");
        HttpEntity<EventJoin> httpEntity = new HttpEntity<EventJoin>(body, headers);
        GsonBuilder gsonb = new GsonBuilder();
        template.getMessageConverters().add(new GSONHttpMessageConverter(gsonb));
        ResponseEntity<State> response = template.exchange(url, HttpMethod.POST, httpEntity, State.class);


        return (response.getBody().getStatus());
    }

    /**
     * Deletes an event, using an HTTP POST with the event id in the body rather than an HTTP
     * DELETE.
     */
    public void removeEvent(long eventId) {

        EventID body = new EventID(eventId);

        String url = getBaseUri() + getString(R.string.api_events_remove);
        url = String.format(url, accountKey);
        Log.d(logTag, "URL:" + url);

        RestTemplate template = new RestTemplate(getRequestFactory());
        HttpHeaders headers = new HttpHeaders();
        headers.setContentType(MediaType.APPLICATION_JSON);
        headers.set("X-Requested-With", "XMLHttpRequest");
        HttpEntity<EventID> httpEntity = new HttpEntity<EventID>(body,headers);

        template.getMessageConverters().add(new GSONHttpMessageConverter());

        // The EventID object is posted as the body; the returned Location is dropped.
        template.postForLocation(url, body);
    }

    /**
     * Loads events that match a filter built from the Android context. The result is a raw List
     * holding Event objects.
     */
    public List loadAll() {
        Log.d(logTag,"loadAll");
        String url = getBaseUri() + getString(R.string.api_events_all);
        url = String.format(url, accountKey);
        Log.d(logTag,url);
        // EventFilter is built from getContext(), so whatever the filter holds comes from the
        // context at call time.
        EventFilter eventFilter = new EventFilter(getContext());

        RestTemplate template = new RestTemplate(getRequestFactory());
        HttpHeaders headers = new HttpHeaders();
        headers.setContentType(MediaType.APPLICATION_JSON);
        headers.set("X-Requested-With", "XMLHttpRequest");
        HttpEntity<EventFilter> entity = new HttpEntity<EventFilter>(eventFilter, headers);
        GsonBuilder gsonb = new GsonBuilder();

        // serializeNulls makes Gson write null filter fields as JSON null rather than leaving them
        // out, so the server sees every field.
        gsonb.serializeNulls();
        // Dates are read and written as day.month.year hour:minute, with no seconds. MessageApi's
        // pattern includes seconds, so the two cannot be swapped.
        gsonb.setDateFormat("dd.MM.yyyy HH:mm");
        BooleanSerializer booleanSerializer = new BooleanSerializer();
        gsonb.registerTypeAdapter(Boolean.class, booleanSerializer);
        // The same BooleanSerializer is registered for both the boxed and the primitive boolean
        // type, so Boolean and boolean fields are both handled by it.
        gsonb.registerTypeAdapter(boolean.class, booleanSerializer);

        template.getMessageConverters().add(new GSONHttpMessageConverter(gsonb));
        ResponseEntity<Event[]> response = template.exchange(url, HttpMethod.POST, entity, Event[].class);
        ArrayList arrayList = new ArrayList();
        // Arrays.asList gives a fixed-size view of the array. Copying it into an ArrayList gives
        // the caller a list it can add to and remove from.
        arrayList.addAll(Arrays.asList(response.getBody()));
        return arrayList;
    }

    /**
     * Loads the current account's own events with a GET that has no body; only the headers are
     * sent.
     */
    public List loadMyAll() {
        Log.d(logTag, "loadMyAll");
        String url = getBaseUri() + getString(R.string.api_events_my_all);
        url = String.format(url, accountKey);
        Log.d(logTag, url);

        RestTemplate template = new RestTemplate(getRequestFactory());
        HttpHeaders headers = new HttpHeaders();
        headers.setContentType(MediaType.APPLICATION_JSON);
        headers.set("X-Requested-With", "XMLHttpRequest");

        HttpEntity<?> entity = new HttpEntity<Object>(headers);

        ResponseEntity<Event[]> response = null;

        template.getMessageConverters().add(new GSONHttpMessageConverter());
        // Plain Gson settings are used here, so dates in the reply are parsed with Gson's
        // defaults, not the pattern set in loadAll.
        response = template.exchange(url, HttpMethod.GET, entity, Event[].class);
        ArrayList arrayList = new ArrayList();
        arrayList.addAll(Arrays.asList(response.getBody()));
        return arrayList;

    }

    /**
     * Loads the account's invitations with a GET. The raw List holds EventInvite objects.
     */
    public List loadInvitesAll() {
        Log.d(logTag, "loadInvitesAll");
        String url = getBaseUri() + getString(R.string.api_events_invites_all);
        url = String.format(url, accountKey);
        Log.d(logTag, url);

        RestTemplate template = new RestTemplate(getRequestFactory());
        HttpHeaders headers = new HttpHeaders();
        headers.setContentType(MediaType.APPLICATION_JSON);
        headers.set("X-Requested-With", "XMLHttpRequest");

        HttpEntity<?> entity = new HttpEntity<Object>(headers);

        ResponseEntity<EventInvite[]> response = null;

        template.getMessageConverters().add(new GSONHttpMessageConverter());
        response = template.exchange(url, HttpMethod.GET, entity, EventInvite[].class);
        ArrayList arrayList = new ArrayList();
        arrayList.addAll(Arrays.asList(response.getBody()));
        return arrayList;

    }

    /**
     * Loads the list of event categories with a GET. The raw List holds EventCategory objects.
     */
    public List loadCategories() {
        Log.d(logTag, "loadCategories");
        String url = getBaseUri() + getString(R.string.api_events_categories_all);
        url = String.format(url, accountKey);
        Log.d(logTag, url);

        RestTemplate template = new RestTemplate(getRequestFactory());
        HttpHeaders headers = new HttpHeaders();
        headers.setContentType(MediaType.APPLICATION_JSON);
        headers.set("X-Requested-With", "XMLHttpRequest");
        HttpEntity<?> entity = new HttpEntity<Object>(headers);
        ResponseEntity<EventCategory[]> response = null;
        template.getMessageConverters().add(new GSONHttpMessageConverter());

        response = template.exchange(url, HttpMethod.GET, entity, EventCategory[].class);
        ArrayList arrayList = new ArrayList();
        arrayList.addAll(Arrays.asList(response.getBody()));
        return arrayList;

    }

}
