package com.quabemex.news.dianjing.bean;

/**
 * 壁纸接口（lovebizhi）的返回；代码中没有读取它的字段。
 */
public class WallPaperBean {
}
