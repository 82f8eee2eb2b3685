/*
 * Runs a weibo OAuth login in a WebView. It loads the URL passed as EXTRA_OAUTH_URL, and after
 * each page finishes it checks the URL for one of two callback prefixes. A match hands the URL to
 * getQQPin or getSinaPin, which cut the token and verifier out of the query and exchange them for
 * an access token through the static QQLoginHelper or SinaLoginHelper state. On success they store
 * the result and finish the activity.
 */
package com.veldelin.xiaohua;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.veldelin.xiaohua.weibo.qq.QQLoginHelper;
import com.veldelin.xiaohua.weibo.qq.TokenStore;
import com.veldelin.xiaohua.weibo.sina.AccountPersist;
import com.veldelin.xiaohua.weibo.sina.SinaLoginHelper;

import weibo4j.User;
import weibo4j.WeiboException;

public class VeldelinOAuthActivity extends Activity {
    public static final String EXTRA_OAUTH_URL = "oauth_url";
    private static final String TAG = "OAuthActivity";

    WebView mWebView;
    @Override
    
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.oauth_activity);
        mWebView = (WebView)findViewById(R.id.webView_oauth);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setSupportZoom(true);
        mWebView.getSettings().setBuiltInZoomControls(true);
        mWebView.setWebViewClient(new WebViewClient(){

            @Override
            public void onPageFinished(WebView view, String url) {
                Log.d(TAG, "onPageFinished()"+url);
                // contains() lets the prefix appear anywhere in the finished URL; each prefix
                // expects oauth_token as the first query key.
                if(url.contains("android://VeldelinOAuthActivity/qq?oauth_token=")) {
                    Log.d(TAG, "got qq call back");
                    getQQPin(url);
                }else if(url.contains("android://VeldelinOAuthActivity/sina?oauth_token=")) {
                    Log.d(TAG, "got sina call back");
                    getSinaPin(url);
                }
                super.onPageFinished(view, url);
            }

            

        });
        String url = getIntent().getStringExtra(EXTRA_OAUTH_URL);
        mWebView.loadUrl(url);
    }
    
    protected void getQQPin(String url) {
        // The token is the text between the first '=' and the last '&', and the verifier is the
        // text after the last '='. For ...qq?oauth_token=T&oauth_verifier=V this gives T and V, so
        // the URL must contain an '&' after the token.
        String oauth_token = url.substring(url.indexOf('=')+1,url.lastIndexOf('&'));
        String oauth_verifier = url.substring(url.lastIndexOf('=')+1);
        // Both values go on the shared static oauth object, which is then passed to accessToken.
        QQLoginHelper.oauth.setOauth_verifier(oauth_verifier); 
        QQLoginHelper.oauth.setOauth_token(oauth_token);
        try {
         // An Exception or Error marks the exchange failed (status 2) for the check below.
         QQLoginHelper.oauth = QQLoginHelper.authClient.accessToken(QQLoginHelper.oauth);
        } catch (Exception e) {
         e.printStackTrace();
         QQLoginHelper.oauth.setStatus(2);
        } catch (Error e) {
         e.printStackTrace();
         QQLoginHelper.oauth.setStatus(2);
        }  
        

        // Status 2, set by the catches above, leaves the activity open on the WebView with only a
        // log line.
        if(QQLoginHelper.oauth.getStatus() == 2) {
            Log.d(TAG, "Get Access Token failed!"); 
        } else {                         
            // Persists the new token, shows the success toast, and finish() returns to the
            // previous screen.
            TokenStore.store(VeldelinOAuthActivity.this, QQLoginHelper.oauth);
            Log.d(TAG, "Got q weibo token");
            Toast.makeText(VeldelinOAuthActivity.this, VeldelinOAuthActivity.this.getString(R.string.qq_blog_login_ok), Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }
    
    private void getSinaPin(String url) {
        String oauth_token = url.substring(url.indexOf('=')+1,url.lastIndexOf('&'));
        String oauth_verifier = url.substring(url.lastIndexOf('=')+1);
        
        // Only a six-digit verifier is exchanged; any other form goes straight to the failure
        // toast.
        if (oauth_verifier.matches("[0-9]{6}")) {
            try {
                // On a WeiboException the assignment does not happen, so accessToken keeps its
                // earlier value; a 401 prints a short message and other codes a stack trace.
                SinaLoginHelper.accessToken = SinaLoginHelper.requestToken.getAccessToken(oauth_verifier);
            } catch (WeiboException te) {
                if(401 == te.getStatusCode()){
                    System.out.println("Unable to get the access token.");
                }else{
                    
                    te.printStackTrace();
                }

            }
            
            if (SinaLoginHelper.accessToken != null) {
                SinaLoginHelper.mWeibo.mUserSpID=SinaLoginHelper.accessToken.getUserId();
                
                // The profile supplies the screen name saved with the account; a null user skips
                // saving and reaches the failure toast.
                User user = SinaLoginHelper.loadCurrentUserInfo();
                if (user != null) {
                    String nickname = user.getScreenName();
                    
                    // Saves the user id, nickname, token and secret, marks that user active, then
                    // gives the shared mWeibo client the same token.
                    AccountPersist ap=new AccountPersist();
                    ap.addUser(this, SinaLoginHelper. accessToken.getUserId(), nickname, SinaLoginHelper.accessToken.getToken(),
                                     SinaLoginHelper.accessToken.getTokenSecret());
                    ap.setActiveUser(this, SinaLoginHelper.accessToken.getUserId());
        
                    SinaLoginHelper.mWeibo.mUserSpID = SinaLoginHelper.accessToken.getUserId();
                    SinaLoginHelper.mWeibo.mUserSpName=SinaLoginHelper.accessToken.getScreenName();
                    SinaLoginHelper.mWeibo.setToken(SinaLoginHelper.accessToken.getToken(), SinaLoginHelper.accessToken.getTokenSecret());
                    
                    Toast.makeText(VeldelinOAuthActivity.this, VeldelinOAuthActivity.this.getString(R.string.sina_blog_login_ok), Toast.LENGTH_SHORT).show();
                    finish();
                    // Returning here skips the failure toast, which every other path through this
                    // method reaches.
                    return;
                }
            
            }
        }

        Toast.makeText(this, "Login failed!", Toast.LENGTH_SHORT).show();

    }
}
