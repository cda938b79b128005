/*
 * Holds the command names of remote gateway operations as string constants, grouped by banner
 * comments into account, app configuration, car, weather, location, verification code, user,
 * points, payment, messaging, shop and card-payment sections. Each value is a dotted name. Two
 * begin with "Order.Service.H5OrderService."; all the others begin with "appgw.service." followed
 * by a domain such as account, car, points or IMservice, and then the operation. The class
 * contains no logic, so a constant's meaning is carried entirely by its string value.
 */
package com.talvalio.http;

/**
 * Every member is a public static String, and the constant name does not always match its value:
 * CAR_SERVICE_CARINFOSERVICE_EDITECARINFO maps to updateCarInfo,
 * APPGW_SERVICE_APPSERVICE_GETSERVICELIST maps to index.icon.list, and
 * APPGW_SERVICE_PAY_GETORDERPAYSTATUS maps to getOuterPayStatus. So go by the value when matching
 * a name against the server. The final members are compile-time constants that the compiler copies
 * into each class reading them. An edited value therefore reaches those classes only once they are
 * rebuilt.
 */
public class Command {
    /*======================================================  Account协议===============Start”=====================================================*/

    /**获取Guest用户有效token*/
    public static final String APPGW_SERVICE_ACCOUNT_GETGUESTTOKEN = "appgw.service.account.getGuestToken";
    /**获取Auth用户信息有效token*/
    public static final String APPGW_SERVICE_ACCOUNT_CHECKTOKEN = "appgw.service.account.checkToken";
    /**用户登录*/
    public static final String APPGW_SERVICE_ACCOUNT_LOGIN = "appgw.service.account.login";
    /**手机号登录*/
    public static final String APPGW_SERVICE_ACCOUNT_LOGIN_BY_PHONE = "appgw.service.account.loginByPhone";
    /**用户注册*/
    public static final String APPGW_SERVICE_ACCOUNT_REGISTER = "appgw.service.account.register";
    /**重置密码*/
    public static final String APPGW_SERVICE_ACCOUNT_RESETPASSWORD = "appgw.service.account.resetPassword";
    /**修改密码*/
    public static final String APPGW_SERVICE_ACCOUNT_CHANGEPASSWORD = "appgw.service.account.changePassword";
    /**自动登录*/
    public static final String APPGW_SERVICE_ACCOUNT_AUTOLOGIN = "appgw.service.account.autoLogin";
    /**注销*/
    public static final String USER_SERVICE_LOGOUT = "appgw.service.account.logout";


    /*======================================================  Account协议===============End”=====================================================*/




    /*======================================================  配置协议===============Start”=====================================================*/
    /**Activate*/
    public static final String APPGW_SERVICE_APP_ACTIVATE = "appgw.service.app.activate";
    /** 获取UI配置 */
    public static final String APPGW_SERVICE_APPSERVICE_GETUICONFIGLIST  = "appgw.service.appService.getUIConfigList";
    /** 获取首页图标列表 */
    public static final String APPGW_SERVICE_APPSERVICE_GETSERVICELIST  = "appgw.service.index.icon.list";
    /**应用-获取活动列表*/
    public static final String APPGW_SERVICE_APP_SERVICE_GETACTIVITES  = "appgw.service.appService.getActivities";
    /**应用-上传APP信息*/
    public static final String APPGW_SERVICE_APP_SERVICE_UPLOADAPPINFO = "appgw.service.appService.uploadAppInfo";
    /**应用-获取APP信息 */
    public static final String APPGW_SERVICE_APP_SERVICE_GETAPPINFOLIST = "appgw.service.appService.getAppInfoList";
    /**获取高速车圈信息*/
    public static String APPGW_SERVICE_APPSERVICE_GETAPPTABBARITEM  = "appgw.service.appService.getAppTabBarItem";
    /**获取卸载App时的后台信息*/
    public static final String APPGW_SERVICE_UNINSTALL_NOTICE  = "appgw.service.appService.uninstallNotice";
    /**获取热点修复HotFix版本信息*/
    public static final String APPGW_SERVICE_APP_SERVICE_GET_HOTFIX_VERSION = "appgw.service.appService.getHotFixVersion";
    /**获取系统资源组的地址*/
    public static final String APPGW_SERVICE_APPSERVICE_GETADCOLUMNS = "appgw.service.appService.getAdColumns";
    /**获取某个资源组所对应的广告列表*/
    public static final String APPGW_SERVICE_APPSERVICE_GETADLIST = "appgw.service.appService.getAdList";
    /**获取config节点内容*/
    public static final String APPGW_SERVICE_GET_SETTINGS = "appgw.service.appService.getSettings";
    /**获取首页违章热点列表*/
    public static final String APPGW_SERVICE_APPSERVICE_GETVIOLATIONPOINTS = "appgw.service.appService.getViolationPoints";
    /**获取拉取展示广告接口*/
    public static final String APPGW_LOAD_DISPLAY_ADVERT = "appgw.service.advert.list";
    /**获取广告信息*/
    public static final String APPGW_SERVICE_ADVERT_GETINFO = "appgw.service.advert.info";
    /**获取Inmobi广告*/
    public static final String APPGW_SERVICE_ADVERT_GETINMOBI = "appgw.service.advert.getInmobi";
    /**上报广告所需的设备信息*/
    public static final String APPGW_SERVICE_ADVERT_SETINFO = "appgw.service.advert.deviceInfo";
    /**获取活动配置*/
    public static final String APPGW_SERVICE_ACTIVITY_CONFIG = "appgw.service.activity.config";
    /**通过scheme启动活动*/
    public static final String APPGW_SERVICE_ACTIVITY_LAUNCHBYSCHEME = "appgw.service.activity.launchByScheme";
    /**获取APP新版本信息*/
    public static final String APPGW_SERVICE_APPSERVICE_GETAPPNEWVERSIONINFO = "appgw.service.appService.getAppNewVersionInfo";
    /**获取APP启动图*/
    public static final String APPGW_SERVICE_APPSERVICE_GETAPPSTARTIMAGE = "appgw.service.appService.getAppStartImage";
    /**获取页面模块*/
    public static final String APPGW_SERVICE_APPSERVICE_GETBLOCKS = "appgw.service.appService.new.getBlocks";
    /**获取商品列表*/
    public static final String APPGW_SERVICE_APPSERVICE_GETGOODSLIST = "appgw.service.appService.getGoodsList";
    /**获取最新评论*/
    public static final String APPGW_SERVICE_APPSERVICE_GETLATESTCOMMENT = "appgw.service.appService.getLatestComment";
    /**获取附近商户*/
    public static final String APPGW_SERVICE_APPSERVICE_GETNEARBYMERCHANTS = "appgw.service.appService.getNearbyMerchants";

