// Pay commands of the gateway stand-in: the pay sign of an H5 order (h5Order.getH5PaySign) for Alipay,
// WeChat pay, SwiftPass Alipay, the wallet, a free order and the BOCOM credit card; the status check that
// the app makes after WeChat pay (pay.getOuterPayStatus); wallet and zero-amount pay; the BOCOM card
// commands (sign code, pay code, sign and pay, pay, sign, trade query and cancel, cancel a signed card);
// the old pages' H5 order service (an order's status for the page, the page's picture upload).
// Orders with their status, wallets, signed cards, the bank's SMS codes and the card trades live here,
// seeded from stubs/data/pay.json. The pay providers (Alipay, WeChat, SwiftPass) are not here: an order
// paid through one of them stays unpaid until a test's own call says the provider was paid
// (providerPaid), as the provider's notice to the server would.
package stubs;

import java.io.File;
import java.io.IOException;
import java.math.BigDecimal;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.WeakHashMap;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class PayCommands {

    // 支付方式 (the app's res pay_type_*)
    public static final String ALIPAY = "1";
    public static final String UNION = "2";
    public static final String WXPAY = "3";
    public static final String BOCOM = "4";
    public static final String FREE = "5";
    public static final String SWITFPASS_ALI = "6";
    public static final String WALLET = "7";

    // 订单状态: the words of the status query (PayStatus.WX_*)
    public static final String NOTPAY = "NOTPAY";
    public static final String SUCCESS = "SUCCESS";
    public static final String CLOSED = "CLOSED";

    // 信用卡交易状态 (CreditCardPayNetManager.tradeQuery reads "success")
    public static final String TRADE_PROCESSING = "processing";
    public static final String TRADE_SUCCESS = "success";
    public static final String TRADE_FAIL = "fail";
    public static final String TRADE_CANCELLED = "cancelled";

    /** The bank's answer code for a trade whose outcome is not known yet (ProtocolUtil.HTTP_TIME_OUT). */
    public static final String CODE_TIME_OUT = "4002";

    private static final Map<GatewayStub, PayCommands> BY_GATEWAY =
            Collections.synchronizedMap(new WeakHashMap<GatewayStub, PayCommands>());

    public static class Order {
        public String orderId;
        public String accountId;
        public String orderType;
        public String title;
        /** 金额, 分 */
        public long amount;
        public String status = NOTPAY;
        /** The pay type of the last pay sign handed out, then the one it was paid with. */
        public String payType = "";
        /** What the last pay sign handed to the provider (WeChat prepay id, SwiftPass token id, Alipay trade no). */
        public String providerRef = "";
        public long paidAt;
    }

    public static class Card {
        public String cardId;
        public String accountId;
        public String cardNo;
        public String name;
        public String idCardNo;
        public String phone;
        /** 有效期 yyMM, as the app sends it */
        public String expiryDate;
        /** 已签约 */
        public boolean signed;
    }

    /** An SMS code the bank sent for one sign or pay. */
    public static class BankCode {
        public String invioceNo;
        public String verifyCodeIndex;
        public String code;
        public String phone;
        public String cardId;
        public String orderId;
        public long amount;
        /** true: sign (and pay); false: pay with a signed card */
        public boolean forSign;
        public long issuedAt;
        public boolean used;
    }

    public static class Trade {
        public String orderId;
        public String cardId;
        public long amount;
        public String status;
        public String tip = "";
        /** true when the code of the trade was right (a trade still processing then ends in success) */
        public boolean codeRight;
    }

    private final GatewayState state;
    public final Map<String, Order> orders = new LinkedHashMap<>();
    /** 钱包余额, 分, by accountId */
    public final Map<String, Long> wallets = new LinkedHashMap<>();
    public final Map<String, Card> cards = new LinkedHashMap<>();
    /** by invioceNo */
    public final Map<String, BankCode> bankCodes = new LinkedHashMap<>();
    /** by orderId */
    public final Map<String, Trade> trades = new LinkedHashMap<>();
    /** Pictures the old pages uploaded (H5OrderService.uploadPicture), by the id handed out. */
    public final Map<String, MineCommands.Picture> pictures = new LinkedHashMap<>();
    public String wxAppId = "";
    public String wxPartnerId = "";
    public String wxKey = "";
    public String alipayAppId = "";
    public String alipayKey = "";
    /** Set by a test: the bank answers a card commit late (4002) and the trade is settled by the query. */
    public boolean bankSlow;
    public long bankCodeTtlMillis = 5 * 60 * 1000L;

    private long nextOrderId = 500001;
    private long nextCardId = 600001;
    private int nextCodeIndex = 1;

    public PayCommands(GatewayStub gw) {
        this.state = gw.state();
        load();
        gw.on("appgw.service.h5Order.getH5PaySign", this::getH5PaySign);
        gw.on("appgw.service.pay.getOuterPayStatus", this::getOuterPayStatus);
        gw.on("appgw.service.pay.useWallet", this::useWallet);
        gw.on("appgw.service.pay.zeroPay", this::zeroPay);
        gw.on("appgw.service.bocom.getSignCode", this::getSignCode);
        gw.on("appgw.service.bocom.getPayCode", this::getPayCode);
        gw.on("appgw.service.bocom.signAndPay", this::signAndPay);
        gw.on("appgw.service.bocom.pay", this::bocomPay);
        gw.on("appgw.service.bocom.sign", this::sign);
        gw.on("appgw.service.bocom.queryTransaction", this::queryTransaction);
        gw.on("appgw.service.bocom.cancelTransaction", this::cancelTransaction);
        gw.on("appgw.service.bocom.cancelSign", this::cancelSign);
        gw.on("Order.Service.H5OrderService.commonH5Biz", this::commonH5Biz);
        gw.on("Order.Service.H5OrderService.uploadPicture", this::uploadPicture);
        BY_GATEWAY.put(gw, this);
    }

    /** The pay commands of this gateway stand-in. */
    public static PayCommands of(GatewayStub gw) {
        return BY_GATEWAY.get(gw);
    }

    private void load() {
        File file = StubFiles.dataFile("pay.json");
        if (!file.isFile()) {
            return;
        }
        Map<String, Object> root;
        try {
            root = Json.map(Json.parse(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8)));
        } catch (IOException e) {
            throw new IllegalStateException("stubs/data/pay.json: " + e, e);
        }
        Map<String, Object> merchant = Json.map(root.get("merchant"));
        wxAppId = Json.str(merchant.get("wxAppId"));
        wxPartnerId = Json.str(merchant.get("wxPartnerId"));
        wxKey = Json.str(merchant.get("wxKey"));
        alipayAppId = Json.str(merchant.get("alipayAppId"));
        alipayKey = Json.str(merchant.get("alipayKey"));
        for (Object o : Json.list(root.get("orders"))) {
            Map<String, Object> m = Json.map(o);
            Order order = newOrder(Json.str(m.get("orderId")), Json.str(m.get("accountId")), Json.str(m.get("orderType")),
                    Json.str(m.get("title")), fen(Json.str(m.get("amount"))));
            if (m.containsKey("status")) {
                order.status = Json.str(m.get("status"));
            }
        }
        for (Map.Entry<String, Object> e : Json.map(root.get("wallets")).entrySet()) {
            wallets.put(e.getKey(), fen(Json.str(e.getValue())));
        }
        for (Object o : Json.list(root.get("cards"))) {
            Card c = Json.GSON.fromJson(Json.write(o), Card.class);
            putCard(c);
        }
    }

    // ---------------------------------------------------------------- for the pay providers and tests

    /** A new unpaid order (as the business behind a page makes one); orderId null picks the next number. */
    public Order newOrder(String orderId, String accountId, String orderType, String title, long amountFen) {
        synchronized (state) {
            Order o = new Order();
            o.orderId = orderId == null || orderId.isEmpty() ? String.valueOf(nextOrderId) : orderId;
            o.accountId = accountId;
            o.orderType = orderType;
            o.title = title;
            o.amount = amountFen;
            orders.put(o.orderId, o);
            try {
                nextOrderId = Math.max(nextOrderId, Long.parseLong(o.orderId) + 1);
            } catch (NumberFormatException ignored) {
                // 非数字订单号不影响编号
            }
            return o;
        }
    }

    public Order order(String orderId) {
        synchronized (state) {
            return orders.get(orderId);
        }
    }

    /**
     * The provider's notice to the server that it was paid for the order (Alipay, WeChat or SwiftPass):
     * only for an unpaid order that was handed to that provider.
     */
    public Order providerPaid(String orderId) {
        synchronized (state) {
            Order o = orders.get(orderId);
            if (o == null || !NOTPAY.equals(o.status) || o.providerRef.isEmpty()
                    || !(ALIPAY.equals(o.payType) || WXPAY.equals(o.payType) || SWITFPASS_ALI.equals(o.payType))) {
                throw new IllegalStateException("no unpaid order " + orderId + " handed to a pay provider");
            }
            markPaid(o, o.payType);
            return o;
        }
    }

    /** The wallet balance of an account, 分. */
    public long wallet(String accountId) {
        synchronized (state) {
            Long b = wallets.get(accountId);
            return b == null ? 0 : b;
        }
    }

    /** The last code the bank sent to this phone (what the card holder reads), or null. */
    public String bankSmsCode(String phone) {
        synchronized (state) {
            BankCode last = null;
            for (BankCode c : bankCodes.values()) {
                if (c.phone.equals(phone) && (last == null || c.issuedAt >= last.issuedAt)) {
                    last = c;
                }
            }
            return last == null ? null : last.code;
        }
    }

    /** The cards of an account (signed and pending). */
    public List<Card> cardsOf(String accountId) {
        synchronized (state) {
            List<Card> out = new ArrayList<>();
            for (Card c : cards.values()) {
                if (c.accountId.equals(accountId)) {
                    out.add(c);
                }
            }
            return out;
        }
    }

    private void putCard(Card c) {
        cards.put(c.cardId, c);
        try {
            nextCardId = Math.max(nextCardId, Long.parseLong(c.cardId) + 1);
        } catch (NumberFormatException ignored) {
            // 非数字卡号 id 不影响编号
        }
    }

    // ---------------------------------------------------------------- H5 order pay sign and status

    /**
     * h5Order.getH5PaySign, params = the page's payOrder data {orderId, payType[, orderType]} (a session
     * of the order's account) → {orderId, orderType, payType, paySign}. paySign by pay type: Alipay the
     * order string for PayTask.pay; WeChat the prepay parameters {appid, partnerid, prepayid, package,
     * noncestr, timestamp, sign}; SwiftPass a token id; wallet {orderAmt, orderAmtInfo, info}; BOCOM
     * {creditCardList [{cardId, cardNo, phone}], amount (分)}; free pay "".
     */
    Object getH5PaySign(GatewayStub.Call call) {
        GatewayState.Token t = call.session();
        Order o = unpaidOrder(t, call.required("orderId"), call.param("orderType"));
        String payType = call.required("payType");
        Object paySign;
        switch (payType) {
            case ALIPAY:
                o.providerRef = state.randomHex(24);
                paySign = alipayOrderString(o);
                break;
            case WXPAY:
                o.providerRef = "wx" + state.randomHex(30);
                paySign = wxPrepay(o);
                break;
            case SWITFPASS_ALI:
                o.providerRef = state.randomHex(32);
                paySign = o.providerRef;
                break;
            case WALLET: {
                Map<String, Object> wallet = new LinkedHashMap<>();
                wallet.put("orderAmt", yuan(o.amount));
                wallet.put("orderAmtInfo", "¥" + yuan(o.amount));
                wallet.put("info", "钱包余额：¥" + yuan(wallet(t.accountId)));
                paySign = wallet;
                break;
            }
            case BOCOM: {
                List<Object> list = new ArrayList<>();
                for (Card c : cardsOf(t.accountId)) {
                    if (c.signed) {
                        Map<String, Object> card = new LinkedHashMap<>();
                        card.put("cardId", c.cardId);
                        card.put("cardNo", c.cardNo);
                        card.put("phone", c.phone);
                        list.add(card);
                    }
                }
                Map<String, Object> bocom = new LinkedHashMap<>();
                bocom.put("creditCardList", list);
                bocom.put("amount", String.valueOf(o.amount));
                paySign = bocom;
                break;
            }
            case FREE:
                if (o.amount != 0) {
                    throw new GatewayState.Fail(GatewayStub.CODE_OTHER, "订单金额不为0，不能免支付");
                }
                paySign = "";
                break;
            default:
                throw new GatewayState.Fail(GatewayStub.CODE_OTHER, "不支持的支付方式");
        }
        o.payType = payType;
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("orderId", o.orderId);
        data.put("orderType", o.orderType);
        data.put("payType", payType);
        data.put("paySign", paySign);
        return data;
    }

    /**
     * pay.getOuterPayStatus {orderId, orderType, payType} → {payStatus, payMsg}: what the provider
     * says of the order (SUCCESS once paid, NOTPAY before, CLOSED).
     */
    Object getOuterPayStatus(GatewayStub.Call call) {
        GatewayState.Token t = call.session();
        Order o = ownOrder(t, call.required("orderId"), call.param("orderType"));
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("payStatus", o.status);
        data.put("payMsg", SUCCESS.equals(o.status) ? "订单支付成功" : CLOSED.equals(o.status) ? "已关闭" : "待支付");
        return data;
    }

    // ---------------------------------------------------------------- H5 order service (the old pages' gateway)

    /**
     * H5OrderService.commonH5Biz {data: the page's request, JSON text}: the business the page asks for,
     * answered as JSON text in data (the app hands it to the page as it is). {biz "orderStatus", orderId}
     * (an order of the session's account) → {orderId, orderStatus, orderAmount (元)}; any other biz, or a
     * request that is no JSON object, gets 901.
     */
    Object commonH5Biz(GatewayStub.Call call) {
        GatewayState.Token t = call.session();
        String text = call.required("data");
        Object request;
        try {
            request = Json.parse(text);
        } catch (RuntimeException e) {
            request = null;
        }
        if (!"orderStatus".equals(Json.str(Json.map(request).get("biz")))) {
            throw new GatewayState.Fail(GatewayStub.CODE_OTHER, "不支持的业务");
        }
        Order o = ownOrder(t, Json.str(Json.map(request).get("orderId")), "");
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("orderId", o.orderId);
        answer.put("orderStatus", o.status);
        answer.put("orderAmount", yuan(o.amount));
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("data", Json.write(answer));
        return data;
    }

    /**
     * H5OrderService.uploadPicture {id (the page's name for the picture), dataBase64}: keeps the picture of
     * the session's account → {id} it is kept under. Not base64 of a PNG, JPEG, GIF or WebP, or over 2M: 901.
     */
    Object uploadPicture(GatewayStub.Call call) {
        GatewayState.Token t = call.session();
        byte[] bytes;
        try {
            bytes = Base64.getMimeDecoder().decode(call.required("dataBase64"));
        } catch (IllegalArgumentException e) {
            bytes = new byte[0];
        }
        String[] type = MineCommands.imageType(bytes);
        if (type == null || bytes.length > MineCommands.PICTURE_MAX_BYTES) {
            throw new GatewayState.Fail(GatewayStub.CODE_OTHER, type == null ? "图片格式不正确" : "图片不能超过2M");
        }
        MineCommands.Picture p = new MineCommands.Picture();
        p.id = "h5p" + (pictures.size() + 1) + "." + type[0];
        p.accountId = t.accountId;
        p.pictureType = call.param("id");
        p.contentType = type[1];
        p.bytes = bytes;
        pictures.put(p.id, p);
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("id", p.id);
        return data;
    }

    // ---------------------------------------------------------------- wallet, free pay

    /** pay.useWallet {accountId, orderId, orderAmt (元), orderType}: pays the order from the wallet. */
    Object useWallet(GatewayStub.Call call) {
        GatewayState.Token t = ownAccount(call);
        Order o = unpaidOrder(t, call.required("orderId"), call.param("orderType"));
        long amount = fenOrFail(call.required("orderAmt"));
        if (amount != o.amount) {
            throw new GatewayState.Fail(GatewayStub.CODE_OTHER, "支付金额与订单金额不符");
        }
        long balance = wallet(t.accountId);
        if (balance < amount) {
            throw new GatewayState.Fail(GatewayStub.CODE_OTHER, "钱包余额不足");
        }
        wallets.put(t.accountId, balance - amount);
        markPaid(o, WALLET);
        return null;
    }

    /** pay.zeroPay {accountId, orderId, orderType, orderAmt "0.00"}: closes an order of amount 0 as paid. */
    Object zeroPay(GatewayStub.Call call) {
        GatewayState.Token t = ownAccount(call);
        Order o = unpaidOrder(t, call.required("orderId"), call.param("orderType"));
        if (o.amount != 0 || fenOrFail(call.required("orderAmt")) != 0) {
            throw new GatewayState.Fail(GatewayStub.CODE_OTHER, "订单金额不为0，不能免支付");
        }
        markPaid(o, FREE);
        return null;
    }

    // ---------------------------------------------------------------- BOCOM credit card

    /**
     * bocom.getSignCode {cardId, cardNo, expiryDate (yyMM), name, phone, idCardNo, cvv2[, orderId,
     * amount (分)]}: checks the card, keeps it as the account's card (signed once a code is committed)
     * and has the bank send a code to the card's phone → {cardId, invioceNo, verifyCodeIndex}.
     */
    Object getSignCode(GatewayStub.Call call) {
        GatewayState.Token t = call.session();
        String cardNo = call.required("cardNo");
        if (!cardNo.matches("\\d{16}")) {
            throw new GatewayState.Fail(GatewayStub.CODE_OTHER, "信用卡卡号错误");
        }
        String expiry = call.param("expiryDate");
        if (!isExpiryValid(expiry)) {
            throw new GatewayState.Fail(GatewayStub.CODE_OTHER, "信用卡有效期错误");
        }
        String name = call.required("name");
        String phone = call.required("phone");
        if (!GatewayState.isPhoneNumber(phone)) {
            throw new GatewayState.Fail(GatewayStub.CODE_PHONE_NUMBER_ERR, "手机号格式错误");
        }
        String idCardNo = call.required("idCardNo");
        if (!idCardNo.matches("\\d{17}[\\dXx]|\\d{15}")) {
            throw new GatewayState.Fail(GatewayStub.CODE_OTHER, "身份证号码错误");
        }
        if (!call.required("cvv2").matches("\\d{3}")) {
            throw new GatewayState.Fail(GatewayStub.CODE_OTHER, "信用卡安全码错误");
        }
        String orderId = call.param("orderId");
        long amount = 0;
        if (!orderId.isEmpty()) {
            amount = orderAmount(unpaidOrder(t, orderId, ""), call.param("amount"));
        }
        Card card = null;
        for (Card c : cardsOf(t.accountId)) {
            if (c.cardNo.equals(cardNo)) {
                card = c;
            }
        }
        if (card != null && card.signed) {
            throw new GatewayState.Fail(GatewayStub.CODE_OTHER, "该卡已签约，请直接使用该卡支付");
        }
        if (card == null) {
            card = new Card();
            card.cardId = String.valueOf(nextCardId);
            card.accountId = t.accountId;
            card.cardNo = cardNo;
            putCard(card);
        }
        card.name = name;
        card.idCardNo = idCardNo.toUpperCase(Locale.ROOT);
        card.phone = phone;
        card.expiryDate = expiry;
        BankCode code = sendBankCode(card, orderId, amount, true);
        Map<String, Object> data = codeData(code);
        data.put("cardId", card.cardId);
        return data;
    }

    /** bocom.getPayCode {orderId, cardId, cardNo, amount (分)}: a code for paying with a signed card → {invioceNo, verifyCodeIndex}. */
    Object getPayCode(GatewayStub.Call call) {
        GatewayState.Token t = call.session();
        Card card = signedCard(t, call.required("cardId"), call.required("cardNo"));
        Order o = unpaidOrder(t, call.required("orderId"), "");
        long amount = orderAmount(o, call.param("amount"));
        return codeData(sendBankCode(card, o.orderId, amount, false));
    }

    /** bocom.signAndPay {orderId, cardNo, cardId, verifyCodeIndex, verifyCode, invioceNo, amount}: signs the card and pays the order. */
    Object signAndPay(GatewayStub.Call call) {
        return commitTrade(call, true);
    }

    /** bocom.pay {orderId, cardNo, cardId, verifyCodeIndex, verifyCode, invioceNo, amount}: pays the order with a signed card. */
    Object bocomPay(GatewayStub.Call call) {
        return commitTrade(call, false);
    }

    private Object commitTrade(GatewayStub.Call call, boolean forSign) {
        GatewayState.Token t = call.session();
        Order o = unpaidOrder(t, call.required("orderId"), "");
        BankCode code = bankCode(call, forSign);
        Card card = cards.get(code.cardId);
        if (card == null || !card.accountId.equals(t.accountId) || (!forSign && !card.signed)
                || !o.orderId.equals(code.orderId) || orderAmount(o, call.param("amount")) != code.amount) {
            throw new GatewayState.Fail(GatewayStub.CODE_OTHER, "交易信息不一致");
        }
        checkCode(code, call.required("verifyCode"));
        Trade trade = new Trade();
        trade.orderId = o.orderId;
        trade.cardId = card.cardId;
        trade.amount = code.amount;
        trade.codeRight = true;
        trades.put(o.orderId, trade);
        if (forSign) {
            card.signed = true;
        }
        if (bankSlow) {
            // 银行未及时返回: 结果由交易查询得到
            trade.status = TRADE_PROCESSING;
            throw new GatewayState.Fail(CODE_TIME_OUT, "网络超时");
        }
        settle(trade, o);
        return null;
    }

    /** bocom.sign {cardNo, cardId, verifyCodeIndex, verifyCode, invioceNo}: signs the card without a payment. */
    Object sign(GatewayStub.Call call) {
        GatewayState.Token t = call.session();
        BankCode code = bankCode(call, true);
        Card card = cards.get(code.cardId);
        if (card == null || !card.accountId.equals(t.accountId)) {
            throw new GatewayState.Fail(GatewayStub.CODE_OTHER, "交易信息不一致");
        }
        checkCode(code, call.required("verifyCode"));
        card.signed = true;
        return null;
    }

    /** bocom.queryTransaction {orderId} → {status, tip}: a trade still processing is settled by the bank now. */
    Object queryTransaction(GatewayStub.Call call) {
        GatewayState.Token t = call.session();
        Order o = ownOrder(t, call.required("orderId"), "");
        Trade trade = trades.get(o.orderId);
        if (trade == null) {
            throw new GatewayState.Fail(GatewayStub.CODE_OTHER, "交易不存在");
        }
        if (TRADE_PROCESSING.equals(trade.status)) {
            if (trade.codeRight) {
                settle(trade, o);
            } else {
                trade.status = TRADE_FAIL;
                trade.tip = "交易失败";
            }
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("status", trade.status);
        data.put("tip", trade.tip);
        return data;
    }

    /** bocom.cancelTransaction {orderId}: cancels a trade that has not succeeded. */
    Object cancelTransaction(GatewayStub.Call call) {
        GatewayState.Token t = call.session();
        Order o = ownOrder(t, call.required("orderId"), "");
        Trade trade = trades.get(o.orderId);
        if (trade == null) {
            throw new GatewayState.Fail(GatewayStub.CODE_OTHER, "交易不存在");
        }
        if (TRADE_SUCCESS.equals(trade.status)) {
            throw new GatewayState.Fail(GatewayStub.CODE_OTHER, "交易已成功，不能取消");
        }
        trade.status = TRADE_CANCELLED;
        trade.tip = "交易已取消";
        return null;
    }

    /** bocom.cancelSign {cardId}: removes one of the account's cards. */
    Object cancelSign(GatewayStub.Call call) {
        GatewayState.Token t = call.session();
        Card card = cards.get(call.required("cardId"));
        if (card == null || !card.accountId.equals(t.accountId)) {
            throw new GatewayState.Fail(GatewayStub.CODE_OTHER, "信用卡不存在");
        }
        cards.remove(card.cardId);
        return null;
    }

    // ---------------------------------------------------------------- rules

    /** The valid token of the request, which must belong to the params' accountId. */
    private GatewayState.Token ownAccount(GatewayStub.Call call) {
        GatewayState.Token t = call.session();
        if (!t.accountId.equals(call.paramOrOuter("accountId"))) {
            throw new GatewayState.Fail(GatewayStub.CODE_INVALID_TOKEN, "token失效");
        }
        return t;
    }

    private Order ownOrder(GatewayState.Token t, String orderId, String orderType) {
        Order o = orders.get(orderId);
        if (o == null || !o.accountId.equals(t.accountId)) {
            throw new GatewayState.Fail(GatewayStub.CODE_OTHER, "订单不存在");
        }
        if (!orderType.isEmpty() && !orderType.equals(o.orderType)) {
            throw new GatewayState.Fail(GatewayStub.CODE_OTHER, "订单类型不符");
        }
        return o;
    }

    private Order unpaidOrder(GatewayState.Token t, String orderId, String orderType) {
        Order o = ownOrder(t, orderId, orderType);
        if (SUCCESS.equals(o.status)) {
            throw new GatewayState.Fail(GatewayStub.CODE_OTHER, "订单已支付");
        }
        if (!NOTPAY.equals(o.status)) {
            throw new GatewayState.Fail(GatewayStub.CODE_OTHER, "订单已关闭");
        }
        return o;
    }

    /** The order's amount, which the request's amount (分) must equal. */
    private static long orderAmount(Order o, String amount) {
        long fen;
        try {
            fen = new BigDecimal(amount).longValueExact();
        } catch (RuntimeException e) {
            throw new GatewayState.Fail(GatewayStub.CODE_OTHER, "缺少参数: amount");
        }
        if (fen != o.amount) {
            throw new GatewayState.Fail(GatewayStub.CODE_OTHER, "支付金额与订单金额不符");
        }
        return fen;
    }

    private Card signedCard(GatewayState.Token t, String cardId, String cardNo) {
        Card card = cards.get(cardId);
        if (card == null || !card.accountId.equals(t.accountId) || !card.signed) {
            throw new GatewayState.Fail(GatewayStub.CODE_OTHER, "该卡未签约");
        }
        if (!card.cardNo.equals(cardNo)) {
            throw new GatewayState.Fail(GatewayStub.CODE_OTHER, "信用卡卡号错误");
        }
        return card;
    }

    private BankCode sendBankCode(Card card, String orderId, long amount, boolean forSign) {
        BankCode c = new BankCode();
        c.invioceNo = new SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINA).format(new Date()) + state.randomHex(6);
        c.verifyCodeIndex = String.format(Locale.ROOT, "%02d", nextCodeIndex++ % 100);
        c.code = String.format(Locale.ROOT, "%06d", Long.parseLong(state.randomHex(8), 16) % 1000000);
        c.phone = card.phone;
        c.cardId = card.cardId;
        c.orderId = orderId;
        c.amount = amount;
        c.forSign = forSign;
        c.issuedAt = System.currentTimeMillis();
        bankCodes.put(c.invioceNo, c);
        return c;
    }

    private static Map<String, Object> codeData(BankCode c) {
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("invioceNo", c.invioceNo);
        data.put("verifyCodeIndex", c.verifyCodeIndex);
        return data;
    }

    /** The bank code of a commit: its invioceNo, index and card must be the ones the code was sent for. */
    private BankCode bankCode(GatewayStub.Call call, boolean forSign) {
        BankCode code = bankCodes.get(call.param("invioceNo"));
        if (code == null || code.used || code.forSign != forSign
                || !code.verifyCodeIndex.equals(call.param("verifyCodeIndex"))
                || !code.cardId.equals(call.param("cardId"))) {
            throw new GatewayState.Fail(GatewayStub.CODE_OTHER, "请重新获取短信验证码");
        }
        Card card = cards.get(code.cardId);
        if (card == null || !card.cardNo.equals(call.param("cardNo"))) {
            throw new GatewayState.Fail(GatewayStub.CODE_OTHER, "信用卡卡号错误");
        }
        return code;
    }

    private void checkCode(BankCode code, String verifyCode) {
        if (System.currentTimeMillis() - code.issuedAt > bankCodeTtlMillis) {
            throw new GatewayState.Fail(GatewayStub.CODE_OTHER, "短信验证码已过期，请重新获取");
        }
        if (!code.code.equals(verifyCode)) {
            throw new GatewayState.Fail(GatewayStub.CODE_OTHER, "短信验证码错误");
        }
        code.used = true;
    }

    private void settle(Trade trade, Order o) {
        trade.status = TRADE_SUCCESS;
        trade.tip = "交易成功";
        markPaid(o, BOCOM);
    }

    private static void markPaid(Order o, String payType) {
        o.status = SUCCESS;
        o.payType = payType;
        o.paidAt = System.currentTimeMillis();
    }

    /** 有效期 yyMM, not before this month. */
    private static boolean isExpiryValid(String yyMM) {
        if (yyMM == null || !yyMM.matches("\\d{4}")) {
            return false;
        }
        int year = 2000 + Integer.parseInt(yyMM.substring(0, 2));
        int month = Integer.parseInt(yyMM.substring(2));
        if (month < 1 || month > 12) {
            return false;
        }
        Calendar now = Calendar.getInstance();
        return year > now.get(Calendar.YEAR) || (year == now.get(Calendar.YEAR) && month >= now.get(Calendar.MONTH) + 1);
    }

    // ---------------------------------------------------------------- provider requests

    /** Alipay's app pay request: the fields, url-encoded, and an HMAC-SHA256 of them with the merchant key. */
    private String alipayOrderString(Order o) {
        Map<String, Object> biz = new LinkedHashMap<>();
        biz.put("out_trade_no", o.orderId);
        biz.put("trade_no", o.providerRef);
        biz.put("total_amount", yuan(o.amount));
        biz.put("subject", o.title);
        biz.put("product_code", "QUICK_MSECURITY_PAY");
        Map<String, String> fields = new TreeMap<>();
        fields.put("app_id", alipayAppId);
        fields.put("biz_content", Json.write(biz));
        fields.put("charset", "utf-8");
        fields.put("method", "alipay.trade.app.pay");
        fields.put("sign_type", "HMAC-SHA256");
        fields.put("timestamp", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date()));
        fields.put("version", "1.0");
        StringBuilder plain = new StringBuilder();
        StringBuilder encoded = new StringBuilder();
        for (Map.Entry<String, String> e : fields.entrySet()) {
            plain.append(plain.length() == 0 ? "" : "&").append(e.getKey()).append('=').append(e.getValue());
            encoded.append(encoded.length() == 0 ? "" : "&").append(e.getKey()).append('=').append(urlEncode(e.getValue()));
        }
        return encoded + "&sign=" + urlEncode(hmacSha256(alipayKey, plain.toString()));
    }

    /** WeChat's prepay parameters for the app, signed as WeChat's app pay asks (MD5 of the sorted fields and the key). */
    private Map<String, Object> wxPrepay(Order o) {
        Map<String, String> fields = new TreeMap<>();
        fields.put("appid", wxAppId);
        fields.put("noncestr", state.randomHex(32));
        fields.put("package", "Sign=WXPay");
        fields.put("partnerid", wxPartnerId);
        fields.put("prepayid", o.providerRef);
        fields.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
        StringBuilder plain = new StringBuilder();
        for (Map.Entry<String, String> e : fields.entrySet()) {
            plain.append(e.getKey()).append('=').append(e.getValue()).append('&');
        }
        plain.append("key=").append(wxKey);
        Map<String, Object> out = new LinkedHashMap<>(fields);
        out.put("sign", md5Hex(plain.toString()).toUpperCase(Locale.ROOT));
        return out;
    }

    // ---------------------------------------------------------------- amounts, digests

    /** 元 text ("200.00") → 分 */
    static long fen(String yuan) {
        return new BigDecimal(yuan.trim()).movePointRight(2).longValueExact();
    }

    private static long fenOrFail(String yuan) {
        try {
            return fen(yuan);
        } catch (RuntimeException e) {
            throw new GatewayState.Fail(GatewayStub.CODE_OTHER, "金额格式错误");
        }
    }

    /** 分 → 元 text with two decimals */
    public static String yuan(long fen) {
        return BigDecimal.valueOf(fen).movePointLeft(2).setScale(2).toPlainString();
    }

    private static String urlEncode(String s) {
        try {
            return URLEncoder.encode(s, "UTF-8");
        } catch (java.io.UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String hmacSha256(String key, String text) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            return Base64.getEncoder().encodeToString(mac.doFinal(text.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String md5Hex(String text) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
