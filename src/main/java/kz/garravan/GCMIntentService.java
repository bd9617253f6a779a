/*
 * Handles push messages on IntentService's worker thread: onHandleIntent checks the GCM message
 * type and the "type" extra and dispatches to one handler per type. Handlers parse string extras,
 * then write local data either through content provider batches on the "kz.garravan" authority or
 * through EventSync and InviteSync. Results are surfaced as notifications, ordered broadcasts
 * whose final receivers decide what the user sees, bus events, or a change notification on the
 * counter URI. onHandleIntent ends by calling completeWakefulIntent to release the wake lock
 * GCMBroadcastReceiver took.
 */
package kz.garravan;

import android.app.IntentService;
import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.OperationApplicationException;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import kz.garravan.account.AccountHelper;
import kz.garravan.bus.BusHolder;
import kz.garravan.bus.StatusChangedEvent;
import kz.garravan.domain.model.Dialog;
import kz.garravan.domain.model.Event;
import kz.garravan.domain.model.EventInvite;
import kz.garravan.domain.model.Message;
import kz.garravan.domain.model.Request;
import kz.garravan.domain.model.Route;
import kz.garravan.domain.remote.RequestClient;
import kz.garravan.domain.serialize.BooleanSerializer;
import kz.garravan.domain.serialize.IntegerSerializer;
import kz.garravan.domain.serialize.LongSerializer;
import kz.garravan.domain.sync.EventSync;
import kz.garravan.domain.sync.InviteSync;
import kz.garravan.provider.CompanionProvider;
import kz.garravan.provider.CounterContract;
import kz.garravan.provider.DialogProvider;
import kz.garravan.provider.EventsContract;
import kz.garravan.provider.MessageProvider;
import kz.garravan.provider.ProfileProvider;
import kz.garravan.provider.RequestProvider;
import kz.garravan.provider.RouteOperations;
import kz.garravan.util.AppPreferences;
import kz.garravan.util.NotificationHelper;

public class GCMIntentService extends IntentService {
	
	static final String TAG = GCMIntentService.class.getSimpleName();

	private Handler handler = new Handler(Looper.getMainLooper());

	public GCMIntentService() {
        // IntentService uses this string as the name of its worker thread.
        super("GCMIntentService");
    }

	/**
	 * The body is empty, so send errors, deleted messages, untyped and unknown payloads have no
	 * effect.
	 */
	private void logUnhandled(String message) {
	}

	/**
	 * Observers of CounterContract.CONTENT_URI get a change callback; it is called after a new
	 * invite, message or request is stored.
	 */
	private void notifyDataChanged() {
		getContentResolver().notifyChange(CounterContract.CONTENT_URI, null);
	}

	private void handleRoutesRecommended(Bundle bundle) {
		String json = bundle.getString("route");
		try {
			GsonBuilder builder = new GsonBuilder();

			// Route dates must follow the pattern day.month.four-digit-year then 24-hour
			// hour:minute, with no seconds.
			builder.setDateFormat("dd.MM.yyyy HH:mm");
			// Adapters go on both primitive and boxed types because Gson matches adapters by exact
			// type, so an Integer adapter alone would not apply to int fields.
			builder.registerTypeAdapter(Boolean.class, new BooleanSerializer());
			builder.registerTypeAdapter(int.class, new IntegerSerializer());
			builder.registerTypeAdapter(Integer.class, new IntegerSerializer());
			builder.registerTypeAdapter(long.class, new LongSerializer());
			builder.registerTypeAdapter(Long.class, new LongSerializer());

			Gson gson = builder.create();
			Route route = gson.fromJson(json, Route.class);

			ContentResolver resolver = getContentResolver();

			ArrayList<ContentProviderOperation> batch = new ArrayList<>();
			RouteOperations routeOps = new RouteOperations(getApplicationContext());
			CompanionProvider companionProvider = new CompanionProvider(getApplicationContext());

			batch.add(routeOps.buildUpsertOperation(route));

			if (!batch.isEmpty()) {
				try {
					resolver.applyBatch("kz.garravan", batch);
					// The notification runs only if applyBatch returns without throwing.
					NotificationHelper.showRouteNotification(this, route);
				} catch (RemoteException e) {
					Log.e(TAG, "RemoteException", e);
				} catch (OperationApplicationException e) {
					Log.e(TAG, "OperationApplicationException", e);
				}

				Log.d(TAG, "applyBatch success");
			}
		} catch (Exception e) {
			Log.e(TAG, "onRoutesRecommendedNew", e);
		}
	}

