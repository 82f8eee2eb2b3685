/*
 * Home screen whose two buttons both open TypeGridActivity. The only difference is the
 * TypeListActivity.EXTRA_TYPE value: TYPE_JOKE for the joke button and TYPE_IMAGE for the picture
 * button.
 */
package com.veldelin.xiaohua;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.veldelin.xiaohua.net.Links;

public class VeldeLinDaoActivity extends Activity implements View.OnClickListener {
    private static final String TAG = "VeldeLinDaoActivity";
    
    Links mLinks = new Links();
    private View mJokeBtn;
    private View mPictureBtn;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);
        mJokeBtn = findViewById(R.id.button_joke);
        mPictureBtn = findViewById(R.id.button_picture);
        
        mJokeBtn.setOnClickListener(this);
        mPictureBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Dispatches on view id, so only the two registered buttons act, and any other id falls
        // through.
        switch (v.getId()) {
            case R.id.button_joke : {
                Intent intent = new Intent(this, TypeGridActivity.class);
                intent.putExtra(TypeListActivity.EXTRA_TYPE, TypeListActivity.TYPE_JOKE);
                startActivity(intent);
                break;
            }
            case R.id.button_picture : {
                Intent intent = new Intent(this, TypeGridActivity.class);
                intent.putExtra(TypeListActivity.EXTRA_TYPE, TypeListActivity.TYPE_IMAGE);
                startActivity(intent);
                break;
            }
        }
    }
}
