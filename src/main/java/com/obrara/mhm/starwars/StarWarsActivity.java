/*
 * Shows a non-editable text that crawls upward. onCreate pushes the text 1000 px down and blocks
 * touches. 500 ms later it starts a background thread that posts a 1 px scroll to the UI thread
 * every 50 ms until onDestroy sets mStop.
 */
package com.obrara.mhm.starwars;

import android.app.Activity;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.obrara.mhm.R;

public class StarWarsActivity extends Activity{
    
    private EditText mText;
    private boolean mStop = false;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.starwars_layout);
        mText = (EditText)findViewById(R.id.TextView);
        // A negative scroll moves the content 1000 px down; at 1 px per 50 ms it takes 1000 steps,
        // about 50 s, to reach its normal place.
        mText.scrollTo(0, -1000);
        mText.setOnTouchListener(new View.OnTouchListener(){
            public boolean onTouch(View v, MotionEvent event) {
                // Returning true consumes every touch, so the user cannot scroll, select or edit
                // the text.
                return true;
            }
        });
        
        mText.postDelayed(new Runnable(){
            public void run()
            {
                startScroll();
            }
        }, 500);
    }
    
    @Override
    protected void onResume()
    {
        super.onResume();
    }
    
    @Override
    protected void onDestroy()
    {
        mStop = true;
        super.onDestroy();
    }

    private void startScroll()
    {
        Runnable runnable = new Runnable(){
            public void run()
            {
                while(mStop == false)
                {
                    // scrollBy and invalidate touch views, so they are posted to the UI thread
                    // instead of running on this worker.
                    mText.post(new Runnable(){
                        public void run()
                        {
                            mText.scrollBy(0, 1);
                            findViewById(R.id.Layout2).invalidate();
                        }
                    });
                    try
                    {
                        Thread.sleep(50);
                    }
                    catch (Exception e) {}
                }
            }
        };
        
        Thread thread = new Thread(runnable);
        thread.start();
    }
}