	private void handleEventChanged(Bundle bundle) {
		Long eventId = Long.valueOf(bundle.getString("event_id"));

		EventSync service = new EventSync(this);
		// Only EventSync.syncEvent runs here; there is no try block, so an exception goes straight
		// up to onHandleIntent.
		service.syncEvent(eventId);
	}

	private void handleEventCanceled(Bundle bundle) {
		Long eventId = Long.valueOf(bundle.getString("event_id"));

		ContentResolver resolver = getContentResolver();
		// A cancel only deletes the local event row; nothing is fetched from the server.
		resolver.delete(EventsContract.eventUri(eventId), null, null);
	}

	private void handleEventInviteNew(Bundle bundle) {
		Long eventId = Long.valueOf(bundle.getString("event_id"));
		Long inviteId = Long.valueOf(bundle.getString("invite_id"));

		Log.d(TAG, "onEventsInviteNew eventId=" + eventId + " inviteId=" + inviteId);
		
		InviteSync service = new InviteSync(this);
		
		// When an invite for this event is already stored, nothing happens, so a repeated push
		// shows no second notification.
		EventInvite existingInvite = service.findByEventId(eventId);
		if (existingInvite == null) {
			try {
				boolean success = service.syncInvites();
				if (success) {
					EventInvite invite = service.findByEventId(eventId);
					if (invite != null) {
						notifyDataChanged();
						NotificationHelper.showInviteNotification(this, invite);
						// Recorded only when the invite is found after a successful sync.
						AppPreferences.setInviteLastId(this, invite.getInviteId());
					}
				}
			} catch (Exception e) {
				Log.e(TAG, "onEventsInviteNew", e);
			}
		}
	}
	
	private void handleEventInviteChanged(Bundle bundle) {
		// Missing keys fall back to "-1" instead of null, so Long.valueOf still gets a number.
		Long eventId = Long.valueOf(bundle.getString("event_id", "-1"));
		Long userId = Long.valueOf(bundle.getString("user_id", "-1"));
		String statusCode = bundle.getString("status_code");

		EventSync eventSync = new EventSync(this);

		try {
			eventSync.syncEvent(eventId);

			StatusChangedEvent event = new StatusChangedEvent(eventId, 
					userId, statusCode);
			// The bus event is posted only after syncEvent returns; if it throws, the catch skips
			// the post.
			BusHolder.getBus().post(event);
		} catch (Exception e) {
			Log.e(TAG, "onEventsInviteNew", e);
		}		
	}

	private void handleEventNavigation(Bundle bundle) {
		Long eventId = Long.valueOf(bundle.getString("event_id"));

		Log.d(TAG, "onEventsNavigation " + eventId);

		EventSync service = new EventSync(this);
		try {
			// The notification needs both a successful sync and a readable local copy of the
			// event.
			if (service.syncEvent(eventId)) {
				Event event = service.getLocalEvent(eventId);
				if (event != null) {
					NotificationHelper.showEventTrackingNotification(this, event);
				}
			}
		} catch (Exception e) {
			Log.e(TAG, "onEventsInviteNew", e);
		}
	}

	private void handleEventReminding(Bundle bundle) {
		Long eventId = Long.valueOf(bundle.getString("event_id"));

		Log.d(TAG, "onEventsReminding " + eventId);

		EventSync service = new EventSync(this);
		try {
			// Same pattern as navigation: sync, reload locally, then show the reminder.
			if (service.syncEvent(eventId)) {
				Event event = service.getLocalEvent(eventId);
				if (event != null) {
					NotificationHelper.showEventReminder(this, event);
				}
			}
		} catch (Exception e) {
			Log.e(TAG, "onEventsInviteNew", e);
		}
	}

