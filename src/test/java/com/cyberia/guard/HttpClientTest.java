/*
 * Sends the changeName form through CustomHttpClient's POST and checks that Chinese characters,
 * '&' and '=' reach the server unchanged. It also checks that an unknown host becomes a
 * network-type BaseException and an unknown path a status-code one carrying 404.
 */
package com.cyberia.guard;

import com.cyberia.guard.base.BaseException;
import com.cyberia.guard.net.CustomHttpClient;
import com.cyberia.guard.net.Urls;
import com.cyberia.guard.utils.MD5;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/** The form POST every screen sends, and how its failures reach the caller. */
public class HttpClientTest extends ShopAppBase {

    /**
     * Builds the login number, the MD5 of the password, the new name and the method, which
     * together make the changeName form.
     */
    private Map<String, Object> nameChange(String name) {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("tel", TEL);
        map.put("passWord", MD5.Md5(PASSWORD));
        map.put("userName", name);
        map.put("method", "changeName");
        return map;
    }

    @Test
    public void formFieldsReachTheServerAsUtf8() throws Exception {
        String body = CustomHttpClient.PostFromWebByHttpClient(RuntimeEnvironment.getApplication(),
                Urls.getUrl(Urls.User_URL), nameChange("张三 & Co=1"));
        assertTrue(body, body.contains("\"200\""));
        assertEquals("张三 & Co=1", server.user(TEL).name);
    }

    @Test
    public void failuresBecomeTypedExceptions() {
        // An unknown host gives TYPE_NETWORK, while a known base URL with an unknown path gives
        // TYPE_HTTP_CODE.
        assertEquals(BaseException.TYPE_NETWORK, failure("http://www.unlisted-host.example/user").getType());
        BaseException status = failure(Urls.BASE_URL + "/no-such-module");
        assertEquals(BaseException.TYPE_HTTP_CODE, status.getType());
        assertEquals(404, status.getCode());
    }

    private BaseException failure(String url) {
        try {
            CustomHttpClient.PostFromWebByHttpClient(RuntimeEnvironment.getApplication(), url, nameChange("Ann"));
        } catch (BaseException e) {
            return e;
        }
        // Reached only if no exception was thrown; the return after fail() is there only so the
        // method compiles.
        fail(url);
        return null;
    }
}
