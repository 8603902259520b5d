package com.zalvovan.msdk;

import android.app.Activity;
import android.content.Context;

import com.zalvovan.Log;
import com.zalvovan.Result;
import com.zalvovan.core.ActivityManager;
import com.zalvovan.core.SessionImpl;
import com.zalvovan.msdk.wechat.WeChatImpl;
import com.tencent.msdk.remote.api.PersonInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * WeChat과 관련된 기능과 Profile
 * <p>
 * 프로필, 친구 리스트, 결제 토큰 관련
 * 기능을 제공한다.
 */
public class WeChat {
    private static final String TAG = WeChat.class.getSimpleName();
    /**
     * Channel name that getPayToken passes to MSDKImpl to select the token.
     */
    public static final String CHANNEL_NAME = "msdkWeChat";

    /**
     * WeChat Player Profile 관련 클래스
     * <p>
     * WeChatProfile은 WeChat의 Play profile을 관리한다.
     */
    public static class WeChatProfile {
        /**
         * Every field starts as null, zero or false. parse fills all of them except playerID,
         * which only setPlayerID sets.
         */
        private String playerID;
        private String weChatID;
        private String nickname;
        private String profileImageURL;
        private String profileThumbnailImageURL;
        private String province;
        private String gender;
        private String city;
        private String gpsCity;
        private float distance;
        private boolean isFriend;
        private long timestamp;
        private String lang;
        private String country;

        /**
         * A null personInfo leaves every field unchanged. The source names differ: openId becomes
         * weChatID, pictureLarge the image URL and pictureSmall the thumbnail URL.
         */
        public void parse(PersonInfo personInfo) {
            // This is logged before the null check, so a null input is logged too.
            Log.v(TAG, "personInfo = " + personInfo);
            if (null == personInfo)
                return;

            weChatID = personInfo.openId;
            nickname = personInfo.nickName;
            profileImageURL = personInfo.pictureLarge;
            profileThumbnailImageURL = personInfo.pictureSmall;
            province = personInfo.province;
            gender = personInfo.gender;
            city = personInfo.city;
            gpsCity = personInfo.gpsCity;
            distance = personInfo.distance;
            isFriend = personInfo.isFriend;
            timestamp = personInfo.timestamp;
            lang = personInfo.lang;
            country = personInfo.country;
        }

        /**
         * 나라에 의한 지역 반환
         * 
         * @return 지역
         */
        public String getProvince() {
            return this.province;
        }

        /**
         * WeChat 사용자 성별 반환
         * 
         * @return 사용자 성별
         */
        public String getGender() {
            return this.gender;
        }

        /**
         * 도시 결정 반환
         *
         * @return 도시 결정
         */
        public String getCity() {
            return this.city;
        }

        /**
         * GPS에 의한 도시 반환
         *
         * @return GPS에 의한 도시
         */
        public String getGpsCity() {
            return this.gpsCity;
        }

        /**
         * WeChat ID와 다른 계정 사이의 거리 반환
         *
         * @return 거리
         */
        public float getDistance() {
            return this.distance;
        }

        /**
         * WeChat 친구인지 여부 반환
         *
         * @return 친구 이면 true 아니면 false
         */
        public boolean isFriend() {
            return this.isFriend;
        }

        /**
         * 타임스탬프 반환
         *
         * @return 타임스탬프
         */
        public long getTimestamp() {
            return this.timestamp;
        }

        /**
         * 언어 반환
         *
         * @return 언어
         */
        public String getLang() {
            return this.lang;
        }

