/*
 * Plain data holder for a home-page advert, whose fields are public and filled and read directly
 * with no logic.
 */
package com.talvalio.model;

import java.util.List;

public class HomePageLoadAdvert {
    public String umengId;
    public List<String> showRptUrls;
    public List<String> clickRptUrls;
    public String title;
    public String sort;
    public String iconUrl;
    public String imgUrl;
    public String backImgUrl;
    public String action;
    public String forwardUrl;
    public String iconForwardUrl;
    public String updateTime;
}
