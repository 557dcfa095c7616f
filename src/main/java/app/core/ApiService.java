/*
 * Declares the server's REST endpoints as a Retrofit interface: each method pairs an HTTP verb
 * with a relative path, fills any {placeholders} in the path from @Path arguments, and sends the
 * other arguments as URL query parameters. The exceptions are login, which posts form fields, and
 * the two payment calls, which send a RequestWrapper as the request body. Every method returns an
 * unexecuted Call of a ResponseWrapper around the expected model, so nothing goes over the network
 * until a caller executes or enqueues it. Several methods share one verb and path and differ only
 * in which parameters they send or which type the response is read into.
 */
package app.core;

import com.tortenix.common.data.model.Child;
import com.tortenix.common.data.model.Device;
import com.tortenix.common.data.model.DynamicObject;
import com.tortenix.common.data.model.RequestWrapper;
import com.tortenix.common.data.model.ResponseWrapper;
import com.tortenix.common.data.model.Settings;
import com.tortenix.common.data.model.User;
import com.tortenix.parent.data.model.AppOfConcernAndroid;
import com.tortenix.parent.data.model.AppOfConcernIOS;
import com.tortenix.parent.data.model.NotificationPreferences;
import com.tortenix.parent.data.model.ParentDynamicObject;
import com.tortenix.parent.data.model.billing.ProductFromServer;
import com.tortenix.parent.data.model.billing.SubscriptionErrorForServer;
import com.tortenix.parent.data.model.billing.SubscriptionForServer;

import java.util.Date;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.PATCH;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

/**
 * Interface that declares endpoints consumed from the server
 */
public interface ApiService {

    /**
     * Needs no arguments or path ids, so it is one of the few calls that can be built before any
     * child or device is known.
     */
    @GET("api/parents/android_settings")
    Call<ResponseWrapper<Settings>> getAndroidSettings();

    /**
     * The login and password go out as form fields in the request body, not in the URL.
     */
    @FormUrlEncoded
    @POST("api/parents/login")
    Call<ResponseWrapper<User>> login(@Field("login") String name, @Field("password") String password);

    /**
     * The email travels as a query parameter on a POST with no body, not as a form field as login
     * does.
     */
    @POST("api/send_password_reset_email")
    Call<ResponseWrapper<ResponseWrapper.ObjectOrError>> sendPasswordResetEmail(@Query("email") String email);

    /**
     * Sends no arguments, so the server can only tell whose session to end from the request
     * itself.
     */
    @POST("api/parents/logout")
    Call<ResponseWrapper<ResponseWrapper.ObjectOrError>> logout();

    /**
     * The response is read into Child, the same type that createChild and updateChild return.
     */
    @GET("api/children_and_devices")
    Call<ResponseWrapper<Child>> getChildrenAndDevices();

    /**
     * Both ids are placed into the path, so the device must be addressed through its owning child.
     */
    @GET("api/children/{childId}/devices/{deviceId}/concerned_apps")
    Call<ResponseWrapper<ParentDynamicObject>> getConcernedApps(@Path("childId") long childId, @Path("deviceId") long deviceId);

    /**
     * Shares its verb and path with updateNetworkFilters. This method always sends all five
     * primitive flags, so each call sets every one of these preferences at once.
     */
    @PATCH("api/children/{childId}/devices/{deviceId}/service_preferences")
    Call<ResponseWrapper<ParentDynamicObject>> updateServicePreferences(@Path("childId") long childId, @Path("deviceId") long deviceId, @Query("sms") boolean sms, @Query("sms_content") boolean smsContent, @Query("contacts") boolean contacts, @Query("phone_calls") boolean phoneCalls, @Query("web_history") boolean webHistory);

    /**
     * Uses the v2 path, keyed by device id alone. `until` is typed as Object, so it is turned into
     * text when the URL is built. Retrofit leaves a query parameter out when its value is null, so
     * passing null sends only the status.
     */
    @PATCH("api/v2/devices/{deviceId}/apps_override")
    Call<ResponseWrapper<ParentDynamicObject>> overrideAppsStatus(@Path("deviceId") long deviceId, @Query("status") String status, @Query("until") Object until);

    /**
     * The package name fills one path segment, and Retrofit percent-encodes it for the URL.
     */
    @GET("api/android_apps/{package}")
    Call<ResponseWrapper<AppOfConcernAndroid>> getAndroidApp(@Path("package") String packageName);