        /**
         * 국가 반환
         *
         * @return 국가
         */
        public String getCountry() {
            return this.country;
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

        public void setGpsCity(String gpsCity) {
            this.gpsCity = gpsCity;
        }

        public void setDistance(float distance) {
            this.distance = distance;
        }

        public void setFriend(boolean friend) {
            isFriend = friend;
        }

        public void setTimestamp(long timestamp) {
            this.timestamp = timestamp;
        }

        public void setLang(String lang) {
            this.lang = lang;
        }

        public void setCountry(String country) {
            this.country = country;
        }

        /**
         * Zalvovan Server에서 부여된 Player ID 정보를 셋팅한다.
         * 
         * @param playerID Zalvovan Server에서 부여된 Player ID
         */
        public void setPlayerID(String playerID) {
            this.playerID = playerID;
        }

        /**
         * Zalvovan Server에서 부여된 Player ID 정보를 반환한다.
         * 
         * @return Zalvovan Server에서 부여된 Player ID
         */
        public String getPlayerID() {
            return playerID;
        }

        /**
         * 고유한 WeChat ID 정보를 셋팅한다.
         * 
         * @param weChatID 고유한 WeChat ID 정보
         */
        public void setWeChatID(String weChatID) {
            this.weChatID = weChatID;
        }

        /**
         * 고유한 WeChatID 정보를 반환한다.
         * 
         * @return 고유한 WeChat ID 정보
         */
        public String getWeChatID() {
            return this.weChatID;
        }

        /**
         * WeChat의 별명을 셋팅한다.
         * 
         * @param nickname WeChat의 별명
         */
        public void setNickname(String nickname) {
            this.nickname = nickname;
        }

        /**
         * WeChat의 별명을 반환한다.
         * 
         * @return WeChat의 별명
         */
        public String getNickname() {
            return this.nickname;
        }

        /**
         * WeChat Player의 Profile이미지 URL을 셋팅한다.
         * 
         * @param imageURL WeChat Player의 Profile이미지 URL
         */
        public void setProfileImageURL(String imageURL) {
            this.profileImageURL = imageURL;
        }

        /**
         * WeChat Player의 Profile이미지 URL을 반환한다.
         * 
         * @return WeChat Player의 Profile이미지 URL
         */
        public String getProfileImageURL() {
            return this.profileImageURL;
        }

        /**
         * WeChat Player의 Profile Thumbnail이미지 URL을 셋팅한다.
         * 
         * @param imageURL WeChat Player의 Profile Thumbnail이미지 URL
         */
        public void setProfileThumbnailImageURL(String imageURL) {
            this.profileThumbnailImageURL = imageURL;
        }

        /**
         * WeChat Player의 Profile Thumbnail이미지 URL을 반환한다.
         * 
         * @return WeChat Player의 Profile Thumbnail이미지 URL
         */
        public String getProfileThumbnailImageURL() {
            return this.profileThumbnailImageURL;
        }

        @Override
        public String toString() {
            return "WeChatProfile{" + "playerID=" + playerID + "," + "WeChatID=" + weChatID
                    + "," + "nickname=" + nickname + "," + "profileImageURL=" + profileImageURL
                    + "," + "profileThumbnailImageURL=" + profileThumbnailImageURL + ","
                    + "province=" + province + "," + "gender=" + gender + "," + "city=" + city
                    + "," + "gpsCity=" + gpsCity + "," + "distance=" + distance + ","
                    + "isFriend=" + isFriend + "," + "timestamp=" + timestamp + "," + "lang="
                    + lang + "," + "country=" + country + "}";
        }
    }

    /**
     * WeChat 프로파일 정보를 요청하고 받은 요청의 결과를 처리하기 위한 Listener
     * <p>
     * 
     * <p>
     * 사용 예제
     * <p>
     * requestMyProfile()을 사용하는 method에 인자로 넘기면 된다.
     * 
     * <pre class="prettyprint">
     *  
     *  WeChat.requestMyProfile(new RequestMyProfileListener() {
     * 
     *      &#064;Override
     *      public void onReceived(Result result, WeChatProfile profile) {
     *      }
     *  });
     * </pre>
     */
    public static interface RequestMyProfileListener {
        /**
         * WeChat 프로필 정보 요청 후 응답이 오면 호출된다.
         *
         * @param result
         *            응답결과
         * @param profile
         *            요청한 유저의 프로필 정보
         */
        public void onReceived(Result result, WeChatProfile profile);
    }

