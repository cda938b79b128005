package com.drarinor.applib;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;

import com.drarinor.applib.global.Config;
import com.drarinor.applib.utils.CastUtil;
import com.drarinor.applib.utils.DateUtil;
import com.drarinor.applib.utils.StringUtil;
import com.drarinor.applib.utils.crypt.CryptUtil;
import com.drarinor.applib.utils.crypt.ThreeDES;
import com.drarinor.applib.utils.zip.GZipUtils;
import com.drarinor.applib.widget.thirdparty.pinyin.PinYin;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;

/** Applib's library calls. */
@RunWith(RobolectricTestRunner.class)
public class AppLibTest {

    @Before
    public void setUp() {
        Config.init(RuntimeEnvironment.getApplication(), false);
    }

    @Test
    public void cryptRoundTripAndWrongKey() throws Exception {
        String sealed = CryptUtil.ecrypt("key-one", "{\"phone\":\"13800000000\",\"名\":\"违章\"}");
        assertNotEquals("{\"phone\":\"13800000000\",\"名\":\"违章\"}", sealed);
        assertEquals("{\"phone\":\"13800000000\",\"名\":\"违章\"}", CryptUtil.decrypt("key-one", sealed));
        // another key fails the MD5 trailer (or the padding): no plain text comes back
        assertNull(CryptUtil.decrypt("key-two", sealed));
        assertEquals("车牌 渝A12345", ThreeDES.decrypt(ThreeDES.encrypt("车牌 渝A12345")));
    }

    @Test
    public void gzipRoundTrip() throws Exception {
        byte[] data = "违章查询 violation ".repeat(50).getBytes(StandardCharsets.UTF_8);
        byte[] packed = GZipUtils.compress(data);
        assertEquals(0x1f, packed[0] & 0xff);
        assertArrayEquals(data, GZipUtils.decompress(packed));
    }

    @Test
    public void datesAndPinyin() {
        assertEquals("2026/03/05 08:09", DateUtil.format("2026-03-05 08:09:10"));
        assertEquals("2026-03-05", DateUtil.formatViolationTime("2026-03-05 08:09:10"));
        assertEquals(1, DateUtil.getIntervalDays(DateUtil.parse("2026-03-06 20:00:00", DateUtil.FORMAT_LONG),
                DateUtil.parse("2026-03-05 08:00:00", DateUtil.FORMAT_LONG)));
        assertNull(DateUtil.parseToTimeStamp("5 March", DateUtil.FORMAT_LONG));
        assertEquals("beijing", PinYin.getPinYin("北京"));
        assertEquals("a1b", PinYin.getPinYin("A1b"));
        // a place name takes the reading from the place-name table
        assertEquals("zhongqing", PinYin.getPinYin("重庆"));
        assertEquals("chongqing", PinYin.getPinYin("重庆", PinYin.PinYinType.PLACE_NAME));
    }

    @Test
    public void moneyTexts() {
        assertEquals("13", CastUtil.castMoney(12.998));
        assertEquals("-1.50", StringUtil.moneyFen2YuanStr(-150));
    }
}
