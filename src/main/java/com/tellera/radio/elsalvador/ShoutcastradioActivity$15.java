/*
 * Player callback bound to one AudioItem. A result is passed, together with that item, to
 * ShoutcastradioActivity.access$3100. An error of type -3 or -1 stores its message in the
 * activity's errorMessage field, and every other error type is ignored.
 */
package com.tellera.radio.elsalvador;

final class ShoutcastradioActivity$15 implements AsyncCallbacks.PlayerListener
{
	final ShoutcastradioActivity this$0;
    final AudioItem val$item;
    
    ShoutcastradioActivity$15(ShoutcastradioActivity this$0, AudioItem item)
    {
    	this.this$0 = this$0;
    	this.val$item = item;
    }

    @Override
    public final void onResult(AsyncResult result)
    {
    	ShoutcastradioActivity.access$3100(this$0, val$item, result);
    }

    @Override
    public final void onError(String errorMessage, int errorType)
    {
        switch (errorType)
        {
            case -3: 
            case -1: 
            	this$0.errorMessage = errorMessage;
                break;
        }
    }
}
