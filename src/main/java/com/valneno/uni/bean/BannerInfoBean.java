package com.valneno.uni.bean;

/**
 * 落地页(banner)标题, 与课程详情同一结构: {"data":{"links":{"self"},"attributes":{"title"}}}
 */
public class BannerInfoBean extends CourseDetailInfo {
}
