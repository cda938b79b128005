package com.talvalio.common;

import android.content.Context;
import android.text.TextUtils;

import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 全局常量：Intent 键、默认 H5 页面、运行环境、通知渠道和关键任务线程池。
 */
public class Constants {

    /**
     * Intent / Bundle 中传值用的键
     */
    public static class IntentKey {
        /** 主页要显示的 tab 序号 */
        public static final String TAB_INDEX = "tabIndex";
        /** 支付金额，单位分，-1 表示没有传 */
        public static final String AMOUNT = "AMOUNT";
        /** 旧版网页容器是否隐藏标题栏 */
        public static final String IS_NEED_HIDE_TITLE_LAYOUT = "isNeedHideTitleLayout";
    }

    /**
     * 设置项（h5Index*）没有下发时使用的默认 H5 页面。需要拼接参数的地址以 "=" 结尾，调用方直接在后面接上车辆 id。
     */
    public static class DefH5Index {
        private static final String H5_HOST = "https://h5.vq-site.example";

        public static String getAddCar() {
            return H5_HOST + "/car/addCar.html";
        }

        public static String getEditCar() {
            return H5_HOST + "/car/editCar.html?carId=";
        }

        public static String getCarDtl() {
            return H5_HOST + "/car/carDetail.html?carId=";
        }

        public static String getViolationList() {
            return H5_HOST + "/violation/violationList.html?carId=";
        }

        public static String getAnnualVerification() {
            return H5_HOST + "/car/annualVerification.html?carId=";
        }

        public static String getMyOrder() {
            return H5_HOST + "/order/orderList.html";
        }
    }

    /**
     * 运行环境，测试环境会额外写入 test_ 前缀的 cookie
     */
    public enum Env {
        TEST,
        PRODUCTION
    }

    /**
     * 推送消息类型，用于统计点击了哪类通知
     */
    public static class MessageType {
        public static final String VIOLATION = "1";
        public static final String ORDER = "2";
        public static final String COUPON = "3";
        public static final String ACTIVITY = "4";
        public static final String DETAIL_LINK = "8";
        public static final String OFFLINE = "9";

        /**
         * 把推送内容里的类型码转成统计用的类型名，未知类型返回 "other"，空类型返回 ""。
         */
        public static String getMsgType(Context context, String type) {
            if (TextUtils.isEmpty(type)) {
                return "";
            }
            switch (type.trim()) {
                case VIOLATION:
                    return "violation";
                case ORDER:
                    return "order";
                case COUPON:
                    return "coupon";
                case ACTIVITY:
                    return "activity";
                case DETAIL_LINK:
                    return "detailLink";
                case OFFLINE:
                    return "offline";
                default:
                    return "other";
            }
        }
    }

    /** 通知渠道：应用消息（升级、下载等） */
    public static final String APP_CHANNEL_ID = "app_channel";
    public static final String APP_CHANNEL_NAME = "应用消息";
    /** 通知渠道：其他 */
    public static final String OTHER_CHANNEL_ID = "other_channel";
    public static final String OTHER_CHANNEL_NAME = "其他";

    /** 手机号长度 */
    private static final int PHONE_LENGTH = 11;

    public static int getPhoneLength() {
        return PHONE_LENGTH;
    }

    /**
     * 关键异步任务（本地数据读取、页面首屏数据）专用线程池，不与其他 AsyncTask 排队。
     */
    public static final Executor ASYNCTASK_KEY_THREAD_POOL_EXECUTOR;

    static {
        int cpuCount = Runtime.getRuntime().availableProcessors();
        ThreadPoolExecutor executor = new ThreadPoolExecutor(cpuCount + 1, cpuCount * 2 + 1,
                30, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>(128), new ThreadFactory() {
            private final AtomicInteger count = new AtomicInteger(1);

            @Override
            public Thread newThread(Runnable r) {
                Thread thread = new Thread(r, "KeyAsyncTask #" + count.getAndIncrement());
                thread.setDaemon(true);
                return thread;
            }
        });
        executor.allowCoreThreadTimeOut(true);
        ASYNCTASK_KEY_THREAD_POOL_EXECUTOR = executor;
    }
}