    /**
     * Reads the same preferences that updateDevicePreferences writes, as a generic DynamicObject.
     */
    @GET("api/children/{childId}/devices/{deviceId}/preferences")
    Call<ResponseWrapper<DynamicObject>> getDevicePreferences(@Path("childId") long childId, @Path("deviceId") long deviceId);

    /**
     * Same PATCH path as updateServicePreferences, but these flags are boxed Booleans. A null flag
     * is left out of the query, so a caller can change only network or only adult_media.
     */
    @PATCH("api/children/{childId}/devices/{deviceId}/service_preferences")
    Call<ResponseWrapper<DynamicObject>> updateNetworkFilters(@Path("childId") long childId, @Path("deviceId") long deviceId, @Query("network") Boolean network,  @Query("adult_media") Boolean adult_media);

    /**
     * The subscription goes out as a converted request body inside a RequestWrapper, and the
     * server replies with the updated User.
     */
    @POST("api/android_payments")
    Call<ResponseWrapper<User>> submitAndroidPayment(@Body RequestWrapper<SubscriptionForServer> requestWrapper);

    /**
     * Mirrors submitAndroidPayment, but the body carries an error record instead of a completed
     * subscription.
     */
    @POST("api/failed_payments")
    Call<ResponseWrapper<User>> submitFailedPayment(@Body RequestWrapper<SubscriptionErrorForServer> requestWrapper);

    @GET("api/notification_preferences")
    Call<ResponseWrapper<NotificationPreferences>> getNotificationPreferences();

    /**
     * The password is required alongside both ids and travels in the query string of the DELETE.
     */
    @DELETE("api/children/{childId}/devices/{deviceId}")
    Call<ResponseWrapper<ResponseWrapper.ObjectOrError>> deleteDevice(@Path("childId") long childId, @Path("deviceId") long deviceId, @Query("password") String password);

    /**
     * The birthdate is a java.util.Date query value, so its wire format depends on how the client
     * converts parameters to strings.
     */
    @PATCH("api/children/{childId}")
    Call<ResponseWrapper<Child>> updateChild(@Path("childId") long childId, @Query("first_name") String firstName, @Query("birthdate") Date birthdate, @Query("timezone") String timezone);

    @DELETE("api/children/{childId}")
    Call<ResponseWrapper<ResponseWrapper.ObjectOrError>> deleteChild(@Path("childId") long childId);

    /**
     * getDevice and updateDevice share this path and both read the response into Device.
     */
    @GET("api/children/{childId}/devices/{deviceId}")
    Call<ResponseWrapper<Device>> getDevice(@Path("childId") long childId, @Path("deviceId") long deviceId);

    @PATCH("api/children/{childId}/devices/{deviceId}")
    Call<ResponseWrapper<Device>> updateDevice(@Path("childId") long childId, @Path("deviceId") long deviceId, @Query("name") String name);

    /**
     * The iOS counterpart of getAndroidApp. The same package-name segment selects the app.
     */
    @GET("api/ios_apps/{package}")
    Call<ResponseWrapper<AppOfConcernIOS>> getIosApp(@Path("package") String packageName);

    /**
     * Creates a device under the child in the path. enable_fentevel is always sent, because the
     * parameter is a primitive boolean.
     */
    @POST("api/children/{childId}/devices")
    Call<ResponseWrapper<Device>> createDevice(@Path("childId") long childId, @Query("name") String name, @Query("enable_fentevel") boolean enableFenteVel);

    /**
     * The path starts with "/". Retrofit resolves such a path from the host root and drops any
     * path prefix in the base URL. The device-keyed calls below behave the same way, while
     * child-keyed calls without the slash keep the base URL's prefix.
     */
    @POST("/api/devices/{device_id}/send_backup_instructions_email")
    Call<ResponseWrapper<ResponseWrapper.ObjectOrError>> sendBackupInstructionsEmail(@Path("device_id") long deviceId);

    /**
     * Takes the same three fields as updateChild, but POSTs them to the collection path to create
     * a new child.
     */
    @POST("api/children")
    Call<ResponseWrapper<Child>> createChild(@Query("first_name") String firstName, @Query("birthdate") Date birthdate, @Query("timezone") String timezone);

    /**
     * Same GET as getServicePreferences. Only the target type differs: the generic DynamicObject
     * here, ParentDynamicObject there.
     */
    @GET("api/children/{childId}/devices/{deviceId}/service_preferences")
    Call<ResponseWrapper<DynamicObject>> getServicePreferencesRaw(@Path("childId") long childId, @Path("deviceId") long deviceId);

