/*
 * Gson target for a course detail response. Gson fills the private fields by name, so a missing
 * object or key makes its getter return null, and callers must check each level.
 */
package com.valneno.uni.bean;

/**
 * 课程详情: {"data":{"links":{"self"},"attributes":{"title"}}}
 */
public class CourseDetailInfo {
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private LinksBean links;
        private AttributesBean attributes;

        public LinksBean getLinks() {
            return links;
        }

        public AttributesBean getAttributes() {
            return attributes;
        }
    }

    public static class LinksBean {
        private String self;

        public String getSelf() {
            return self;
        }
    }

    public static class AttributesBean {
        private String title;

        public String getTitle() {
            return title;
        }
    }
}