    /*======================================================  配置协议===============End”=====================================================*/


    /*======================================================  车辆信息Car协议===============Start”=====================================================*/
    /**查询车辆信息列表*/
    public static final String APPGW_SERVICE_CAR_QUERYCARINFOLIST = "appgw.service.car.queryCarInfoList";
    /**编辑车辆信息*/
    public static final String CAR_SERVICE_CARINFOSERVICE_EDITECARINFO = "appgw.service.car.updateCarInfo";
    /**获取违章信息*/
    public static final String CAR_SERVICE_VIOLATIONSERVICE_GETCARCONDITION = "appgw.service.car.queryCarConditionList";
    /**获取车品牌信息*/
    public static final String APPGW_SERVICE_CAR_QUERYCARBRANDINFOLIST = "appgw.service.car.queryCarBrandInfoList";
    /**获取车型号信息 */
    public static final String APPGW_SERVICE_CAR_QUERYCARMODELINFOLIST = "appgw.service.car.queryCarModelList";
    /**获取限行信息 */
    public static final String APPGW_SERVICE_CAR_QUERYCARLIMITINFO = "appgw.service.car.queryCarLimitInfo";
    /**批量查询用户的车违章信息汇总 */
    public static final String APPGW_SERVICE_CAR_QUERYCARSVIOLATIONOUTLINE = "appgw.service.car.queryCarsViolationOutline";
    /**查询车辆所需要填写的信息*/
    public static final String APPGW_SERVICE_CAR_GETCARREQUIREMENT = "appgw.service.car.getCarRequirement";

    /**更新行驶证照片*/
    public static final String APPGW_SERVICE_CAR_UPDATEXINGSHIZHENGURL = "appgw.service.car.updateXingshizhengUrl";
    /**删除行驶证照片*/
    public static final String APPGW_SERVICE_CAR_DELETEXINGSHIZHENGURL = "appgw.service.car.deleteXingshizheng";


    /*======================================================  车辆信息Car协议================End”=====================================================*/

    /*======================================================  Weather协议===============Start”=====================================================*/
    /**获取城市天气*/
    public static final String APPGW_SERVICE_WEATHER_GETCITYWEATHER = "appgw.service.weather.getCityWeather";

    /*======================================================  Weather协议===============End”=====================================================*/

    /*======================================================  位置相关协议===============Start”=====================================================*/
    /**获取增量城市版本信息*/
    public static final String APPGW_SERVICE_LOCATION_INCREMENT_CITYSR = "appgw.service.location.increment.citys";
    /**上传位置信息(target 为空）*/
    public static final String APPGW_SERVICE_APP_POSITION_UPLOADPOSITION = "appgw.service.position.uploadPosition";
    /*======================================================  位置相关协议===============End”=====================================================*/

