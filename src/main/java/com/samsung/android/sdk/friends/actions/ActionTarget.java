package com.samsung.android.sdk.friends.actions;

/**
 * This is an interface, which is to be implemented in the Action target.<br>
 */
public interface ActionTarget {
    /**
     * Actions that carry the results of requests made to the service.<br>
     */
    public interface ExtraActions extends ActionTarget {
        /**
         * Receives paramInt0 of action 0x820105.
         */
        boolean checkState(int state);

        /**
         * requestType is paramInt0 of action 0x820101. A value of 16 goes to updateExtraArrays
         * instead of this method.
         */
        boolean loadToken(String cpSvcId, String resourceId, int requestType);

        /**
         * Token result.
         * @param resourceId the resource id.
         * @param token the token.
         * @param expirationTime the time value of the token in milliseconds.
         * @param responseCode the response code.
         */
        boolean saveToken(String resourceId, String token, long expirationTime, int responseCode);

        /**
         * Remaining time result.
         * @param resourceId the resource id.
         * @param remainingTime the remaining time in milliseconds.
         * @param responseCode the response code.
         */
        boolean updateRemainingTime(String resourceId, long remainingTime, int responseCode);

        /**
         * subAction and responseCode arrive as -1 when the bundle lacks them.
         */
        boolean updateExtras(int subAction, String resourceId, String[] keyList, String[] valueList, int responseCode);

        /**
         * Reached through action 0x820101 with requestType 16. Either array may be null when its
         * key is missing.
         */
        boolean updateExtraArrays(String[] keyList, String[] valueList);
    }

    /**
     * Actions about the connection with an Accessory.<br>
     */
    public interface ConnectionActions extends ActionTarget {
        /**
         * Response to request to connect with Accessory.
         */
        boolean connect();

        /**
         * Disconnect with Accessory.
         */
        boolean disconnect();
    }
}
