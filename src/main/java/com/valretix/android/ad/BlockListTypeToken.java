/*
 * Gson type token for List<BlockInfo> that BlockConfigCallback uses to test-parse a server
 * response; the constructor argument is ignored.
 */
package com.valretix.android.ad;

import com.valretix.android.ad.bean.BlockInfo;

import java.util.List;

/**
 * 放置无刷新动态类型的内部类
 * 其目的是用于校验 block_config 的可用性
 *
 */
final class BlockListTypeToken extends com.google.gson.reflect.TypeToken<List<BlockInfo>> {
    BlockListTypeToken(BlockConfigCallback callback) {
    }
}
