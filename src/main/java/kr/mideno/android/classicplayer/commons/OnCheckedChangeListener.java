package kr.mideno.android.classicplayer.commons;

import android.view.View;

/**
 * ButtonGroup 과 ImageButtonGroup 에서 공통으로 사용하는 리스너.
 */

public interface OnCheckedChangeListener {

    /**
     * <p>Called when the checked button has changed.</p>
     *
     * @param button the newly checked button
     */
    public void onCheckedChange(View button);
}
