/*
 * Shows one joke at a time from the static jokes list, which callers must fill before starting,
 * because onCreate reads jokes.get(currentIndex) and onDestroy sets the list to null. The start
 * index comes from "extra_start_index", and swiping is handled by SlipPage through
 * JokeSlipListener. onClick dispatches by view id and always acts on the joke at currentIndex: it
 * votes, shares, sends a comment through CommentSendTask, or loads comments into the enclosing
 * ListView through CommentsLoadListener. The column count follows the font-size setting.
 */
package com.veldelin.xiaohua;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.veldelin.xiaohua.model.Joke;
import com.veldelin.xiaohua.util.CommonUtils;
import com.veldelin.xiaohua.view.SlipListener;
import com.veldelin.xiaohua.view.SlipPage;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 查看笑话详情页面，包括评论列表。支持上一篇、下一篇的滑动
 */
public class ViewJokeDetailPage extends Activity implements View.OnClickListener {

    int currentIndex = 0;/* 当前显示的笑话序号 */
    /**
     * Shared by every instance and cleared when any instance is destroyed.
     */
    static List jokes;
    TextView titleView;
    SlipPage slipPage;
    private int screenWidth;
    int columnCount;
    Map headerViews = new HashMap(3);
    Map commentCache = new HashMap();

    Handler uiHandler = new JokeDetailHandler(this);

    private SlipListener slipListener = new JokeSlipListener(this);

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The width is re-read at once, and ConfigChangeTask is posted 150 ms later.
        screenWidth = this.getWindowManager().getDefaultDisplay().getWidth();
        uiHandler.postDelayed(new ConfigChangeTask(this), 150);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        screenWidth = this.getWindowManager().getDefaultDisplay().getWidth();
        currentIndex = getIntent().getIntExtra("extra_start_index", 0);

        // The columns must be computed before the layout and SlipPage are set up.
        computeColumns();

        setContentView(R.layout.file_read);
        findViewById(R.id.btnSend).setOnClickListener(ViewJokeDetailPage.this);
        findViewById(R.id.back).setOnClickListener(ViewJokeDetailPage.this);
        findViewById(R.id.btn_refresh).setOnClickListener(this);
        titleView = (TextView) findViewById(R.id.title);
        slipPage = (SlipPage) findViewById(R.id.slip_page);
        slipPage.setup(slipListener, currentIndex);

        titleView.setText(((Joke) jokes.get(currentIndex)).title);
    }

    private void computeColumns() {
        // Font sizes 0 to 4 map to 2 to 6 columns (size plus 2); any other value gives 3.
        switch(Settings.fontSize) {
        case 0:
            columnCount = 2;
            break;
        case 1:
            columnCount = 3;
            break;
        case 2:
            columnCount = 4;
            break;
        case 3:
            columnCount = 5;
            break;
        case 4:
            columnCount = 6;
            break;
        default:
            columnCount = 3;
        }
    }

    protected void loadComments(ListView listView, int jokeIndex) {
    	Joke joke = (Joke) jokes.get(jokeIndex);
        // Requests only page 1 of the comments; the listener receives the joke and the list to
        // fill.
        AppContext.getInstance().loadComments(this, joke.id, 1, new CommentsLoadListener(this, joke, listView));
    }

    @Override
    public void onClick(View v) {
        // Read before the switch, so every action applies to the joke currently shown, and jokes
        // must be set.
        Joke jokemodel = (Joke) jokes.get(currentIndex);
        switch (v.getId()) {
        case R.id.back:
            this.finish();
            break;
        case R.id.btn_refresh:
            CommonUtils.highlightView(v);
            break;
        case R.id.joke_up:
            TextView upText = (TextView) ((View) v.getParent()).findViewById(R.id.joke_up_text);
            CommonUtils.voteUp(this,(Button)v, jokemodel);
            // likes is read after voteUp, so the text shows the count after the vote.
            upText.setText(String.valueOf(jokemodel.likes));
            break;
        case R.id.joke_down:
            CommonUtils.voteDown(this,(Button)v, jokemodel);
            break;
        case R.id.joke_share:
            CommonUtils.shareJoke(this, jokemodel,true);
            break;
        case R.id.btnSend:
            int joke_id = jokemodel.id;
            EditText editText = (EditText) findViewById(R.id.edtContent);
            // Trimmed so that a comment made only of whitespace counts as empty and is rejected
            // with a toast.
            String content = editText.getText().toString().trim();
            if (TextUtils.isEmpty(content)) {
                Toast.makeText(this, R.string.alert_no_comment, Toast.LENGTH_SHORT).show();
            } else {
                FeedbackSender.execute(getApplicationContext(), new CommentSendTask(this, joke_id, content));
            }
            break;
        case R.id.joke_comment:
            if (jokemodel.commentCount <= 0) {// 没有评论时显示同级的提示视图，隐藏评论按钮
                View noCommentView = ((View) v.getParent()).findViewById(R.id.no_comment);
                if (noCommentView != null) {
                    noCommentView.setVisibility(View.VISIBLE);
                }
                v.setVisibility(View.INVISIBLE);
                return;
            }
            // 向上查找所在的ListView，再加载评论
            View parent = (View)v.getParent();
            // The loop walks up the parents until a ListView is found; with none found, it returns
            // without loading anything.
            while(true) {
                if(parent == null) {
                    return;
                }
                if(parent instanceof ListView) {
                    loadComments((ListView) parent, currentIndex);
                    return;
                }
                v = parent;
                parent = (View)v.getParent();
            }

        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops the shared list so that the jokes are not kept after the page closes.
        jokes = null;
    }

}
