/*
 * Shows an error screen whose message depends on the integer extra "type": 0 reports a poor
 * network and shows a retry control that opens StartActivity, 1 asks the user to turn on GPS, and
 * anything else reports a system error. The activity registers itself with ExitManager.
 */
package com.alvilix.driver;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.alvilix.driver.utility.ExitManager;

public class NoNetActivity  extends Activity{
	@Override  
    protected void onCreate(Bundle savedInstanceState) {  
        super.onCreate(savedInstanceState);  
        setContentView(R.layout.nonet);  
        ExitManager.getInstance().addActivity(this);  
        TextView txtUpdate=(TextView)findViewById(R.id.txtUpdate);
        TextView txt_info=(TextView)findViewById(R.id.txt_info);
        Intent it=getIntent() ;
        // -1 is used when there are no extras at all, so the system-error text shows. If a Bundle
        // is present without "type", Bundle.getInt returns 0 and the network branch runs.
        int type= -1;
        Bundle bd=it.getExtras();
        if(bd!=null){
        	type=bd.getInt("type");
        }
        if(type==0){
        	txtUpdate.setVisibility(View.VISIBLE);
        	txt_info.setText("网络不给力，请稍后重试");
        	txtUpdate.setOnClickListener(new View.OnClickListener( ) {
				
				@Override
				public void onClick(View v) {
					Intent it=new Intent(NoNetActivity.this,StartActivity.class);
					startActivity(it);
				}
			});
        }else if(type==1){
        	txt_info.setText("请打开Gps定位");
        	txtUpdate.setVisibility(View.GONE);
        }else{
        	txt_info.setText("系统错误，请稍后重试");
        	txtUpdate.setVisibility(View.GONE);
        }
        
        
        
        
    }

}
