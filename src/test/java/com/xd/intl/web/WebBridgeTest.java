/*
 * Robolectric tests for the JavaScript bridge between the page dialog opened by XDGSDK.openWebPage
 * and the native handlers. setUp opens the backend's "agreement" page. The helpers then act as
 * page script: handler(name, data, callbackId) is a call from the page, and native answers by
 * evaluating a script whose single quoted argument is Base64 JSON, which lastMessage decodes. call
 * waits for a new evaluated script and checks that its responseId matches the id it sent. send
 * passes an empty id and only idles the looper. The reverse direction, WebRequest.evalJavascript,
 * sends handlerName, data and callbackId to the page, and the page answers through
 * bridge().response.
 */
package com.xd.intl.web;

import static com.xd.intl.common.SdkTestSupport.await;
import static com.xd.intl.common.SdkTestSupport.backend;
import static com.xd.intl.common.SdkTestSupport.config;
import static com.xd.intl.common.SdkTestSupport.fragment;
import static com.xd.intl.common.SdkTestSupport.idle;
import static com.xd.intl.common.SdkTestSupport.init;
import static com.xd.intl.common.SdkTestSupport.nextClick;
import static com.xd.intl.common.SdkTestSupport.resetSdk;
import static com.xd.intl.common.SdkTestSupport.web;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.xd.intl.common.R;
import com.xd.intl.common.XDGSDK;
import com.xd.intl.common.utils.LifeUtil;
import com.xd.intl.common.widget.WebViewDialogFragment;
import com.xd.intl.web.bean.WebParams;
import com.xd.intl.web.bridge.WebBridgeJavascriptImpl;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Objects;

