/*
 * Keeps one shared, ordered history of decoded URLs. addUrl appends a new URL and drops older
 * entries on the same authority and path that it supersedes. popUrl discards the newest entry and
 * hands back the one before it, and canGoBack reports whether that is possible.
 */
package com.quabevik.libmarsview.utils;

import android.net.Uri;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 维护加载的历史Url
 */
public class LoadUrlUtils {
    private static LoadUrlUtils utils;
    /**
     * Entries are stored decoded, so the encoded and decoded forms of one URL compare equal.
     */
    private ArrayList<String> historyUrlList = new ArrayList<>();

    /**
     * Returns the holder's instance, cached in utils after the first call.
     */
    public static LoadUrlUtils getInstance() {
        if (utils != null) {
            return utils;
        } else {
            utils = UrlUtilsHolder.instance;
            return utils;
        }
    }

    /**
     * An exact duplicate is ignored. An older entry on the same authority and path is removed when
     * it has no query or the same query. It is also removed when its query is a substring of the
     * new query and the new query contains "sdkInfo". For example, with "h/p?a=1" stored, adding
     * "h/p?a=1&sdkInfo=x" leaves only the new entry.
     */
    public void addUrl(String url) {

        // 解码后再进行比较
        String decodeUrl = Uri.decode(url);
        Uri uri = Uri.parse(decodeUrl);
        if (historyUrlList.size() < 1) {
            historyUrlList.add(decodeUrl);
        } else if (!historyUrlList.contains(decodeUrl)) {
            // 检查Url与已加载和加载记录中同路径的和参数相同和null的
            String authority = uri.getAuthority();
            String path = uri.getPath();
            String samePart = authority + path;
            List<String> needRemoveUrl = new ArrayList<>();
            for (String historyUrl : historyUrlList) {
                String decodeHistoryUrl = Uri.decode(historyUrl);
                Uri historyUri = Uri.parse(decodeHistoryUrl);
                // 已添加的当前链接的去掉Query后的内容,用于判断路径是否相同
                String historyUrlPathPart = historyUri.getAuthority() + historyUri.getPath();
                if (historyUrlPathPart.equals(samePart)) {
                    // 查看当前参数是否有相同的,或者已加载的无参数
                    String decodeUrlQuery = uri.getQuery();
                    String historyQuery = historyUri.getQuery();
                    if (TextUtils.isEmpty(historyQuery)) {
                        // 已加载的链接无参数, 视为和当前链接路径相同
                        needRemoveUrl.add(historyUrl);
                    } else if (!TextUtils.isEmpty(decodeUrlQuery)) {
                        // 参数一样,这边直接覆盖
                        if (decodeUrlQuery.equals(historyQuery)) {
                            needRemoveUrl.add(historyUrl);
                            continue;
                        }
                        // 这边再加个sdkInfo的校验
                        if (!decodeUrlQuery.contains(historyQuery) || !decodeUrlQuery.contains("sdkInfo")) {
                            continue;
                        }
                        needRemoveUrl.add(historyUrl);
                    }
                }
            }
            // Appending before removeAll keeps the new entry, since none of the collected entries
            // equals decodeUrl.
            historyUrlList.add(decodeUrl);
            historyUrlList.removeAll(needRemoveUrl);
        }
    }

    public void removeUrl(String url) {
        //确保需要移除的是已添加项目
        String removeUrl = Uri.decode(url);
        if (historyUrlList.contains(removeUrl)) {
            historyUrlList.remove(removeUrl);
        }
    }

    /**
     * Needs at least two entries, else remove throws IndexOutOfBoundsException; [a, b, c] returns
     * b and leaves [a].
     */
    public String popUrl() {
        historyUrlList.remove(historyUrlList.size() - 1);
        return historyUrlList.remove(historyUrlList.size() - 1);
    }

    public void cleanUrl() {
        historyUrlList.clear();
    }

    /**
     * 某些情况下,路由携带内容相同,想要移除后重新加载
     *
     * @param url
     */
    public void removeSameUrl(String url) {
        // The url is not decoded here and matching is by substring, so every entry containing
        // authority plus path is removed.
        Uri historyUri = Uri.parse(url);
        // 已添加的当前链接的去掉Query后的内容,用于判断路径是否相同
        String historySamePart = historyUri.getAuthority() + historyUri.getPath();
        List<String> needRemoveUrl = new ArrayList<>();
        for (String historyUrl : historyUrlList) {
            if (historyUrl.contains(historySamePart)) {
                needRemoveUrl.add(historyUrl);
            }
        }
        historyUrlList.removeAll(needRemoveUrl);
    }

    public boolean canGoBack() {
        return historyUrlList.size() > 1;
    }

    private static class UrlUtilsHolder {
        static LoadUrlUtils instance = new LoadUrlUtils();
    }
}