    /**
     * WeChat 친구 정보를 요청하고 받은 요청의 결과를 처리하기 위한 Listener
     * <p>
     * 
     * <p>
     * 사용 예제
     * <p>
     * requestFriends()을 사용하는 method에 인자로 넘기면 된다.
     * 
     * <pre class="prettyprint">
     * 
     * WeChat.requestFriends(new RequestFriendsListener() {
     * 
     *      &#064;Override
     *      public void onReceived(Result result, List&lt;WeChatProfile&gt; appBuddyList,
     *                          List&lt;WeChatProfile&gt; buddyList) {
     *       }
     * });
     *  </pre>
     */
    public static interface RequestFriendsListener {
        /**
         * WeChat 친구 정보 요청 후 응답이 오면 호출된다.
         * 
         * @param result
         *            응답결과<br />
         * @param appBuddyList 응용 프로그램의 친구의 WeChat 프로파일 데이터를 저장하는 데 사용됩니다.
         * @param buddyList Zalvovan 인터넷 서버에 기록되지 않은 WeChat 친구의 프로파일 데이터를 저장하는데 사용됩니다.
         */
        void onReceived(Result result, List<WeChatProfile> appBuddyList,
                        List<WeChatProfile> buddyList);
    }

    /**
     * WeChat Player Profile을 요청한다..
     * <p>
     * 요청이 완료되면 WeChat player profile과 함께 {@link RequestMyProfileListener}
     * 콜백을 통해 요청의 결과가 반환된다.
     * <p>
     * 사용 예제
     * 
     * <pre class="prettyprint">
     * WeChat.requestMyProfile(new RequestMyProfileListener() {
     * 
     *      &#064;Override
     *      public void onReceived(Result result, WeChatProfile profile) {
     *      }
     * });
     * </pre>
     * 
     * @param listener
     *            요청의 결과를 반환하는 콜백
     * @see RequestMyProfileListener
     */
    public static void requestMyProfile(final RequestMyProfileListener listener) {
        // Kept final so the wrapper listener below can use it in its callback log.
        final String methodName = "void WeChat.requestMyProfile()";

        String strParams = "Parameters" + "\nlistener : " + listener;

        Log.APICalled(methodName, strParams);
        Log.d(TAG, strParams);

        SessionImpl.getInstance();
        ActivityManager activityManager = ActivityManager.getInstance();
        final Activity activity = activityManager.getActivity();

        // With no activity there is no UI thread to post to, so the failure is reported at once,
        // on the caller's thread. It carries code 196610 and an empty profile rather than null.
        if (activity == null) {
            Log.e(TAG, "Session.createSession(Activity activity) not called");

            Result result = new Result(196610,
                    "Activity is null");
            WeChatProfile profile = new WeChatProfile();

            String strResult = result + "\nprofile : " + profile;

            Log.d(TAG, "requestMyProfile_callback " + strResult);
            Log.APICallback(methodName, strResult);

            // A null listener is accepted; the call is then only logged.
            if (listener != null) {
                listener.onReceived(result, profile);
            }

            return;
        }

        // Wraps the caller's listener so every response is logged before delivery. The activity
        // captured at call time, not the one current when the response arrives, is used to reach
        // the UI thread.
        final RequestMyProfileListener requestMyProfileListener = new RequestMyProfileListener() {

            @Override
            public void onReceived(Result result, WeChatProfile profile) {
                String strResult = result + "\nprofile : " + profile;

                Log.d(TAG, "requestMyProfile_callback " + strResult);
                Log.APICallback(methodName, strResult);

                if (listener != null) {
                    final Result cbResult = result;
                    final WeChatProfile cbProfile = profile;
                    // runOnUiThread runs at once when already on the UI thread and posts
                    // otherwise, so on this path the caller's listener always runs on the UI
                    // thread.
                    activity.runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            listener.onReceived(cbResult, cbProfile);
                        }
                    });
                }
            }
        };

        // The response arrives through the wrapper above and never reaches the caller's listener
        // directly.
        WeChatImpl.getInstance().requestMyProfile(requestMyProfileListener);
    }

    /**
     * WeChat 친구들의 정보를 요청한다. 요청이 완료되면 WeChat 친구 정보와 함께
     * {@link RequestFriendsListener} 콜백을 통해 요청의 결과가 반환된다.
     * <p>
     * 사용 예제
     * 
     * <pre class="prettyprint">
     * WeChat.requestFriends(new RequestFriendsListener() {
     * 
     *      &#064;Override
     *      public void onReceived(Result result, List&lt;WeChatProfile&gt; appBuddyList,
     *                          List&lt;WeChatProfile&gt; buddyList) {
     *       }
     * });
     * </pre>
     * 
     * @param listener
     *            요청의 결과를 반환하는 콜백
     * @see RequestFriendsListener
     */
    public static void requestFriends(final RequestFriendsListener listener) {
        final String methodName = "void WeChat.requestFriends()";

        String strParams = "Parameters" + "\nlistener : " + listener;

        Log.APICalled(methodName, strParams);
        Log.d(TAG, strParams);

        SessionImpl.getInstance();
        ActivityManager activityManager = ActivityManager.getInstance();
        final Activity activity = activityManager.getActivity();

        // This is the same early failure as in requestMyProfile: code 196610, reported
        // synchronously on the caller's thread with two empty lists.
        if (activity == null) {
            Log.e(TAG, "Session.createSession(Activity activity) not called");

            Result result = new Result(196610, "Activity is null");
            List<WeChatProfile> appBuddyList = new ArrayList<WeChatProfile>();
            List<WeChatProfile> buddyList = new ArrayList<WeChatProfile>();

            String strResult = result + "\nappBuddyList : " + appBuddyList + "\nbuddyList : "
                    + buddyList;

            Log.d(TAG, "requestFriends_callback " + strResult);
            Log.APICallback(methodName, strResult);

            if (listener != null) {
                // Fresh empty lists are handed over rather than the ones just logged. Both are
                // empty, so the listener sees the same content.
                listener.onReceived(result, new ArrayList<WeChatProfile>(),
                        new ArrayList<WeChatProfile>());
            }

            return;
        }

        // Logs the response, then posts it to the UI thread of the activity captured above.
        final RequestFriendsListener requestFriendsListener = new RequestFriendsListener() {

            @Override
            public void onReceived(Result result, List<WeChatProfile> appBuddyList,
                    List<WeChatProfile> buddyList) {
                String strResult = result + "\nappBuddyList : " + appBuddyList + "\nbuddyList : "
                        + buddyList;

                Log.d(TAG, "requestFriends_callback " + strResult);
                Log.APICallback(methodName, strResult);

                if (listener != null) {
                    final Result cbResult = result;
                    final List<WeChatProfile> cbAppBuddyList = appBuddyList;
                    final List<WeChatProfile> cbBuddyList = buddyList;

                    activity.runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            listener.onReceived(cbResult, cbAppBuddyList, cbBuddyList);
                        }
                    });

                }
            }

        };

        WeChatImpl.getInstance().requestFriends(requestFriendsListener);
    }

    /**
     *
     * WeChat Channel의 결제용 Token정보를 반환한다.
     * 
     * @return WeChat Channel의 결제용 Token정보
     */
    public static String getPayToken() {
        String methodName = "String MSDK.getPayToken()";

        Log.APICalled(methodName, null);

        // Unlike the request methods, this neither checks for an activity nor defers; the token is
        // returned synchronously.
        Context context = ActivityManager.getInstance().getApplicationContext();
        String payToken = MSDKImpl.getInstance().getPayToken(context, CHANNEL_NAME);

        String strResult = "payToken : " + payToken;

        Log.d(TAG, strResult);
        Log.APIReturn(methodName, strResult);

        return payToken;
    }
}
