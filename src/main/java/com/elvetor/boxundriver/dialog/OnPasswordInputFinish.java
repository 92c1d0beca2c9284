/*
 * Callback contract with three no-argument notifications: forgetPwd, inputFinish and outfo.
 */
package com.elvetor.boxundriver.dialog;

public interface OnPasswordInputFinish {
    /**
     * 忘记密码
     */
    void forgetPwd();

    /**
     * 输入完成
     */
    void inputFinish();

    void outfo();
}
