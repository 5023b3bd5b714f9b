/*
 * Holds the base addresses and API paths that the activities combine into request URLs.
 */
package com.valneno.uni;

public class UniClient {

    public static final String DOMAIN = "www.sitename";
    public static final String HTTP_HEAD = "http:";
    public static final String BASE_URL = HTTP_HEAD + "//" + DOMAIN + ".example";
    /**
     * Request URLs are HOST plus one of the relative paths below.
     */
    public static final String HOST = "https:" + "//api.sitename.example";
    public static final String API_HOME_INFO = "/api/v1/courses";
    public static final String API_COURSES_DETAIL = "/api/v1/courses/";
    public static final String API_LATEST_LIVE_INFO = "/api/v1/broadcasts/latest";
    public static final String API_HOME_INFO_SUB_FOR_TITLE = "?fields[courses]=title";
    public static final String API_BANNER_INFO = "/api/v1/landing_pages/";
    public static final String API_BANNER_INFO_SUB_FOR_TITLE = "?fields[landing_pages]=title";


    /**
     * Example: bannerID "12" gives "/api/v1/landing_pages/12?fields[landing_pages]=title"; the ID
     * is inserted as given, with no encoding.
     */
    public static String getBannerTitle(String bannerID) {

        return API_BANNER_INFO + bannerID + API_BANNER_INFO_SUB_FOR_TITLE;
    }

    /**
     * Example: courseID "42" gives "/api/v1/courses/42", which CourseActivity appends to HOST.
     */
    public static String getCoursesDetail(String courseID) {
        return API_COURSES_DETAIL + courseID;
    }

}