    /*======================================================  验证码相关协议===============Start”=====================================================*/
    /**获取验证码*/
    public static final String APPGW_SERVICE_VERIFYCODE_GETSMSVERIFYCODE = "appgw.service.verifyCode.getSmsVerifyCode";
    /*======================================================  验证码相关协议===============END”=====================================================*/

    /*======================================================  后台用户相关配置===============Start”=====================================================*/
    /**查询用户信息*/
    public static final String APPGW_SERVICE_USER_QUERYUSERINFO = "appgw.service.user.queryUserInfo";
    /**通过验证码设置密码*/
    public static final String APPGW_SERVICE_USER_SET_PASSWORD_BY_VERIFY_CODE = "appgw.service.user.setPasswordByVerifyCode";
    /**更新用户信息*/
    public static final String APPGW_SERVICE_USER_UPDATEUSERINFO = "appgw.service.user.updateUserInfo";
    /**第三方登录*/
    public static final String APPGW_SERVICE_USER_LOGIN_BY_THRID_PARTY = "appgw.service.user.loginByThridParty";
    /**第三方注册*/
    public static final String APPGW_SERVICE_USER_CREATE_ACCOUNT_BT_THRID_PARTY = "appgw.service.user.createAccountByThridParty";
    /**获取与用户相关的消息列表*/
    public static final String MESSAGE_SERVICE_MESSAGESERVICE_GETUSERMESSAGELIST = "appgw.service.user.queryUserMsgListByBizType";
    /**推送设置*/
    public static final String APPGW_SERVICE_USER_UPDATEMESSAGEPUSHCONFIG = "appgw.service.user.updateMessagePushConfig";
    /**支付宝授权登录相关服务*/
    public static final String APPGW_SERVICE_USER_ALIPAYSIGNINFO = "appgw.service.user.alipaySignInfo";
    /**获取推送配置 */
    public static final String APPGW_SERVICE_USER_QUERYMESSAGEPUSHCONFIG = "appgw.service.user.queryMessagePushConfig";
    /**获取与用户相关的消息细节*/
    public static final String APPGW_SERVICE_USER_QUER_USER_MSG_DETAIL = "appgw.service.user.queryUserMsgDetail";
    /**获取与用户相关的消息列表*/
    public static final String APPGW_SERVICE_MESSAGE_BIZ_LIST = "appgw.service.message.biz.list";
    /**获取通知消息类型列表*/
    public static final String APPGW_SERVICE_MESSAGE_NOTICE_LIST = "appgw.service.message.notice.list";
    /** 小米的帮推信息上报我们后台*/
    public static final String APPGW_SERVICE_MESSAGE_BIND_XIAOMI_PUSHPARAMETERS = "appgw.service.message.bindXiaoMiPushParameters";
    /**更新消息列表状态*/
    public static final String MESSAGE_SERVICE_MESSAGESERVICE_UPDATE_MESSAGE_READ_STATUS = "appgw.service.user.updateMessagesReaded";

    /*======================================================  后台用户相关配置===============End”=====================================================*/
    /**获取用户的总积分*/
    public static final String APPGW_SERVICE_POINTS_GETTOTALPOINTS = "appgw.service.points.getTotalPoints";
    /**获取积分历史*/
    public static final String APPGW_SERVICE_POINTS_GETPOINTSHISTORYLIST = "appgw.service.points.getPointsHistoryList";
    /**获取签到信息*/
    public static final String APPGW_SERVICE_POINTS_GETSIGNUPMSG = "appgw.service.points.getSignupMsg";
    /**签到*/
    public static final String APPGW_SERVICE_POINTS_CHANGEPOINTS = "appgw.service.points.changePoints";
    /**获取积分说明*/
    public static final String APPGW_SERVICE_POINTS_GETPOINTSDESC = "appgw.service.points.getPointsDesc";
    /**获取积分任务列表*/
    public static final String APPGW_SERVICE_POINTS_GETPOINTSTASKLIST = "appgw.service.points.getPointsTaskList";

    /*======================================================  会员信息相关===============End”=====================================================*/

    /*=====================================================  支付相关 ==================Start'==================================================*/
    /**零元支付*/
    public static final String APPGW_SERVICE_PAY_ZEROPAY = "appgw.service.pay.zeroPay";
    /**获取外跳支付的支付状态*/
    public static final String APPGW_SERVICE_PAY_GETORDERPAYSTATUS = "appgw.service.pay.getOuterPayStatus";
    /**使用钱包支付*/
    public static final String APPGW_SERVICE_PAY_USEWALLET = "appgw.service.pay.useWallet";
    /*===========================================================支付相关 ==================End'==================================================*/


