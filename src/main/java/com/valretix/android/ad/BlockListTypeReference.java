/*
 * Gson type token capturing List<BlockInfo> so loadBlockConfig can deserialize stored JSON into
 * that generic list; its constructor ignores its argument.
 */
package com.valretix.android.ad;

import com.valretix.android.ad.bean.BlockInfo;

import java.util.List;

/**
 * 放置无刷新动态类型的内部类
 *
 */
final class BlockListTypeReference extends com.google.gson.reflect.TypeToken<List<BlockInfo>> {
    BlockListTypeReference(BlockConfigManager manager) {
    }
}
