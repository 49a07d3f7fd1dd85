/*
 * Holds the shared fixed values the rest of the code refers to. These are action names, HTTP
 * status codes, a default country, request and response keys, page sizes, gender codes, a date
 * pattern and delay times. Most fields are final. The four pagination and timing fields are plain
 * statics, so an assignment from anywhere in the process changes the value every reader sees.
 */
package com.norrador.ggtalk.more.utils;

public class Constant {

    ////////////- Action Name -////////////

    public static final String ACTION_FEEDBACK = "action_feedback";
    /**
     * Each action value is the constant's name in lower case, so the string and the identifier can
     * be matched by eye when logging or comparing.
     */
    public static final String ACTION_CLI = "action_cli";
    public static final String ACTION_EDIT_PROFILE = "action_edit_profile";
    public static final String ACTION_GET_PROFILE = "action_get_profile";
    public static final String ACTION_BLOCK = "action_block";
    public static final String ACTION_UNBLOCK = "action_unblock";
    public static final String ACTION_SOUND = "action_sound";
    public static final String ACTION_VIBRATION = "action_vibration";
    public static final String ACTION_SEARCHABLE = "action_searchable";
    public static final String ACTION_LOGOUT = "action_logout";
    public static final String ACTION_UPLOAD_FILE = "action_upload_file";
    public static final String ACTION_BLOCK_LIST = "action_block_list";
    public static final String ACTION_NOTIFICATION_LIST = "action_notification_list";
    public static final String ACTION_BLOCK_PAGE = "action_block_page";


    ////////////- Error Code -////////////

    public static final int KEY_BAD_REQUEST_CODE = 400;
    /**
     * These are standard HTTP statuses: 200 success, 400 bad request, 401 unauthorized and 422
     * unprocessable entity. The success code sits with them so that a status can be compared
     * against any of the four.
     */
    public static final int KEY_SUCCESS_CODE = 200;
    public static final int KEY_INVALID_AUTH_CODE = 401;
    public static final int KEY_UNPROCESSABLE_ENTITY_CODE = 422;

    ////////////- Default Country ISO Code -////////////

    public static final String DEFAULT_COUNTRY_ISO_CODE = "BD";

    /**
     * Holds the dialing code as bare digits with no leading plus sign. It is paired with the ISO
     * code above.
     */
    public static final String DEFAULT_COUNTRY_PHONE_CODE = "880";

    ////////////- Age Limit -////////////

    public static final int AGE_VALIDATE = 13;


    ////////////- REQUEST Parameter Key -////////////

    public static final String CONTENT_TYPE = "application/x-www-form-urlencoded";
    /**
     * Media type strings: the form-encoded one above and plain text here.
     */
    public static final String TYPE = "text/plain";

    ////////////- Response Parameter Key -////////////

    public static final String KEY_ERROR = "error";

    public static final String KEY_PROFILE = "profile";
    public static final String KEY_SUCCESS = "success";
    public static final String KEY_LOGOUT = "logout";
    /**
     * These are response values rather than action names, so they have no "action_" prefix.
     */
    public static final String CONTACT_MANAGE_BLOCK = "blocked";
    public static final String CONTACT_MANAGE_UNBLOCK ="unblocked";
    public static final String KEY_LOTTERY_STATE = "lottery_state";

    ////////////- GET Enter Paraeter Value -////////////

    public static String PAGINATION_LIMIT = "all";
    /**
     * Unlike the string "all" above, these page sizes are ints. None of these four fields is
     * final, so a write anywhere changes them for all later readers.
     */
    public static int PAGINATION_LIMIT_20 = 20;
    public static int PAGINATION_LIMIT_10 = 10;
    public static int ITEM_IN_TIME_MS = 300;

    ////////////- Gender -////////////

    public static final String KEY_GENDER_MALE = "M";
    /**
     * Each gender code is a single uppercase letter.
     */
    public static final String KEY_GENDER_FEMALE = "F";
    public static final String KEY_GENDER_OTHER = "O";


    ////////////- DATE FORMAT -////////////

    public static final String DATE_FORMAT_YYYY_MM_DD = "yyyy-MM-dd";

    ////////////- Splash Delay Time -////////////

    public static final int SPLASH_PRIMARY_DELAY = 2000;  // duration is 2 seconds
    public static final int SPLASH_SECONDARY_DELAY = 1000; // duration is 1 seconds

    public static final int INFLATION_DELAY = 1000; // duration is 1 seconds
}
