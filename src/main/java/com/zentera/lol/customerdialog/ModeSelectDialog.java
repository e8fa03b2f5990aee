/*
 * A dialog that offers super, high and standard video quality for a PlayerActivity. When it is
 * built with the activity, it reads the saved quality from preferences and focuses the matching
 * button. Each click tells the activity to switch quality and then stores that quality's code, so
 * the next dialog opens focused on the same choice.
 */
package com.zentera.lol.customerdialog;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;

import com.zentera.lol.R;
import com.zentera.lol.play.PlayerActivity;

public class ModeSelectDialog extends Dialog{
    Context context;
    public PlayerActivity playActivity;
    SharedPreferences mSp;
    
    /**
     * Sets only the context: no layout, listeners or preferences are set up, and playActivity
     * stays null.
     */
    public ModeSelectDialog(Context context){
        super(context);
        this.context = context;
        
    }
    
    
    
    public ModeSelectDialog(PlayerActivity playerActivity,int style){

        super(playerActivity,style);
        this.playActivity = playerActivity;
        // Preferences file "GAMEFUN" in private mode; the quality key must match
        // saveVideoQuality.
        mSp = playActivity.getSharedPreferences("GAMEFUN", Context.MODE_PRIVATE);
        setContentView(R.layout.mode_select);
        Button btnSuper = (Button)findViewById(R.id.super_quality);
        Button btnHigh = (Button)findViewById(R.id.high_quality);
        Button btnStandard = (Button)findViewById(R.id.standard_quality);
        // The codes map hd2 to super and flv to standard, and anything else to high; with no saved
        // value the default mp4 focuses the high button.
        String vQuality = mSp.getString("VIDEO_QUALITY", "mp4");
        if(!TextUtils.isEmpty(vQuality)){
            if(vQuality.equals("hd2")){
                btnSuper.requestFocus();
            }else if(vQuality.equals("flv")){
                btnStandard.requestFocus();
            }else {
                btnHigh.requestFocus();
            }
        }
        
        // The listeners reach the activity through playActivity, which only the two-argument
        // constructor sets.
        btnSuper.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                playActivity.switchSuperQuality();
                saveVideoQuality("hd2");
            }
        });
        btnHigh.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                playActivity.switchHigQuality();
                saveVideoQuality("mp4");
            }
        });
        btnStandard.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                playActivity.switchStandardQuality();
                saveVideoQuality("flv");
            }
        });
    }
    
    /**
     * Writes the code under the same key the constructor reads, and commit writes it before
     * returning.
     */
    private void saveVideoQuality(String quality){
        SharedPreferences.Editor editor = mSp.edit();
        editor.putString("VIDEO_QUALITY", quality);
        editor.commit();
    }
    
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

}
