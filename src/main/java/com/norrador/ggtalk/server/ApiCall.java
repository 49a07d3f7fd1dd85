/*
 * Declares the Retrofit service interface for the app's backend: each method maps to one HTTP
 * endpoint resolved against the base URL of whichever Retrofit instance creates it. Calling a
 * method sends nothing; it only builds a Call, which runs once on execute or enqueue and must be
 * cloned to retry. Profile, contact, file, lottery, PIN and device endpoints authenticate through
 * a token header. The v2/v3 ggcoin endpoints carry only form fields such as user_id, and the
 * balance check passes its token as an access_token query parameter instead.
 */
package com.norrador.ggtalk.server;

import com.norrador.ggtalk.chat.model.UploadAudioResponse;
import com.norrador.ggtalk.chat.model.UploadImageResponse;
import com.norrador.ggtalk.contact.model.CallRateResponse;
import com.norrador.ggtalk.contact.model.CanSyncResponse;
import com.norrador.ggtalk.contact.model.ContactRenameResponse;
import com.norrador.ggtalk.contact.model.ContactSyncAsyncResponse;
import com.norrador.ggtalk.contact.model.ContactSyncResponse;
import com.norrador.ggtalk.contact.model.DeleteAddressResponse;
import com.norrador.ggtalk.contact.model.GetSyncedContactResponse;
import com.norrador.ggtalk.contact.model.ProfileSearchResponse;
import com.norrador.ggtalk.credit.model.DailyCheckIn;
import com.norrador.ggtalk.credit.model.GGCoin;
import com.norrador.ggtalk.credit.model.Redeem;
import com.norrador.ggtalk.credit.model.RedeemCode;
import com.norrador.ggtalk.credit.model.ReferralContacts;
import com.norrador.ggtalk.credit.model.ReferralData;
import com.norrador.ggtalk.credit.model.ResetTimer;
import com.norrador.ggtalk.credit.model.UserBalance;
import com.norrador.ggtalk.credit.model.VideoAdRewardResponse;
import com.norrador.ggtalk.credit.model.WheelData;
import com.norrador.ggtalk.credit.model.WheelTime;
import com.norrador.ggtalk.creditdetails.models.ChangePinResponse;
import com.norrador.ggtalk.creditdetails.models.CreditsCallRatesResponse;
import com.norrador.ggtalk.creditdetails.models.PreflightKeyResponse;
import com.norrador.ggtalk.creditdetails.models.PurchasableItemModel;
import com.norrador.ggtalk.creditdetails.models.PurchaseVerificationResponse;
import com.norrador.ggtalk.creditdetails.models.SetResetPinResponse;
import com.norrador.ggtalk.creditdetails.models.TransactionHistoryResponse;
import com.norrador.ggtalk.creditdetails.models.TransactionResponse;
import com.norrador.ggtalk.fcm.model.FCMSubmitResponse;
import com.norrador.ggtalk.keypad.model.GetCountryList;
import com.norrador.ggtalk.keypad.model.NumberWithISOWiseCallRateResponse;
import com.norrador.ggtalk.keypad.model.rating.RatingReview;
import com.norrador.ggtalk.lottery.models.buy_ticket.BuyTicketResponse;
import com.norrador.ggtalk.lottery.models.claim_reward.RewardClaimResponse;
import com.norrador.ggtalk.lottery.models.lottery_info.LotteryInfo;
import com.norrador.ggtalk.lottery.models.top_participants.TopParticipantsResponse;
import com.norrador.ggtalk.more.entity.blockedlist.BlockedBundle;
import com.norrador.ggtalk.more.entity.contactmanage.ContactManage;
import com.norrador.ggtalk.more.entity.feedback.Feedback;
import com.norrador.ggtalk.more.entity.file.MediaFile;
import com.norrador.ggtalk.more.entity.logout.Logout;
import com.norrador.ggtalk.more.entity.notification.NotificationBundle;
import com.norrador.ggtalk.more.entity.profile.EditProfile;
import com.norrador.ggtalk.more.entity.profile.GetProfile;
import com.norrador.ggtalk.more.entity.settings.ProfileSettings;
import com.norrador.ggtalk.sso.model.LoginOTPResponse;
import com.norrador.ggtalk.sso.model.LoginResponse;

import java.util.ArrayList;
import java.util.HashMap;

