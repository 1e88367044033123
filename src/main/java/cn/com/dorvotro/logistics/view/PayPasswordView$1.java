/*
 * Click handler that forwards a zero key press to the held PayPasswordKeyListener.
 */
package cn.com.dorvotro.logistics.view;

import android.view.View;

class PayPasswordView$1 implements View.OnClickListener{
	PayPasswordKeyListener keyListener;
	@Override
	public void onClick(View v) {
		keyListener.onKeyPressed(KeyboardEnum.zero);
	}
}
