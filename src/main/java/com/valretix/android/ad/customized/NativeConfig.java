/*
 * Holds the server flag that switches ad ordering between client and server rules.
 */
package com.valretix.android.ad.customized;

import com.valretix.lib.internal.DataBean;

public class NativeConfig extends DataBean {
    public boolean c_ctrl; // true 开启，按照客户端的规则，排序，false 关闭，按照服务器规则排序
}