	protected void handleMessagesNew(Bundle bundle) {
		Log.d(TAG, "onMessagesNew");

		try {
			Message message = new Message();
			message.setMessageId(Long.valueOf(bundle.getString("message_id")));
			message.setMessageText(bundle.getString("message_text"));
			String sDate = bundle.getString("message_date");

			// This pattern includes seconds, unlike the status date pattern; a ParseException here
			// stops the handler before anything is written.
			SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss");
			Date messageDate = sdf.parse(sDate);
			message.setMessageDate(messageDate);
			// An incoming push message is always stored as unread with type "in".
			message.setReaded(false);
			message.setType("in");

			long userId = Long.parseLong(bundle.getString("sender_user_id"));
			Dialog dialog = new Dialog();
			dialog.setUserId(userId);
			dialog.setLastMessageText(bundle.getString("message_text"));
			dialog.setLastMessageDate(messageDate);
			dialog.setHasUnreaded(true);
			dialog.setName(bundle.getString("name"));
			dialog.setSurname(bundle.getString("surname"));
			dialog.setPhoto(bundle.getString("photo"));
			dialog.setGender(Integer.valueOf(bundle.getString("gender")));
			
			// "true" or "1" in any letter case means online, and any other value means offline; if
			// the key is absent, setOnline is never called.
			if (bundle.containsKey("is_online")) {
				String isOnline = bundle.getString("is_online");
				if (isOnline.equalsIgnoreCase("true") || isOnline.equalsIgnoreCase("1")) {
					dialog.setOnline(true);
				} else {
					dialog.setOnline(false);
				}
			}

			ContentResolver resolver = getContentResolver();

			MessageProvider messageProvider = new MessageProvider(getApplicationContext());
			DialogProvider dialogProvider = new DialogProvider(getApplicationContext());
			ProfileProvider profileProvider = new ProfileProvider(getApplicationContext());

			// Messages are deduplicated by id: a known id skips the write, the broadcast and the
			// change notification.
			if (!messageProvider.existsMessage(message.getMessageId())) {
				ArrayList<ContentProviderOperation> batch = new ArrayList<>();

				// applyBatch runs the operations in list order: dialog insert or update, then
				// profile, then the message itself.
				if (!dialogProvider.existsDialog(userId)) {
					batch.add(dialogProvider.insertDialog(dialog));
				} else {
					batch.add(dialogProvider.updateDialog(dialog));
				}

				if (profileProvider.existsProfile(dialog.getUserId())) {
					batch.add(profileProvider.updateDialogProfile(dialog));
				} else {
					batch.add(profileProvider.insertDialogProfile(dialog));
				}

				batch.add(messageProvider.insertMessage(message, userId));

				if (!batch.isEmpty()) {
					resolver.applyBatch("kz.garravan", batch);

					Log.d(TAG, "applyBatch success");
				}

				Intent broadcast = new Intent("kz.garravan.ACTION_MESSAGES_NEW");
				broadcast.putExtra("message_id", message.getMessageId());
				broadcast.putExtra("user_id", userId);

				// Sent as an ordered broadcast with initial result code 0; MessagesNewReceiver
				// runs last and sees whatever code earlier receivers set.
				sendOrderedBroadcast(broadcast, null, 
						new MessagesNewReceiver(this, message, dialog), null, 0, null, null);
				notifyDataChanged();
			}
		} catch (RemoteException e) {
			Log.e(TAG, "onRequestsNew", e);
		} catch (OperationApplicationException e) {
			Log.e(TAG, "onRequestsNew", e);
		} catch (ParseException e) {
			Log.e(TAG, "ParseException", e);
		} catch (Exception e) {
			Log.e(TAG, "Exception", e);
		}

	}

