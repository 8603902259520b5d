/*
 * Exposes WeChat-channel profile lookup and pay-token retrieval as static calls, with the same
 * shape as the QQ wrapper. requestMyProfile needs the Activity held by ActivityManager. If none
 * exists, the caller's listener gets an error Result and an empty WeChatProfile synchronously.
 * Otherwise WeChatImpl receives a wrapper that logs the answer and delivers it on that Activity's
 * UI thread. WeChatProfile is a mutable record that parse fills from a YSDK PersonInfo.
 * getPayToken fetches the token from YSDKImpl under CHANNEL_NAME, using the application context.
 */
package com.zalvovan.ysdk;

import android.app.Activity;

import com.zalvovan.Log;
import com.zalvovan.Result;
import com.zalvovan.core.ActivityManager;
import com.zalvovan.ysdk.wechat.WeChatImpl;
import com.tencent.ysdk.module.user.PersonInfo;

import java.util.List;

/**
 * Use WeChat class functions on Android.
 */
public class WeChat {
    /**
     * Tag for all log output here, including WeChatProfile.parse.
     */
    private static final String TAG = WeChat.class.getSimpleName();

    /**
     * Channel key given to YSDKImpl.getPayToken.
     */
    public static final String CHANNEL_NAME = "msdkWeChat";

    /**
     * Request callback
     */
    public interface RequestMyProfileListener {
        /**
         * Response callback
         *
         * @param result {@link Result}
         * @param profile {@link WeChatProfile}
         */
        void onReceived(Result result, WeChatProfile profile);
    }

    /**
     * Request callback
     */
    public interface RequestFriendsListener {
        /**
         * Response callback
         *
         * @param result {@link Result}
         * @param friends friends {@link WeChatProfile}
         * @param invitableFriendList invitable friends {@link WeChatProfile}
         */
        void onReceived(Result result, List<WeChatProfile> friends, List<WeChatProfile> invitableFriendList);
    }

    /**
     * Profile
     */
    public static class WeChatProfile {
        /**
         * Set from PersonInfo.openId in parse.
         */
        private String weChatID;
        private String nickname;
        private String profileImageURL;
        private String profileThumbnailImageURL;
        private String province;
        private String gender;
        private String city;
        private String country;
        private String userId;
        /**
         * Never set by parse; it is only filled through setPlayerID.
         */
        private String playerID;

        /**
         * Overwrites nine fields from personInfo, null values included, and leaves playerID as it
         * was. Passing null keeps every field unchanged.
         */
        public void parse(final PersonInfo personInfo) {
            // Logging happens before the null check, so a null input is still recorded.
            Log.v(TAG, "personInfo = " + personInfo);

            if(null != personInfo){
                this.weChatID = personInfo.openId;
                this.nickname = personInfo.nickName;
                this.profileImageURL = personInfo.pictureLarge;
                this.profileThumbnailImageURL = personInfo.pictureSmall;
                this.province = personInfo.province;
                this.gender = personInfo.gender;
                this.city = personInfo.city;
                this.country = personInfo.country;
                this.userId = personInfo.userId;
            }
        }

        public String getProvince() {
            return province;
        }

        public String getGender() {
            return gender;
        }

        public String getCity() {
            return city;
        }

        public String getCountry() {
            return country;
        }

        public String getUserId() {
            return userId;
        }

        public void setProvince(String province) {
            this.province = province;
        }

        public void setGender(String gender) {
            this.gender = gender;
        }

        public void setCity(String city) {
            this.city = city;
        }

        public void setCountry(String country) {
            this.country = country;
        }

        public void setUserId(String userId) {
            this.userId = userId;
        }

        public void setPlayerID(String playerID) {
            this.playerID = playerID;
        }

        public String getPlayerID() {
            return playerID;
        }

        public void setWeChatID(String weChatID) {
            this.weChatID = weChatID;
        }

        public String getWeChatID() {
            return weChatID;
        }

        public void setNickname(String nickname) {
            this.nickname = nickname;
        }

        public String getNickname() {
            return nickname;
        }

        public void setProfileImageURL(String profileImageURL) {
            this.profileImageURL = profileImageURL;
        }

        public String getProfileImageURL() {
            return profileImageURL;
        }

        public void setProfileThumbnailImageURL(String profileThumbnailImageURL) {
            this.profileThumbnailImageURL = profileThumbnailImageURL;
        }

        public String getProfileThumbnailImageURL() {
            return profileThumbnailImageURL;
        }

        /**
         * Null fields appear as "null" in this text, which the callback log prints.
         */
        public String toString() {
            return "WeChatProfile{" +
                    "playerID=" + playerID +
                    ",WeChatID=" + weChatID +
                    ",nickname=" + nickname +
                    ",profileImageURL=" + profileImageURL +
                    ",profileThumbnailImageURL=" + profileThumbnailImageURL +
                    ",province=" + province +
                    ",gender=" + gender +
                    ",city=" + city +
                    ",country=" + country +
                    ",userId=" + userId +
                    "}";
        }
    }

    /**
     * Get the field values of PersonInfo structure.
     *
     * @param listener Callback function
     *                 @see RequestMyProfileListener
     *                 @see Result
     *                 @see WeChatProfile
     */
    public static void requestMyProfile(final RequestMyProfileListener listener) {
        // Same text goes to the API trace and to the debug log.
        String formatted = "Parameters\n"
                + "listener : " + listener;
        Log.APICalled("void WeChat.requestMyProfile()", formatted);
        Log.d(TAG, formatted);

        // The Activity is needed both to confirm a session exists and to post the reply onto its
        // UI thread.
        final Activity activity = ActivityManager.getInstance().getActivity();
        // WeChatImpl is skipped on this path, and the listener is called directly on the current
        // thread.
        if(null == activity) {
            Log.e(TAG, "Session.createSession(Activity activity) not called");

            Result result = new Result(196610, "Activity is null");
            // All fields of this profile are null; the Result is what tells the caller the request
            // failed.
            WeChatProfile profile = new WeChatProfile();
            formatted = result + "\nprofile : " + profile;

            Log.d(TAG, "requestMyProfile_callback " + formatted);
            Log.APICallback("void WeChat.requestMyProfile()", formatted);

            // With a null listener the result is only logged.
            if(listener != null) {
                listener.onReceived(result, profile);
            }

            return;
        }

        // The Activity captured here is the one whose UI thread receives the reply, whatever
        // ActivityManager holds by then.
        final RequestMyProfileListener callback = new RequestMyProfileListener() {
            @Override
            public void onReceived(final Result result, final WeChatProfile profile) {
                String formatted = result + "\nprofile : " + profile;
                Log.d(TAG, "requestMyProfile_callback " + formatted);
                Log.APICallback("void WeChat.requestMyProfile()", formatted);

                if(listener != null) {
                    // Runs inline when already on the UI thread; otherwise it is queued to that
                    // thread.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            listener.onReceived(result, profile);
                        }
                    });
                }
            }
        };
        // Asynchronous hand-off; this method returns before the reply.
        WeChatImpl.getInstance().requestMyProfile(callback);
    }

    /**
     * Needs no Activity, only the application context; the returned token is logged in full.
     */
    public static String getPayToken() {
        Log.APICalled("String YSDK.getPayToken()", null);

        String payToken = YSDKImpl.getInstance().getPayToken(ActivityManager.getInstance().getApplicationContext(), CHANNEL_NAME);
        String formatted = "payToken : " + payToken;
        Log.d(TAG, formatted);
        Log.APIReturn("String YSDK.getPayToken()", formatted);

        return payToken;
    }
}
