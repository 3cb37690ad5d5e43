/*
 * Handler bound to a given looper, used by EventManager only to post runnables; handleMessage
 * ignores every message.
 */
package com.dorlebex.events;

import android.os.Looper;
import android.os.Message;

import com.dorlebex.sdk.api.general.utils.Utils;

final class EventHandler extends Utils.StaticHandler
{
	EventHandler(EventManager eventManager, Looper looper) {
		
		super(looper);
	}
	
	@Override
	public final void handleMessage(Message msg) {
		
		//do nothing
	}

}