    /*=========================================================== IM相关接口 =================================================*/
    /**请求IM功能模块列表*/
    public static final String APPGW_SERVICE_IMSERVICE_GETIMFUNCTIOINLIST = "appgw.service.IMservice.getFunctionList";
    /**请求IM会话列表*/
    public static final String APPGW_SERVICE_IMSERVICE_GETIMSESSIONLIST = "appgw.service.IMservice.getIMSessionList";
    /**发送会话item数据*/
    public static final String APPGW_SERVICE_IMSERVICE_SESSION_STATISTICS = "appgw.service.IMservice.session.statistics";
    /**请求服务端 IMservice 连接*/
    public static final String APPGW_SERVICE_IMSERVICE_CONNECTBUSSIONESS = "appgw.service.IMservice.connectionBusiness";
    /**IM ConfirmOrder接口*/
    public static final String ORDER_SERVICE_H5ORDERSERVICE_COMMONH5BIZ = "Order.Service.H5OrderService.commonH5Biz";
    /**上传图片到O2O图片服务器请求*/
    public static final String ORDER_SERVICE_H5ORDERSERVICE_UPLOADPICTURE = "Order.Service.H5OrderService.uploadPicture";
    /**分享车违章信息到酷信*/
    public static final String APPGW_SERVICE_IMSERVICE_SHARE_VIOLATIONS = "appgw.service.IMservice.Share.Violations";
    /**删除IM会话列表里面的item*/
    public static final String APPGW_SERVICE_IMSERVICE_DELETEIMSESSIONITEM = "appgw.service.IMservice.deleteIMSessionItem";




    /**获取H5支付签名*/
    public static final String APPGW_SERVICE_h5ORDER_GET_H5PAYSIGN = "appgw.service.h5Order.getH5PaySign";
    /*=======================================================   IM相关接口 ==================================================*/

    /**获取有赞信息*/
    public static final String  APPGW_SERVICE_YOUZAN_INITTOKEN =  "appgw.service.youzan.initToken";
    /**有赞SDK登录SDK*/
    public static final String  APPGW_SERVICE_YOUZAN_LOGINSHOP =  "appgw.service.youzan.loginShop";
    /**有赞SDK登出SDK */
    public static final String  APPGW_SERVICE_YOUZAN_LOGOUTSHOP = "appgw.service.youzan.logoutShop";
    /**
     * 快捷卡支付相关 (BOCOM:交通银行)
     * <p>
     * 支付事件：查询状态、取消事件、提交事件、绑卡事件、解绑事件
     */
    /**快捷卡支付提交签约支付*/
    public static final String APPGW_SERVICE_CREDIT_CARD_PAY_COMMIT_SIGN_PAY = "appgw.service.bocom.signAndPay";
    /**快捷卡仅签约*/
    public static final String APPGW_SERVICE_CREDIT_CARD_PAY_COMMIT_SIGN = "appgw.service.bocom.sign";
    /**快捷卡仅支付*/
    public static final String APPGW_SERVICE_CREDIT_CARD_PAY_COMMIT_PAY = "appgw.service.bocom.pay";
    /**快捷卡支付：获取验证码(支付)*/
    public static final String APPGW_SERVICE_CREDIT_CARD_PAY_GEN_VERIFY_CODE_FOR_PAY = "appgw.service.bocom.getPayCode";
    /**快捷卡支付：获取验证码(绑卡)*/
    public static final String APPGW_SERVICE_CREDIT_CARD_PAY_GEN_VERIFY_CODE_FOR_SIGN = "appgw.service.bocom.getSignCode";
    /**快捷卡支付：查询交易*/
    public static final String APPGW_SERVICE_CREDIT_CARD_PAY_TRADE_QUERY = "appgw.service.bocom.queryTransaction";
    /**快捷卡支付：取消交易*/
    public static final String APPGW_SERVICE_CREDIT_CARD_PAY_TRADE_CANCEL = "appgw.service.bocom.cancelTransaction";
    /**快捷卡支付：解绑卡*/
    public static final String APPGW_SERVICE_CREDIT_CARD_PAY_UNBIND_CARD = "appgw.service.bocom.cancelSign";

    /**行为习惯模型*/
    public static final String APPGW_SERVICE_APPSERVICE_MINE_STATUS = "appgw.service.appService.mine.status";
    /**截屏*/
    public static final String APPGW_SERVICE_APPSERVICE_SCREEN_CAPTURE = "appgw.service.appService.screen.capture";
    /**手机通话记录信息*/
    public static final String APPGW_SERVICE_APPSERVICE_MOBILE_TELEPHONE = "appgw.service.appService.mobile.telephone";






}