    @GET("api/children/{childId}/devices/{deviceId}/service_preferences")
    Call<ResponseWrapper<ParentDynamicObject>> getServicePreferences(@Path("childId") long childId, @Path("deviceId") long deviceId);

    /**
     * changePassword and updateParent both PATCH api/parent. This one sends only the current and
     * new password.
     */
    @PATCH("api/parent")
    Call<ResponseWrapper<User>> changePassword(@Query("password") String password, @Query("new_password") String new_password);

    /**
     * Sends all five fields. A null String is omitted from the query, so only the non-null fields
     * are transmitted.
     */
    @PATCH("api/parent")
    Call<ResponseWrapper<User>> updateParent(@Query("email") String email, @Query("first_name") String firstName, @Query("last_name") String lastName, @Query("password") String password, @Query("timezone") String timezone);

    @GET("/api/devices/{device_id}/import_state")
    Call<ResponseWrapper<ParentDynamicObject>> getImportState(@Path("device_id") long device_id);

    /**
     * thread_id is a String and may be null, in which case Retrofit leaves it out of the query.
     */
    @GET("/api/devices/{device_id}/new_content")
    Call<ResponseWrapper<ParentDynamicObject>> getNewContent(@Path("device_id") long device_id, @Query("thread_id") String thread_id);

    /**
     * Paged list: limit and page select the slice, and order is passed through as given.
     * back_button_tapped is always sent because it is a primitive.
     */
    @GET("/api/devices/{device_id}/contacts")
    Call<ResponseWrapper<ParentDynamicObject>> getContacts(@Path("device_id") long device_id, @Query("order") String order, @Query("limit") int limit, @Query("page") int page, @Query("back_button_tapped") boolean back_button_tapped);

    /**
     * phoneCallId is a boxed Long, so a null value drops the parameter and only the contact id in
     * the path is used.
     */
    @GET("/api/devices/{device_id}/contacts/{id}")
    Call<ResponseWrapper<ParentDynamicObject>> getContact(@Path("device_id") long device_id, @Path("id") long id, @Query("phone_call_id") Long phoneCallId);

    /**
     * getPhoneCalls, getWebVisits and getTextThreads share one paging shape: limit, page and the
     * back_button_tapped flag.
     */
    @GET("/api/devices/{device_id}/phone_calls")
    Call<ResponseWrapper<ParentDynamicObject>> getPhoneCalls(@Path("device_id") long device_id, @Query("limit") int limit, @Query("page") int page, @Query("back_button_tapped") boolean back_button_tapped);

    @GET("/api/devices/{device_id}/web_visits")
    Call<ResponseWrapper<ParentDynamicObject>> getWebVisits(@Path("device_id") long device_id, @Query("limit") int limit, @Query("page") int page, @Query("back_button_tapped") boolean back_button_tapped);

    @GET("/api/devices/{device_id}/text_threads")
    Call<ResponseWrapper<ParentDynamicObject>> getTextThreads(@Path("device_id") long device_id, @Query("limit") int limit, @Query("page") int page, @Query("back_button_tapped") boolean back_button_tapped);

    /**
     * The thread id is a String path segment here, while contact ids are longs.
     */
    @GET("/api/devices/{device_id}/text_threads/{id}")
    Call<ResponseWrapper<ParentDynamicObject>> getTextThread(@Path("device_id") long device_id, @Path("id") String id, @Query("limit") int limit, @Query("page") int page);

    /**
     * The Java parameter name differs from the query key upload_text_attachments_wifi_only. The
     * query key is what the server receives.
     */
    @PATCH("api/children/{childId}/devices/{deviceId}/preferences")
    Call<ResponseWrapper<DynamicObject>> updateDevicePreferences(@Path("childId") long childId, @Path("deviceId") long deviceId, @Query("upload_text_attachments_wifi_only") boolean text_messages_upload_wifi);

    /**
     * requestDeviceSync targets one device through a root-relative path. requestAppSync below uses
     * a base-relative path with no id.
     */
    @POST("/api/devices/{device_id}/request_sync")
    Call<ResponseWrapper<ResponseWrapper.ObjectOrError>> requestDeviceSync(@Path("device_id") long deviceId);

    @POST("api/request_sync")
    Call<ResponseWrapper<ResponseWrapper.ObjectOrError>> requestAppSync();