import okhttp3.MultipartBody;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.HTTP;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Part;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface ApiCall {

    /**
     * Takes no token header, since it is the call that produces a session; all four values travel
     * as form fields in the request body.
     */
    @FormUrlEncoded
    @POST("social/login")
    Call<LoginResponse> login(@Field("authorization_code") String key, @Field("device_id") String deviceID, @Field("type") String platform, @Field("build_type") String buildType);

    /**
     * Has no header or parameters, so it can be called before any login.
     */
    @GET("preflight/token")
    Call<PreflightKeyResponse> getKey();

    /**
     * The profile_id argument replaces {profile_id} in the path, so "42" requests profiles/42.
     */
    @GET("profiles/{profile_id}")
    Call<GetProfile> getProfile(@Header("token") String token, @Path("profile_id") String profile_id);

    @FormUrlEncoded
    @PUT("profiles/{profile_id}")
    Call<EditProfile> editProfile(@Header("token") String key,
                                  @Header("Content-Type") String contentType,
                                  @Path("profile_id") String profile_id,
                                  @Field("display_name") String display_name,
                                  @Field("first_name") String first_name,
                                  @Field("last_name") String last_name,
                                  @Field("email") String email,
                                  @Field("gender") String gender,
                                  @Field("dob") String dob,
                                  @Field("profile_image_url") String profile_image_url,
                                  @Field("profile_image_thumb_url") String profile_image_thumb_url
    );

    @GET("logout")
    Call<Logout> logout(@Header("token") String header);

    /**
     * Both values end up as query text: limit is passed as a String and page as an int, so limit
     * "20" and page 2 add limit=20&page=2 to the URL.
     */
    @GET("notifications")
    Call<NotificationBundle> getNotificationList(@Header("token") String key, @Query("limit") String limit, @Query("page") int page);

    @GET("contacts/blocks")
    Call<BlockedBundle> getBlockList(@Header("token") String key, @Query("limit") String limit, @Query("page") int page);

    /**
     * The same endpoint serves more than one contact operation; the server tells them apart by the
     * action string sent alongside contact_id.
     */
    @FormUrlEncoded
    @POST("contacts/manage")
    Call<ContactManage> contactManage(@Header("token") String key, @Field("contact_id") String contact_id, @Field("action") String action);

    /**
     * Posts to the same files path as uploadImage but reads the response as MediaFile, so the
     * caller picks whichever response shape it needs.
     */
    @Multipart
    @POST("files")
    Call<MediaFile> getFile(@Header("token") String header, @Part MultipartBody.Part uploadFinalBody);

    @FormUrlEncoded
    @POST("feedback")
    Call<Feedback> postFeedback(@Header("token") String key, @Field("title") String title, @Field("content") String content);

    /**
     * Each setting is sent as an int form field rather than a boolean, so the caller decides the
     * numeric encoding of on and off.
     */
    @FormUrlEncoded
    @PUT("profiles/settings")
    Call<ProfileSettings> settingsProfile(@Header("token") String key,
                                          @Header("Content-Type") String contentType,
                                          @Field("sound") int sound,
                                          @Field("vibration") int vibration,
                                          @Field("searchable") int searchable,
                                          @Field("cli") int cli
    );

    /**
     * The token goes in the URL as access_token rather than in a header, and the profile id fills
     * {profileId} in the path.
     */
    @GET("v2/ggcoin/checkbalance/user/{profileId}")
    Call<UserBalance> getBalance(@Path("profileId") String profile_id, @Query("access_token") String token);

    /**
     * From here through isAdRewardAvailable, each ggcoin call sends user_id as its only
     * identification, with no token header.
     */
    @FormUrlEncoded
    @POST("v2/ggcoin/getreferralcode")
    Call<ReferralData> getReferralData(@Field("user_id") String user_id
    );

    @FormUrlEncoded
    @POST("v2/ggcoin/applyreferralcode")
    Call<RedeemCode> applyRedeemCode(@Field("user_id") String user_id,
                                     @Field("referral_code") String referral_code
    );

    @FormUrlEncoded
    @POST("v2/ggcoin/isreferralapplied")
    Call<Redeem> isRedeemClaimed(@Field("user_id") String user_id
    );

    @FormUrlEncoded
    @POST("v2/ggcoin/isprofilegiftclaimed")
    Call<Redeem> isProfileGiftClaimed(@Field("user_id") String user_id
    );

    @FormUrlEncoded
    @POST("v2/ggcoin/dailycheckdetail")
    Call<DailyCheckIn> getDailyCheckInDetails(@Field("user_id") String user_id
    );

    @FormUrlEncoded
    @POST("v2/ggcoin/wheelnumberreset")
    Call<ResetTimer> resetTimer(@Field("user_id") String user_id
    );

    @FormUrlEncoded
    @POST("v2/ggcoin/getlastfortunetrytime")
    Call<WheelTime> getlastfortunetrytime(@Field("user_id") String user_id
    );

    /**
     * Uses the v3 path, unlike the v2 wheel reset and try-time calls above it.
     */
    @FormUrlEncoded
    @POST("v3/ggcoin/wheelnumbernew")
    Call<WheelData> getWheelData(@Field("user_id") String user_id
    );

    @FormUrlEncoded
    @POST("v2/ggcoin/getreferralcodeusedlist")
    Call<ReferralContacts> getReferralContacts(@Field("user_id") String user_id
    );

    @FormUrlEncoded
    @POST("v2/ggcoin/checkadvideoreword")
    Call<VideoAdRewardResponse> isAdRewardAvailable(@Field("user_id") String user_id
    );

    /**
     * Plain GET, so user_id and iso are added to the URL as query parameters alongside the token
     * header.
     */
    @GET("lottery")
    Call<LotteryInfo> getLotteryInformation(@Header("token") String key, @Query("user_id") String userId, @Query("iso") String iso);

    /**
     * Ticket count and boost flag are passed as Strings and sent as they are, so the caller
     * formats them.
     */
    @FormUrlEncoded
    @POST("lottery/ticketsell")
    Call<BuyTicketResponse> buyTicket(@Header("token") String key,
                                      @Field("user_id") String userId,
                                      @Field("lottery_id") String lotteryId,
                                      @Field("total_ticket") String totalTickets,
                                      @Field("ad_boost") String boost
    );

    /**
     * Returns the same response type as buyTicket, so both can be handled by one parser.
     */
    @FormUrlEncoded
    @POST("lottery/boostchange")
    Call<BuyTicketResponse> boostWinningChance(@Header("token") String key,
                                               @Field("user_id") String userId,
                                               @Field("lottery_id") String lotteryId
    );

    /**
     * Every paging and filter value is a String query parameter, and no token header is sent.
     */
    @GET("v2/ggcoin/user/history")
    Call<TransactionHistoryResponse> getTransactionHistory(@Query("user_id") String profile_id, @Query("report_type") String credit, @Query("page") String page, @Query("limit") String limit);

    @FormUrlEncoded
    @POST("pin/set")
    Call<SetResetPinResponse> setPin(@Header("token") String header, @Field("pin") String pin, @Field("ip") String ip);

    /**
     * Mixes encodings: user_id and package_code go in the form body, while otp_code is added to
     * the URL query string.
     */
    @FormUrlEncoded
    @POST("v3/ggcoin/transferpackagepoint/store")
    Call<GGCoin> getGGCoin(@Field("user_id") String profile_id, @Field("package_code") String packageCode, @Query("otp_code") String otp);

    /**
     * The response body is read as a bare list of items rather than as a wrapper object.
     */
    @FormUrlEncoded
    @POST("v2/ggcoin/getpacklist")
    Call<ArrayList<PurchasableItemModel>> loadPurchasableItems(@Field("type") String type);

    /**
     * Forwards the store's signed purchase data and signature together with the sku and user id
     * for checking on the server side.
     */
    @FormUrlEncoded
    @POST("v2/ggcoin/checkinapppurchase")
    Call<PurchaseVerificationResponse> verifyPurchase(@Field("signed_data") String signedData, @Field("signature") String signature, @Field("sku") String sku, @Field("user_id") String profile_id);

    @POST("pin/reset")
    @FormUrlEncoded
    Call<SetResetPinResponse> resetPin(@Header("token") String header, @Field("ip") String ip);

    /**
     * The amount is a double, which Retrofit sends as its toString text, so 2.5 becomes "2.5" and
     * 10000000.0 becomes "1.0E7".
     */
    @FormUrlEncoded
    @POST("v2/ggcoin/transferp2ppoint/store")
    Call<TransactionResponse> transferP2PPoints(@Field("sender_id") String userProfileId, @Field("receiver_id") String toProfileId, @Field("amount") double dollars, @Field("pin") String pin, @Field("otp_code") String otp);

    /**
     * Expects a fully built multipart part; the file name and media type come from the caller.
     */
    @POST("audio")
    @Multipart
    Call<UploadAudioResponse> uploadAudio(@Header("token") String header, @Part MultipartBody.Part uploadFinalBody);

    @FormUrlEncoded
    @POST("v2/ggcoin/getratenew")
    Call<CreditsCallRatesResponse> getCreditsCallRates(@Field("calling_code") String callingCode, @Field("number") String number, @Field("iso") String iso);

    @POST("pin/change")
    @FormUrlEncoded
    Call<ChangePinResponse> changePin(@Header("token") String header, @Field("old_pin") String oldPin, @Field("new_pin") String newPin);

    @FormUrlEncoded
    @HTTP(hasBody = true, method = "DELETE", path = "addresses")
    @Headers("content-type: application/x-www-form-urlencoded;charset=UTF-8")
    Call<DeleteAddressResponse> deleteSyncedContacts(@Header("token") String header, @Field("device_id") String device_id, @FieldMap HashMap<String, String> address);

    @FormUrlEncoded
    @POST("addresses/cansync")
    Call<CanSyncResponse> canSyncContacts(@Header("token") String header, @Field("device_id") String device_id);

    /**
     * Reads the synced address list for one device, with limit sent as a query parameter.
     */
    @GET("addresses?")
    Call<GetSyncedContactResponse> getSyncedContacts(@Header("token") String header, @Query("device_id") String device_id, @Query("limit") String limit);

    @POST("files")
    @Multipart
    Call<UploadImageResponse> uploadImage(@Header("token") String header, @Part MultipartBody.Part uploadFinalImageBody);


    /**
     * Sends the whole address map in one request; each map entry becomes its own form field next
     * to device_id.
     */
    @FormUrlEncoded
    @POST("addresses/sync")
    Call<ContactSyncResponse> syncAllContacts(@Header("token") String header, @Field("device_id") String device_id, @FieldMap HashMap<String, String> array_addresses);

    /**
     * Chunked variant of syncAllContacts: the caller sends addresses in parts and flags the final
     * part through the int last_chunk field.
     */
    @FormUrlEncoded
    @POST("addresses/async")
    Call<ContactSyncAsyncResponse> syncAllContactsAsyncly(@Header("token") String header, @Field("device_id") String device_id, @Field("last_chunk") int is_last_chunk, @FieldMap HashMap<String, String> array_addresses);

    @FormUrlEncoded
    @PUT("contacts")
    Call<ContactRenameResponse> renameContact(@Header("token") String header, @Field("contact_id") String contact_id, @Field("nick") String nick);

    /**
     * The rating is an int form field and the rater's profile id goes under the key "user".
     */
    @FormUrlEncoded
    @POST("call/rating")
    Call<RatingReview> submitRating(@Header("token") String header, @Field("callid") String callId, @Field("rating") int userRating, @Field("user") String userProfileId);

    /**
     * Review entries come from the map, so the caller chooses their field names.
     */
    @FormUrlEncoded
    @POST("call/review")
    Call<RatingReview> submitReview(@Header("token") String header, @Field("callid") String callId, @Field("user") String userProfileId, @FieldMap HashMap<String, String> reviews);

    /**
     * Shares its response type with validateReceiver, so both lookups parse the same result shape.
     */
    @GET("profiles/search?")
    Call<ProfileSearchResponse> searchDirectory(@Header("token") String header, @Query("query") String query);

    @GET("profiles/validate?")
    Call<ProfileSearchResponse> validateReceiver(@Header("token") String header, @Query("query") String query);

    @GET("countries")
    Call<GetCountryList> getCountryList();


    /**
     * Both the prefix and number rate lookups take their fields entirely from a caller-built map,
     * so the map keys must match what the server expects.
     */
    @FormUrlEncoded
    @POST("v2/ggcoin/getrate/")
    Call<CallRateResponse> getPrefixWiseCallRate(@FieldMap HashMap<String, String> params);

    /**
     * Unlike the two map-based rate calls, this one names its three fields explicitly.
     */
    @FormUrlEncoded
    @POST("v2/ggcoin/getratelatest/")
    Call<NumberWithISOWiseCallRateResponse> getNumberWithISOWiseCallRate(@Field("number") String number, @Field("calling_code") String callingCode, @Field("iso") String iso);

    @FormUrlEncoded
    @POST("v2/ggcoin/getratebynumber/")
    Call<CallRateResponse> getNumberWiseCallRate(@FieldMap HashMap<String, String> params);

    /**
     * Registers the device's push token against device_id using PUT, with the Content-Type again
     * supplied by the caller.
     */
    @FormUrlEncoded
    @PUT("devices")
    Call<FCMSubmitResponse> submitFCMToken(@Header("token") String header, @Header("Content-Type") String contentType, @Field("device_id") String deviceId, @Field("device_token") String token);

    /**
     * Sends the current token in the header and the refresh token in the body, and returns the
     * same response type as the OTP login flow.
     */
    @FormUrlEncoded
    @POST("refresh")
    Call<LoginOTPResponse> validateAccessToken(@Header("token") String header, @Field("refresh_token") String refreshToken);

    @GET("lottery/topparticipants")
    Call<TopParticipantsResponse> getTopParticipants(@Header("token") String header, @Query("lottery_id") String lotteryId);

    /**
     * Claims a lottery reward, identified by both user and lottery ids, under the token header.
     */
    @FormUrlEncoded
    @POST("lottery/claimlottery")
    Call<RewardClaimResponse> claimReward(@Header("token") String header, @Field("user_id") String userId, @Field("lottery_id") String lotteryId);
}
