/*
 * Gson target for the latest-broadcast response. Field names such as push_url and pull_url match
 * the JSON keys exactly because Gson maps by field name, and any absent object comes back null.
 */
package com.valneno.uni.bean;

import java.util.List;

/**
 * 最新直播: {"data":{"attributes":{"title","push_url","pull_url":{"flv"},"ppts":[...]}}}
 */
public class LatestInfo {
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private AttributesBean attributes;

        public AttributesBean getAttributes() {
            return attributes;
        }
    }

    public static class AttributesBean {
        private String title;
        private String push_url;
        /**
         * Null when the broadcast has no pull address; only the flv variant is read.
         */
        private PullUrlBean pull_url;
        private List<String> ppts; // 以"//"开头的图片地址

        public String getTitle() {
            return title;
        }

        public String getPush_url() {
            return push_url;
        }

        public PullUrlBean getPull_url() {
            return pull_url;
        }

        public List<String> getPpts() {
            return ppts;
        }
    }

    public static class PullUrlBean {
        private String flv;

        public String getFlv() {
            return flv;
        }
    }
}