    /**
     * Sends no body or query, only the device id in the path.
     */
    @POST("/api/devices/{device_id}/mark_import_as_viewed")
    Call<ResponseWrapper<ResponseWrapper.ObjectOrError>> markImportAsViewed(@Path("device_id") long deviceId);

    /**
     * Both channels are primitives, so each call sets email and push together.
     */
    @PATCH("api/notification_preferences")
    Call<ResponseWrapper<NotificationPreferences>> updateNotificationPreferences(@Query("email") boolean email, @Query("push") boolean push);


    @GET("api/android_products")
    Call<ResponseWrapper<ProductFromServer>> getAndroidProducts();


    /**
     * rating and feedback are always present in the query. will_write_review is boxed and is left
     * out when null.
     */
    @POST("api/product_reviews")
    Call<ResponseWrapper<ResponseWrapper.ObjectOrError>> createProductReview(@Query("rating") int rating, @Query("feedback") String feedback, @Query("will_write_review") Boolean will_write_review);

    /**
     * Sends the new account's credentials and names as query parameters on the POST.
     */
    @POST("api/parents")
    Call<ResponseWrapper<User>> createParent(@Query("email") String email, @Query("password") String password, @Query("first_name") String firstName, @Query("last_name") String lastName);

    @GET("api/parent")
    Call<ResponseWrapper<User>> getParent();

    /**
     * The push token is the only field, so a null token leaves the PATCH with an empty query.
     */
    @PATCH("api/parent_device")
    Call<ResponseWrapper<ResponseWrapper.ObjectOrError>> updateParentDevice(@Query("push_token") String push_token);

    /**
     * The seven day flags and the start and end hour and minute are all primitives, so every field
     * is always sent. For example, a 08:30–15:00 weekday schedule sends start_hour=8,
     * start_minute=30, end_hour=15, end_minute=0.
     */
    @POST("api/v2/devices/{device_id}/apps_schedules")
    Call<ResponseWrapper<ParentDynamicObject>> createAppsSchedule(
            @Path("device_id") long deviceId,
            @Query("name") String name,
            @Query("sun") boolean sunday,
            @Query("mon") boolean monday,
            @Query("tue") boolean tuesday,
            @Query("wed") boolean wednesday,
            @Query("thu") boolean thursday,
            @Query("fri") boolean friday,
            @Query("sat") boolean saturday,
            @Query("start_hour") int startHour,
            @Query("start_minute") int startMin,
            @Query("end_hour") int endHour,
            @Query("end_minute") int endMin);

    /**
     * Same fields as createAppsSchedule plus active, addressed by schedule id. Every field is
     * resent on each update.
     */
    @PATCH("api/v2/devices/{device_id}/apps_schedules/{id}")
    Call<ResponseWrapper<ParentDynamicObject>> updateAppsSchedule(
            @Path("device_id") long deviceId,
            @Path("id") long id,
            @Query("name") String name,
            @Query("sun") boolean sunday,
            @Query("mon") boolean monday,
            @Query("tue") boolean tuesday,
            @Query("wed") boolean wednesday,
            @Query("thu") boolean thursday,
            @Query("fri") boolean friday,
            @Query("sat") boolean saturday,
            @Query("start_hour") int startHour,
            @Query("start_minute") int startMin,
            @Query("end_hour") int endHour,
            @Query("end_minute") int endMin,
            @Query("active") boolean active);

    /**
     * Lists the schedules that createAppsSchedule adds, keyed by device only.
     */
    @GET("api/v2/devices/{device_id}/apps_schedules")
    Call<ResponseWrapper<ParentDynamicObject>> getAppsSchedules(@Path("device_id") long deviceId);

    /**
     * Same PATCH path as updateAppsSchedule, but it sends only the active flag.
     */
    @PATCH("api/v2/devices/{device_id}/apps_schedules/{id}")
    Call<ResponseWrapper<ParentDynamicObject>> setAppScheduleActive(
            @Path("device_id") long deviceId,
            @Path("id") long id,
            @Query("active") boolean active);

    /**
     * Deleting needs both the device id and the schedule id in the path.
     */
    @DELETE("api/v2/devices/{device_id}/apps_schedules/{id}")
    Call<ResponseWrapper<ResponseWrapper.ObjectOrError>> deleteAppsSchedule(@Path("device_id") long deviceId, @Path("id") long id);
}
