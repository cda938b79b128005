package com.talvalio.model;

/**
 * 旧版网页容器（BaseWebViewFragment / CarJavaScript）与 H5 交互的命令名，以及 jumpView 命令的跳转目标。
 * share、login、payOrder、getCars、getSymbol 与新版 JS 接口（JsApiConstants）的命令名相同。
 */
public class HtmlSwapCommand {
    // ---- 命令 ----
    public static final String getPicture = "getPicture";
    public static final String jumpView = "jumpView";
    public static final String closeHtml = "closeHtml";
    public static final String uploadPicture = "uploadPicture";
    public static final String getNetstat = "getNetstat";
    public static final String gateway = "gateway";
    public static final String payOrder = "payOrder";
    public static final String share = "share";
    public static final String SHARE_WITH_ONE_CHANEL = "shareWithOneChanel";
    public static final String login = "login";
    public static final String getCars = "getCars";
    public static final String getSymbol = "getSymbol";

    // ---- jumpView 的跳转目标（data.target） ----
    public static final String jump2Home = "jump2Home";
    public static final String jump2Orders = "jump2Orders";
    public static final String jump2AddCar = "jump2AddCar";
    public static final String jump2Coups = "jump2Coups";
    public static final String jump2Viol = "jump2Viol";
}
