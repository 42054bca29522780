package com.valretix.android.ad;

import com.valretix.lib.internal.DataBean;

/**
 * The functions the service may use, sent to it as JSON (action update_fun_config).
 */
public class FunConfig extends DataBean {

    public boolean allow_voice = true;

    public boolean allow_pause = true;

    public boolean allow_quit = true;
}
