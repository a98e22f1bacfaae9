/*
 * Lets callers toggle a pad's display and ask whether it shows or can change.
 */
package com.belroro.listener;

public interface Main_Call_Listener {

	public void ShowPad(boolean show);

	public boolean isShowPad();

	public boolean isCanChange();

}
