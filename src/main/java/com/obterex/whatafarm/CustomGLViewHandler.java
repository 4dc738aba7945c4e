/*
 * Delays resume handling of the WhatAFarm instance: the first onResume call only clears the
 * first-run flag, and each later call posts that instance to a handler, which calls
 * resumeOnHandler 600 ms later.
 */
package com.obterex.whatafarm;

import android.os.Handler;
import android.os.Message;

public class CustomGLViewHandler {

	private boolean m_isFirstRun = true;
	public CustomGLViewHandler() {
		this.m_isFirstRun = true;
	}
	class ResumeHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
       		
       		WhatAFarm familyFarm = (WhatAFarm) msg.obj;
       		familyFarm.resumeOnHandler();
        }
	}
	
	public void onResume() {
		if ( !this.m_isFirstRun ) {
			Handler myHandler = new ResumeHandler();
	    	Message m = new Message();
	    	m.obj = WhatAFarm.sharedInstance();
	    	myHandler.sendMessageDelayed(m, 600);
		} else {
			this.m_isFirstRun = false;
		}
	}
}
