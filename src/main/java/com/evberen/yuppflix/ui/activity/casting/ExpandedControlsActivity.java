/*
 * Opens PlayerActivity in while_casting mode through Navigator, with no stream URL, so that
 * CastingFragment attaches to media already on the receiver, and then finishes immediately.
 */
package com.evberen.yuppflix.ui.activity.casting;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.evberen.base.data.model.Type;
import com.evberen.yuppflix.R;
import com.evberen.yuppflix.ui.activity.PlayerActivity;
import com.evberen.yuppflix.util.Navigator;

import java.util.HashMap;

public class ExpandedControlsActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_expanded_control);
        HashMap<String, String> headers = new HashMap<>();
        headers.put("sample","");
        Navigator.getInstance(this).openPlayer(Type.while_casting.toString(),null,null,headers, PlayerActivity.class);
        finish();
    }

}
