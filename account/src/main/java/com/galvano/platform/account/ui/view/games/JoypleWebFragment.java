/*
 * A fragment that shows a web page in a WebView with the caller's access token attached, and can
 * hand an image picked by the user back to the page. newInstance adds a language tag to the
 * address and stores it; onCreateView then loads it with an Authorization header and sets up the
 * WebView. When the page asks for a file, the WebChromeClient keeps the page's callback in
 * fileUploadMessage and opens a picker. onActivityResult then answers that callback.
 */
package com.galvano.platform.account.ui.view.games;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.galvano.android.utils.DeviceUtilsManager;
import com.galvano.android.utils.ObjectUtils;
import com.galvano.platform.JR;
import com.galvano.platform.account.core.Joyple;
import com.galvano.platform.account.core.JoypleActivityHelper;
import com.galvano.platform.account.exception.JoypleException;
import com.galvano.platform.account.internal.JoypleWebClient;
import com.galvano.platform.account.internal.Logger;
import com.galvano.platform.account.net.Request;
import com.galvano.platform.account.ui.common.BaseFragment;
import com.galvano.platform.account.ui.common.FragmentType;

import java.util.HashMap;
import java.util.Map;

public class JoypleWebFragment extends BaseFragment {
    
    /**
     * Address to load, language tag already added; set by newInstance through setUrl before the
     * view is created.
     */
    private String url;
    private WebView joypleWebView;
    /**
     * Page callback waiting for a picked file; set when the picker opens and null at all other
     * times.
     */
    private ValueCallback<Uri> fileUploadMessage;

    public JoypleWebFragment() {
        super();
        // These BaseFragment fields are set here; the second newInstance overrides fragmentType
        // afterwards.
        fragmentType = FragmentType.JOYPLE_GAMES_WEBVIEW;
        titleRes = JR.string("ui_joycitygame_joycitygame_top_title");
        layoutId = JR.layout("joyple_webview");
    }

    public static JoypleWebFragment newInstance(String url) {
        JoypleWebFragment fragment = new JoypleWebFragment();
        // The tag is joined with '&', so the address should already have a query. For example,
        // 'p?a=1' with language zh_TW becomes 'p?a=1&lang=zt'.
        String locale = DeviceUtilsManager.getInstance().getLanguage();
        if("ko".equals(locale)) {
            url = url + "&lang=ko";
        } else if("en".equals(locale)) {
            url = url + "&lang=en";
        } else if("ja".equals(locale)) {
            url = url + "&lang=ja";
        } else if("zh".equals(locale)) {
            url = url + "&lang=zh";
        } else if("zh_CN".equals(locale)) {
            url = url + "&lang=zh";
        } else if("zt".equals(locale)) {
            url = url + "&lang=zt";
        } else if("zh_TW".equals(locale)) {
            url = url + "&lang=zt";
        } else {
            url = url + "&lang=ko";
        }

        fragment.setUrl(url);
        return fragment;
    }

    /**
     * The same page shown as another kind of fragment: the terms (CLICKWRAP_WEBVIEW) and support
     * (NOTICE_WEBVIEW) pages open over the settings tab instead of as the games tab.
     */
    public static JoypleWebFragment newInstance(String url, FragmentType fragmentType) {
        // Goes through the first factory, so the language tag is still added before fragmentType
        // is changed.
        JoypleWebFragment fragment = newInstance(url);
        fragment.fragmentType = fragmentType;
        return fragment;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // This call comes before any use of rootView below.
        super.onCreateView(inflater, container, savedInstanceState);

        // With no address the view is returned as is: nothing is loaded, and no clients are
        // installed.
        if (ObjectUtils.isEmpty(this.url)) {
            JoypleException e =  new JoypleException("Webview url is NULL.");
            Logger.e(e, "%s", e.getMessage());
            return rootView;
        }
        
        // The header value is built from four slots: the client secret, the current access token,
        // and two empty strings.
        String[] authInfo = new String[4];
        authInfo[0] = Joyple.getInstance().getClientSecret();
        authInfo[1] = Joyple.getInstance().getAccessToken();
        authInfo[2] = "";
        authInfo[3] = "";
        
        Map<String, String> header = new HashMap<String, String>();
        header.put("Authorization", Request.createAuthorizationHeaderValues(authInfo));

        joypleWebView = (WebView) rootView.findViewById(JR.id("joyple_wv"));
        // The header is passed with this first request only; pages the user navigates to
        // afterwards do not get it.
        joypleWebView.loadUrl(this.url, header);
        joypleWebView.clearCache(true);
        joypleWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        WebSettings webSetting = joypleWebView.getSettings();
        webSetting.setJavaScriptEnabled(true);
        webSetting.setSupportZoom(false);
        webSetting.setJavaScriptCanOpenWindowsAutomatically(true);

        // The progress indicator follows page loading: it is shown when a page starts and hidden
        // when it finishes.
        JoypleWebClient joypleWebClient = new JoypleWebClient(getActivity(),
                        new JoypleWebClient.WebEventListener() {
                            @Override
                            public void onPageStarted() {
                                showProgress();
                            }

                            @Override
                            public void onPageFinished() {
                                hideProgress();
                            }
                        });
        joypleWebView.setWebViewClient(joypleWebClient);
        joypleWebView.setWebChromeClient(new WebChromeClient() {
            // Alert and confirm dialogs keep the default WebChromeClient behaviour.
            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                return super.onJsAlert(view, url, message, result);
            }

            @Override
            public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
                return super.onJsConfirm(view, url, message, result);
            }

            // These openFileChooser variants are not overrides; all three end in the one-argument
            // version, and the accept type and capture values are ignored.
            public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
                openFileChooser(uploadMsg);
            }

            public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType) {
                openFileChooser(uploadMsg);
            }

            public void openFileChooser(ValueCallback<Uri> uploadMsg) {

                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.addCategory(Intent.CATEGORY_OPENABLE);
                intent.setType("image/*");
                // The callback is stored before the picker starts so that onActivityResult can
                // answer it.
                fileUploadMessage = uploadMsg;

                // Show chooser to select an image file
                activity.startActivityForResult(Intent.createChooser(intent, "Galvano"),
                        JoypleActivityHelper.UI_WEBVIEW_FILEUPLOAD_REQUEST_CODE);
            }
        });
        
        return rootView;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 15003: request code used for the file chooser
        if (requestCode == JoypleActivityHelper.UI_WEBVIEW_FILEUPLOAD_REQUEST_CODE && null != fileUploadMessage) {
            Uri result = null;
            // If the user cancels or no data comes back, the page receives null, which ends its
            // pending request.
            if(data != null && resultCode == android.app.Activity.RESULT_OK) {
                result = data.getData();
            }
            fileUploadMessage.onReceiveValue(result);
            // Cleared after one answer, so the same callback is never answered twice.
            fileUploadMessage = null;
        }

    }

    
}