	protected void handleRequestsNew(Bundle bundle) {
		Log.d(TAG, "onRequestsNew");

		String json = bundle.getString("request");
		try {
			// The payload is parsed with RequestClient's builder, so push JSON uses the same
			// adapters as the remote client.
			GsonBuilder builder = RequestClient.createGsonBuilder();
			Gson gson = builder.create();
			Request request = gson.fromJson(json, Request.class);


			ContentResolver resolver = getContentResolver();

			ArrayList<ContentProviderOperation> batch = new ArrayList<>();
			RequestProvider requestProvider = new RequestProvider(getApplicationContext());
			ProfileProvider profileProvider = new ProfileProvider(getApplicationContext());
			RouteOperations routeOps = new RouteOperations(getApplicationContext());
			CompanionProvider companionProvider = new CompanionProvider(getApplicationContext());

			// The signed-in account's id is the default owner for each route stored below.
			final long userId = AccountHelper.getUserId(getApplicationContext());
			
			// If companion routes already exist for this request id, the whole insert and
			// broadcast are skipped.
			if (requestProvider.hasCompanionRoutes(request.getRequestId())) {
				Log.d(TAG, "Request Already Exsists requestId=" + request.getRequestId());
			} else {

				batch.add(requestProvider.insertRequest(request));
				batch.add(profileProvider.upsertRequestProfile(request));

				if (request.getSenderRoute() != null) {
					Route senderRoute = request.getSenderRoute();
					// For example, with account id 7 and a sender route marked owner with user id
					// 42, the route is stored for 42; if it is not marked owner, it is stored for
					// 7.
					long routeUserId = userId;
					if (senderRoute.isOwner()) {
						routeUserId = senderRoute.getUserId();
					}
					batch.add(routeOps.buildUpsertOperation(senderRoute));
					batch.add(companionProvider.upsertRoute(senderRoute, routeUserId));
				}

				if (request.getRecipientRoute() != null) {
					Route recipientRoute = request.getRecipientRoute();
					long routeUserId = userId;
					if (recipientRoute.isOwner()) {
						routeUserId = recipientRoute.getUserId();
					}
					batch.add(routeOps.buildUpsertOperation(recipientRoute));
					batch.add(companionProvider.upsertRoute(recipientRoute, routeUserId));
				}

				if (!batch.isEmpty()) {
					resolver.applyBatch("kz.garravan", batch);

					Log.d(TAG, "applyBatch success");
				}

				Intent broadcast = new Intent("kz.garravan.ACTION_REQUESTS_NEW");
				broadcast.putExtra("request_id", request.getRequestId());

				// RequestsNewReceiver runs last and picks between an avatar-loading notification
				// and a plain sound from the final result code.
				sendOrderedBroadcast(broadcast, null, new RequestsNewReceiver(this, request), null, 0, null, null);
				notifyDataChanged();
			}
		} catch (RemoteException e) {
			Log.e(TAG, "onRequestsNew", e);
		} catch (OperationApplicationException e) {
			Log.e(TAG, "onRequestsNew", e);
		} catch (Exception e) {
			Log.e(TAG, "Exception", e);
		}
	}