@RunWith(RobolectricTestRunner.class)
public class WebBridgeTest {
    private Activity activity;
    private WebViewDialogFragment page;
    private String url;
    /**
     * Records the game-side callback as "action data", e.g. "1 {"gift":1}" for gameMessage and "0
     * null" for closePage.
     */
    private final List<String> actions = new ArrayList<>();
    /**
     * Source of unique callback ids "cb1", "cb2", and so on within one test.
     */
    private int callbackIds;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        init(activity, config("CN"));
        // A page on the test backend passes the host white list, unlike the outside host in
        // pagesOutsideTheWhiteListAreRefused.
        page = open(backend().baseUrl() + "agreement");
    }

    private WebViewDialogFragment open(String pageUrl) {
        // Kept so preload and evalJavascript can name the same page that was opened.
        url = pageUrl;
        nextClick();
        XDGSDK.openWebPage(activity, pageUrl, (action, data) -> actions.add(action + " " + data));
        return fragment(activity, WebViewDialogFragment.TAG);
    }

    private WebBridgeJavascriptImpl bridge() {
        // The bridge object is the one the web view exposes to scripts as "xd_jsbridge".
        return (WebBridgeJavascriptImpl) web(page).getJavascriptInterface("xd_jsbridge");
    }

    private WebView webView() {
        return page.getView().findViewById(R.id.web_container);
    }

    /** What native last sent to the page, decoded. */
    private JSONObject lastMessage() throws Exception {
        String script = web(page).getLastEvaluatedJavascript();
        // Takes the text between the first "('" and the last "')", so the script must carry
        // exactly one single-quoted argument.
        String base64 = script.substring(script.indexOf("('") + 2, script.lastIndexOf("')"));
        return new JSONObject(new String(Base64.getDecoder().decode(base64), StandardCharsets.UTF_8));
    }

    /** Calls handler [name] as the page does and returns the bridge response it gets back. */
    private JSONObject call(String name, String data) throws Exception {
        // The script evaluated before the call, so the wait below ends only once a newer script
        // has been evaluated.
        String before = web(page).getLastEvaluatedJavascript();
        String id = "cb" + (++callbackIds);
        bridge().handler(name, data, id);
        await(() -> !Objects.equals(before, web(page).getLastEvaluatedJavascript()));
        JSONObject message = lastMessage();
        // Guards against reading an answer meant for a different call.
        assertEquals(id, message.getString("responseId"));
        return message.getJSONObject("responseData");
    }

    private void send(String name, String data) {
        // An empty callback id asks for no answer, so only the handler's side effects are checked.
        bridge().handler(name, data, "");
        idle();
    }

    @Test
    public void pageCallsReachTheirHandlerAndTheAnswerGoesBack() throws Exception {
        send("clipboard", "{type:'copy',text:'hello'}");
        // Paste returns the text the earlier copy put on the clipboard.
        JSONObject paste = call("clipboard", "{type:'paste'}");
        assertEquals(0, paste.getInt("code"));
        assertEquals("hello", paste.getJSONObject("data").getString("text"));

        // Unknown handler names get code 404 with the name in the message; an empty name gets its
        // own message.
        JSONObject unknown = call("nope", "{}");
        assertEquals(404, unknown.getInt("code"));
        assertEquals("no handler for nope", unknown.getString("msg"));
        assertEquals("bad request, handler is null or empty", call("", "{}").getString("msg"));
    }

    @Test
    public void pagesOutsideTheWhiteListAreRefused() throws Exception {
        page = open("https://elsewhere.test/page");
        assertEquals("host not in white list", call("clipboard", "{type:'paste'}").getString("msg"));
    }

    @Test
    public void aPreloadedPageOpensWithTheTitleItAlreadyHas() {
        page.dismiss();
        // Preloading first means the opened page already has a title, which Robolectric's web view
        // sets to the url.
        WebRequest.INSTANCE.preloadWebPage(WebParams.newBuilder().activity(activity).url(url).build());
        page = open(url);
        // Robolectric's web view titles a loaded page with its url.
        assertEquals(url, ((TextView) page.getView().findViewById(R.id.tv_title)).getText().toString());
    }

    @Test
    public void nativeCallsWaitUntilThePageHasFinished() throws Exception {
        List<String> results = new ArrayList<>();
        WebParams params = WebParams.newBuilder().activity(activity).url(url).functionName("score").data(new JSONObject("{level:2}")).build();
        WebRequest.INSTANCE.evalJavascript(params, result -> { results.add(result); return kotlin.Unit.INSTANCE; });
        // Until the page has finished loading, the native call is held and nothing is evaluated.
        assertNull(web(page).getLastEvaluatedJavascript());

        // Finishing the page releases the held call, which reaches the page as a request message.
        shadowOf(webView()).getWebViewClient().onPageFinished(webView(), url);
        JSONObject request = lastMessage();
        assertEquals("score", request.getString("handlerName"));
        assertEquals(2, request.getJSONObject("data").getInt("level"));
        // Answering with the request's callbackId delivers "42" to the native result lambda.
        bridge().response(request.getString("callbackId"), "42");
        idle();
        assertEquals(List.of("42"), results);

        // A call from another thread reaches the page on the main thread.
        Thread caller = new Thread(() -> WebRequest.INSTANCE.evalJavascript(params, result -> { results.add(result); return kotlin.Unit.INSTANCE; }));
        caller.start();
        // join() makes sure the call was made before idle() runs the main looper, which is where
        // it reaches the page.
        caller.join();
        idle();
        bridge().response(lastMessage().getString("callbackId"), "43");
        idle();
        assertEquals(List.of("42", "43"), results);
    }

    @Test
    public void evaluateJavascriptAsksAnotherPageAndAnswersWithItsResult() throws Exception {
        shadowOf(webView()).getWebViewClient().onPageFinished(webView(), url);
        // The evaluateJavascript handler forwards the request to the page at url; that page's
        // answer "99" then goes back under the original id "cb-eval".
        bridge().handler("evaluateJavascript", "{functionName:'score',url:'" + url + "',data:{level:3}}", "cb-eval");
        idle();
        JSONObject request = lastMessage();
        assertEquals("score", request.getString("handlerName"));
        bridge().response(request.getString("callbackId"), "99");
        idle();
        JSONObject answer = lastMessage();
        assertEquals("cb-eval", answer.getString("responseId"));
        assertEquals("99", answer.getJSONObject("responseData").getString("data"));
    }

    @Test
    public void storageDeviceAndAccountFunctions() throws Exception {
        send("put", "{key:'k',value:'v'}");
        // A stored key returns its value; a missing key returns the given defaultValue.
        assertEquals("v", call("get", "{key:'k',defaultValue:'d'}").getJSONObject("data").getString("value"));
        assertEquals("d", call("get", "{key:'other',defaultValue:'d'}").getJSONObject("data").getString("value"));

        JSONObject device = call("getDeviceInfo", "{}").getJSONObject("data");
        assertEquals("test-client", device.getString("client_id"));
        assertEquals("Android", device.getString("pt"));

        // Before sign-in getUserInfo answers without data, and bind is refused.
        assertFalse(call("getUserInfo", "{}").has("data"));
        assertEquals("not signed in", call("bind", "{loginEntryType:'QQ'}").getString("msg"));
        // auth with "taptap" signs in and reports the type as "TapTap"; later account calls see
        // that user.
        JSONObject auth = call("auth", "{loginEntryType:'taptap'}").getJSONObject("data");
        assertEquals("TapTap", auth.getString("loginEntryType"));
        String userId = auth.getJSONObject("user").getString("id");
        assertEquals(userId, call("getUserInfo", "{}").getJSONObject("data").getString("id"));
        assertTrue(call("bind", "{loginEntryType:'QQ'}").getJSONObject("data").getBoolean("success"));
        JSONObject badBind = call("bind", "{loginEntryType:'Nope'}");
        assertEquals("unsupported login type", badBind.getString("msg"));
        assertFalse(badBind.getJSONObject("data").getBoolean("success"));

        // The status pushed by the page is logged under TDSLog as "user status 2: logout".
        send("registerUserStatusListener", "{userStatus:2,message:'logout'}");
        assertTrue(ShadowLog.getLogsForTag("TDSLog").stream().anyMatch(l -> l.msg.equals("user status 2: logout")));

        resetSdk();
        // After the reset, handlers that need the SDK answer "sdk not initialized".
        assertEquals("sdk not initialized", call("getDeviceInfo", "{}").getString("msg"));

        // A page opened before any init, in a fresh process, still has its storage.
        ReflectionHelpers.setStaticField(LifeUtil.class, "app", null);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        page = open(url);
        // The value put earlier is still read back after LifeUtil's static app is cleared and a
        // new activity opens the page.
        assertEquals("v", call("get", "{key:'k',defaultValue:'d'}").getJSONObject("data").getString("value"));
    }

    @Test
    public void httpRequestGoesToTheBackend() throws Exception {
        // The backend echoes the request: the page params go into the query alongside client_id,
        // and the custom header arrives as "x-page".
        JSONObject get = call("httpRequest", "{requestType:'GET',url:'api/echo',params:{a:1},headers:{'X-Page':'p1'},extra:{showLoading:true}}")
                .getJSONObject("data").getJSONObject("data");
        assertEquals("GET", get.getString("method"));
        assertEquals("/api/echo", get.getString("path"));
        assertEquals("1", get.getJSONObject("query").getString("a"));
        assertEquals("test-client", get.getJSONObject("query").getString("client_id"));
        assertEquals("p1", get.getJSONObject("headers").getString("x-page"));
        // The loading dialog asked for by showLoading is hidden once the request ends.
        await(() -> !ShadowDialog.getLatestDialog().isShowing());

        // requestType is case-insensitive, and for POST the params become the JSON body.
        JSONObject post = call("httpRequest", "{requestType:'post',url:'api/order',params:{item:'sword',count:2}}")
                .getJSONObject("data").getJSONObject("data");
        assertEquals("POST", post.getString("method"));
        assertEquals(2, post.getJSONObject("body").getInt("count"));
        // A POST without params still gets client_id in the query.
        JSONObject ping = call("httpRequest", "{requestType:'post',url:'api/shop/ping'}").getJSONObject("data").getJSONObject("data");
        assertEquals("POST", ping.getString("method"));
        assertEquals("/api/shop/ping", ping.getString("path"));
        assertEquals("test-client", ping.getJSONObject("query").getString("client_id"));

        // Only GET and POST are accepted; any other type is refused with its name in the message.
        assertEquals("requestType: put not supported", call("httpRequest", "{requestType:'put',url:'api/echo'}").getString("msg"));
        // A failing request answers with code -1.
        assertEquals(-1, call("httpRequest", "{requestType:'get',url:'nothing'}").getInt("code"));
    }

    @Test
    public void pageUiAndAppFunctions() throws Exception {
        // Page UI handlers act on the dialog: close icon, title bar, and game messages passed to
        // the openWebPage callback.
        send("closeButton", "{show:false}");
        assertEquals(View.GONE, page.getView().findViewById(R.id.iv_close).getVisibility());
        send("navigation", "{show:true,title:'Shop'}");
        assertEquals("Shop", ((android.widget.TextView) page.getView().findViewById(R.id.tv_title)).getText().toString());
        send("gameMessage", "{gift:1}");
        assertEquals("1 {\"gift\":1}", actions.get(0));

        send("loading", "{show:true}");
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        send("loading", "{show:false}");
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        send("toast", "{message:'saved'}");
        assertEquals("saved", ShadowToast.getTextOfLatestToast());
        send("log", "{logLevel:'WARN',text:'from page'}");
        assertTrue(ShadowLog.getLogsForTag("TDSLog").stream().anyMatch(l -> l.msg.equals("from page")));
        send("trackEvent", "{trackEvent:'page_view',eventsMap:{page:'shop'}}");
        assertTrue(ShadowLog.getLogsForTag("TDSLog").stream().anyMatch(l -> l.msg.startsWith("cloud log page_view")));

        // "replace" loads the url in the same web view, while "openBrowser" starts an activity
        // with the url as its data.
        send("openPage", "{type:'replace',url:'http://127.0.0.1/next'}");
        assertEquals("http://127.0.0.1/next", web(page).getLastLoadedUrl());
        send("openPage", "{type:'openBrowser',url:'https://example.test/'}");
        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertEquals("https://example.test/", browser.getDataString());

        send("closePage", "{}");
        // closePage reports action 0 with null data to the game callback.
        assertEquals("0 null", actions.get(1));
    }
}