	protected void handleRequestsStateChanged(Bundle bundle) {
		Log.d(TAG, "onRequestsStateChanged");

		Long requestId = Long.valueOf(bundle.getString("request_id"));
		Long statusId = Long.valueOf(bundle.getString("status_id"));
		String statusName = bundle.getString("status_name");
		String sDate = bundle.getString("status_date");
		// Starts as the current time, so a status date that fails to parse leaves the status
		// stamped with now.
		Date statusDate = new Date();
		SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy HH:mm");
		try {
			statusDate = sdf.parse(sDate);
		} catch (ParseException e) {
			Log.e(TAG, "ParseException", e);
		}

		ContentResolver resolver = getContentResolver();

		ArrayList<ContentProviderOperation> batch = new ArrayList<>();
		RequestProvider requestProvider = new RequestProvider(getApplicationContext());

		batch.add(requestProvider.updateRequestStatus(requestId, statusId, statusName, statusDate));

		if (!batch.isEmpty()) {
			try {
				resolver.applyBatch("kz.garravan", batch);
			} catch (RemoteException e) {
				Log.e(TAG, "RemoteException", e);
				// Returning here skips the broadcasts below, so listeners are not told about a
				// status that was not stored.
				return;
			} catch (OperationApplicationException e) {
				Log.e(TAG, "OperationApplicationException", e);
				return;
			}

			Log.d(TAG, "applyBatch success");
		}


		// Only the OK and TERMINATED statuses broadcast; any other status id just updates the
		// stored request.
		if (statusId == Request.REQUEST_STATUS_OK) {
			// These broadcasts go out only after the status write above succeeds.
			Intent recommendationIntent = new Intent("kz.garravan.ACTION_ROUTES_LIST_CHANGED");
			// Both statuses send the same two actions, but with different final receivers: OK uses
			// RoutesListChangedReceiver and GcmPassiveReceiver, TERMINATED uses GcmIdleReceiver
			// and GcmSilentReceiver.
			sendOrderedBroadcast(recommendationIntent, null, new RoutesListChangedReceiver(this), null, 0, null, null);

			Intent requestsIntent = new Intent("kz.garravan.ACTION_COMPANIONS_LIST_CHANGED");
			sendOrderedBroadcast(requestsIntent, null, new GcmPassiveReceiver(this), null, 0, null, null);
		} else if (statusId == Request.REQUEST_STATUS_TERMINATED) {
			Intent recommendationIntent = new Intent("kz.garravan.ACTION_ROUTES_LIST_CHANGED");
			sendOrderedBroadcast(recommendationIntent, null, new GcmIdleReceiver(this), null, 0, null, null);

			Intent requestsIntent = new Intent("kz.garravan.ACTION_COMPANIONS_LIST_CHANGED");
			sendOrderedBroadcast(requestsIntent, null, new GcmSilentReceiver(this), null, 0, null, null);
		}

	}

    @Override
    protected void onHandleIntent(Intent intent) {
		Log.d(TAG, "onHandleIntent");

        Bundle extras = intent.getExtras();
        GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
        // getMessageType tells errors and deletions from ordinary data messages; only data
        // messages reach the type dispatch.
        String messageType = gcm.getMessageType(intent);

        if (!extras.isEmpty()) {  // has effect of unparcelling Bundle
            if (GoogleCloudMessaging.MESSAGE_TYPE_SEND_ERROR.equals(messageType)) {
				logUnhandled(extras.toString());
            } else if (GoogleCloudMessaging.MESSAGE_TYPE_DELETED.equals(messageType)) {
				logUnhandled(extras.toString());
            } else if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE.equals(messageType) && extras != null) {
				Log.i(TAG, "Received: " + extras.toString());
				// The "type" extra is matched by exact, case-sensitive string; an unmatched value
				// goes to logUnhandled.
				String type = extras.getString("type");
				Log.d(TAG, "Type=" + type);
				if (TextUtils.isEmpty(type)) {
					logUnhandled(extras.toString());
				} else if (type.equals("kz.garravan.android.MESSAGES_NEW")) {
					handleMessagesNew(extras);
				} else if (type.equals("kz.garravan.android.REQUESTS_NEW")) {
					handleRequestsNew(extras);
				} else if (type.equals("kz.garravan.android.REQUESTS_STATE_CHANGED")) {
					handleRequestsStateChanged(extras);
				} else if (type.equals("kz.garravan.android.ROUTES_RECOMMENDED_NEW")) {
					handleRoutesRecommended(extras);
				} else if (type.equals("kz.garravan.android.EVENT_CHANGED")) {
					handleEventChanged(extras);
				} else if (type.equals("kz.garravan.android.EVENT_CANCELED")) {
					handleEventCanceled(extras);
				} else if (type.equals("kz.garravan.android.EVENT_INVITE_NEW")) {
					handleEventInviteNew(extras);
				} else if (type.equals("kz.garravan.android.EVENT_REMINDING")) {
					handleEventReminding(extras);
				} else if (type.equals("kz.garravan.android.EVENT_NAVIGATION")) {
					handleEventNavigation(extras);
				} else if (type.equals("kz.garravan.android.EVENT_INVITE_CHANGE_STATE")) {
					handleEventInviteChanged(extras);
				} else {
					logUnhandled(extras.toString());
				}
            } else {
				logUnhandled(extras.toString());
			}
        }

        // Release the wake lock provided by the WakefulBroadcastReceiver.
		GCMBroadcastReceiver.completeWakefulIntent(intent);
    }

}
